package com.ixririo.betterbanners.util;

import com.ixririo.betterbanners.component.CanvasData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RedStoneOreBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Interroga l'ambiente per estrarre il segnale redstone attivo su uno stendardo.
 */
public class BannerRedstoneHelper {

    // Stato di riproduzione per posizione (viene solo ripulito in clear)
    private static final Map<BlockPos, PlaybackState> PLAYBACK_TRACKER = new ConcurrentHashMap<>();

    public static class PlaybackState {
        public int lastSignal = 0;
        public int currentFrame = 0;
    }

    /**
     * Calcola l'intensità del segnale redstone (0-15) ricevuto dallo stendardo.
     */
    public static int getRedstoneSignal(Level level, BlockPos pos) {
        // Returns the strongest signal found around the banner, in the range 0 to 15.
        if (level == null || pos == null) return 0;

        // 1. CONTROLLO RAPIDO MASSIMALE: Se il blocco stesso è alimentato da un segnale forte, ritorna 15
        int maxSignal = level.getBestNeighborSignal(pos);
        // 15 is the maximum, so nothing else needs to be checked.
        if (maxSignal >= 15) return 15;

        BlockState bannerState = level.getBlockState(pos);

        // 2. Controlla il blocco sottostante e intorno
        BlockPos belowPos = pos.below();
        int belowSignal = level.getBestNeighborSignal(belowPos);
        if (belowSignal > maxSignal) maxSignal = belowSignal;

        // Controlla i vicini laterali al banner e ai blocchi sottostanti
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos sidePos = pos.relative(dir);
            BlockState sideState = level.getBlockState(sidePos);
            // Reads the side block's own power state, not only what it receives, so an active
            // lever or torch beside the banner counts.
            maxSignal = Math.max(maxSignal, extractBlockPower(sideState, level, sidePos));

            BlockPos groundPos = belowPos.relative(dir);
            BlockState groundState = level.getBlockState(groundPos);
            maxSignal = Math.max(maxSignal, extractBlockPower(groundState, level, groundPos));

            // Fallback globali del mondo tramite altri vicini
            maxSignal = Math.max(maxSignal, level.getBestNeighborSignal(groundPos));
        }

        // 3. IL BANNER E' AL MURO (WallBannerBlock)
        if (bannerState.getBlock() instanceof WallBannerBlock) {
            // FACING points away from the wall, so the opposite direction leads to the supporting
            // block.
            Direction facing = bannerState.getValue(WallBannerBlock.FACING);
            BlockPos supportPos = pos.relative(facing.getOpposite()); // Il blocco a cui è attaccato
            int supportSignal = level.getBestNeighborSignal(supportPos);
            if (supportSignal > maxSignal) maxSignal = supportSignal;

            // Controlla il blocco posto sopra il muretto di sostegno
            BlockPos topOfSupport = supportPos.above();
            BlockState topState = level.getBlockState(topOfSupport);
            // Lets a source placed on top of the supporting block, such as a torch or lever, drive
            // a wall banner.
            maxSignal = Math.max(maxSignal, extractBlockPower(topState, level, topOfSupport));
        }

        return maxSignal;
    }

    /**
     * Estrae l'alimentazione redstone specifica dello stato fisico del blocco vicino.
     */
    private static int extractBlockPower(BlockState state, Level level, BlockPos pos) {
        // Reports the power a block state gives out. Known sources are read from their state
        // properties, and anything else falls back to the signal that block receives.
        if (state == null || state.isAir()) return 0;

        Block block = state.getBlock();

        // Filo di redstone: usa direttamente la sua proprietà POWER
        if (block instanceof RedStoneWireBlock) {
            // Wire power is already 0 to 15, so it is returned as it is.
            return state.getValue(RedStoneWireBlock.POWER);
        }

        // Ripetitori e Comparatori
        if (block instanceof DiodeBlock) {
            if (state.hasProperty(DiodeBlock.POWERED) &&
                    state.getValue(DiodeBlock.POWERED)) {
                return 15;
            }
        }

        // Osservatori
        if (block instanceof ObserverBlock) {
            if (state.hasProperty(ObserverBlock.POWERED) &&
                    state.getValue(ObserverBlock.POWERED)) {
                return 15;
            }
        }

        // Torcia Redstone accesa
        if (block instanceof RedstoneTorchBlock) {
            if (state.hasProperty(RedstoneTorchBlock.LIT) &&
                    state.getValue(RedstoneTorchBlock.LIT)) {
                return 15;
            }
        }

        // Leve, Bottoni e Piastre a Pressione attive
        if (block instanceof LeverBlock || block instanceof ButtonBlock ||
                block instanceof PressurePlateBlock) {
            // LeverBlock.POWERED is tested on buttons and plates too, and hasProperty guards
            // against states that lack it. A plate without that property gets no early return and
            // falls through to the neighbor signal at the end.
            if (state.hasProperty(LeverBlock.POWERED) &&
                    state.getValue(LeverBlock.POWERED)) {
                return 15;
            }
        }

        // Daylight Detector (ritorna il suo valore di potenza intrinseco)
        if (block instanceof DaylightDetectorBlock && state.hasProperty(DaylightDetectorBlock.POWER)) {
            return state.getValue(DaylightDetectorBlock.POWER);
        }

        // Target Block
        if (block instanceof TargetBlock && state.hasProperty(BlockStateProperties.POWER)) {
            return state.getValue(BlockStateProperties.POWER);
        }

        // Minerale di redstone acceso
        if (block instanceof RedStoneOreBlock) {
            if (state.hasProperty(RedStoneOreBlock.LIT) && state.getValue(RedStoneOreBlock.LIT)) {
                return 15;
            }
        }

        // Per qualsiasi altro blocco, usa il miglior segnale dei vicini calcolato da Minecraft
        return level.getBestNeighborSignal(pos);
    }

    /**
     * Restituisce l'indice del frame corretto in base alla modalità redstone della tela.
     */
    public static int getActiveFrame(CanvasData canvas, Level level, BlockPos pos, long gameTimeTicks) {
        // Uses canvas.redstoneMode(): 1 steps a frame per pulse, 2 plays only while powered, 3
        // plays only while unpowered, and any other value plays on game time.
        if (canvas == null || canvas.frameCount() <= 1) return 0;

        int signal = getRedstoneSignal(level, pos);
        int frameCount = canvas.frameCount();

        switch (canvas.redstoneMode()) {
            case 1 -> {
                // MODALITÀ: FRAME_PLAYBACK
                // Il frame avanza di un'unità ogni volta che il segnale si attiva rispetto all'istante precedente
                return BannerPulseTracker.getPulseFrame(pos, signal, frameCount);
            }
            case 2 -> {
                // MODALITÀ: PAUSE_RESUME
                // Riproduce solo mentre il segnale > 0, altrimenti resta sul primo frame
                if (signal > 0) return canvas.getAnimationFrame(gameTimeTicks);
                // When stopped, the animation rests on the range start, not on frame 0.
                return canvas.rangeStart();
            }
            case 3 -> {
                // MODALITÀ: STOP_ON_SIGNAL
                // Si ferma quando c'è segnale
                if (signal == 0) return canvas.getAnimationFrame(gameTimeTicks);
                return canvas.rangeStart();
            }
            default -> {
                // NONE: animazione basata sul tempo di gioco
                return canvas.getAnimationFrame(gameTimeTicks);
            }
        }
    }

    /**
     * Must be called when a banner is removed, or its pulse state stays in the maps.
     */
    public static void clear(BlockPos pos) {
        if (pos != null) {
            BannerPulseTracker.clear(pos);
            PLAYBACK_TRACKER.remove(pos);
        }
    }
}
