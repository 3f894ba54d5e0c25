package com.ixririo.betterbanners.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Tiene traccia dei fronti di salita del segnale redstone per ogni stendardo,
 * permettendo l'avanzamento a impulsi dei frame.
 */
public class BannerPulseTracker {

    /**
     * Per-position pulse state, shared across threads. An entry lives until clear(pos) removes it.
     */
    private static final Map<BlockPos, PulseState> TRACKER = new ConcurrentHashMap<>();

    public static class PulseState {
        public int lastSignal = 0;
        public int currentFrame = 0;
    }

    /**
     * Advances one frame on each rising edge (previous signal 0, now above 0) and wraps modulo
     * frameCount. For example, with 3 frames, pulses give 1, 2, 0. A steady signal holds the
     * current frame.
     */
    public static int getPulseFrame(BlockPos pos, int signal, int frameCount) {
        // With one frame or fewer there is nothing to advance, and no state is created.
        if (frameCount <= 1 || pos == null) return 0;

        PulseState state = TRACKER.computeIfAbsent(pos, p -> new PulseState());

        // Se il segnale sale da 0 a >0 (fronte di salita / impulso rilevato), avanza di un frame!
        if (signal > 0 && state.lastSignal == 0) {
            state.currentFrame = (state.currentFrame + 1) % frameCount;
        }

        // Stored on every call, so the next call can detect whether the signal rose from 0.
        state.lastSignal = signal;
        // Wrapped again here, as the canvas may have fewer frames than when the frame was stored.
        return state.currentFrame % frameCount;
    }

    public static void clear(BlockPos pos) {
        if (pos != null) {
            TRACKER.remove(pos);
        }
    }
}
