/*
 * Defines the banner cut shapes, each with a serialized id, a display label and an icon string,
 * plus codecs used to save and sync them. Every shape is tested in a normalized square where x and
 * y run from 0 to 1, and most cuts keep the full width for low y and change only past a fixed y.
 * isPixelSolid maps a pixel grid onto that square and defers to isInside, while
 * getCenterPoleMaxYRatio gives a fixed per-cut limit for the centre pole. Names that match no cut
 * decode to RECTANGLE.
 */
package com.ixririo.betterbanners.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum BannerCut implements StringRepresentable {
    RECTANGLE("rectangle", "Classic Rectangle", "\u25a0"),
    CHEVRON("chevron", "Pointed Chevron", "\u25bc"),
    SWALLOWTAIL("swallowtail", "Swallowtail", "W"),
    TRIPLE_SPLIT("triple_split", "Triple Gonfalon", "\u2aef"),
    ROUNDED_SHIELD("rounded_shield", "Shield / Round", "\u222a"),
    ROUND_BUCKLER("round_buckler", "Round Buckler", "\u25ce"),
    KITE_SHIELD("kite_shield", "Kite Shield", "\u25bd"),
    TOWER_SHIELD("tower_shield", "Tower Shield", "\u25af"),
    TATTERED("tattered", "Battle-Torn", "\u3030"),
    SCALLOP("scallop", "Castle Scallop", "\u2293"),
    DUAL_RIBBONS("dual_ribbons", "Dual Ribbons", "||"),
    PENNANT("pennant", "Pennant Flag", "\ud83d\udea9");

    /**
     * CODEC matches serialized names. STREAM_CODEC sends the name as a UTF-8 string and decodes it
     * through byName, so an unknown name arrives as RECTANGLE instead of failing.
     */
    public static final Codec<BannerCut> CODEC = StringRepresentable.fromEnum(BannerCut::values);
    public static final StreamCodec<ByteBuf, BannerCut> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(BannerCut::byName, BannerCut::getSerializedName);

    private final String name;
    private final String displayName;
    private final String iconSymbol;

    BannerCut(String name, String displayName, String iconSymbol) {
        this.name = name;
        this.displayName = displayName;
        this.iconSymbol = iconSymbol;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getIconSymbol() {
        return this.iconSymbol;
    }

    /**
     * Linear, case-insensitive search, so "CHEVRON" matches chevron; a null or unknown name never
     * matches and yields RECTANGLE.
     */
    public static BannerCut byName(String name) {
        for (BannerCut cut : values()) {
            if (cut.name.equalsIgnoreCase(name)) {
                return cut;
            }
        }
        return RECTANGLE;
    }

    /**
     * Is the normalized (x, y) coordinate INSIDE this banner cut?
     * Coordinates outside the range [0, 1] are never inside.
     */
    public boolean isInside(double x, double y) {
        if (x < 0 || x > 1 || y < 0 || y > 1) return false;

        switch (this) {
            case CHEVRON: {
                if (y > 0.75) {
                    // t runs from 0 to 1 over the last quarter, and the allowed half-width shrinks
                    // from 0.5 to 0, forming a point: at y=0.875, t=0.5 and only x in [0.25, 0.75]
                    // is inside.
                    double t = (y - 0.75) / 0.25;
                    double threshold = 0.5 * (1.0 - t);
                    return Math.abs(x - 0.5) <= threshold;
                }
                return true;
            }
            case SWALLOWTAIL: {
                if (y > 0.75) {
                    // This is the reverse of CHEVRON: a centred notch widens as y grows; at
                    // y=0.875, points within 0.25 of centre are cut, and at y=1 only the edges x=0
                    // and x=1 remain.
                    double t = (y - 0.75) / 0.25;
                    double cutThreshold = 0.5 * t;
                    return Math.abs(x - 0.5) >= cutThreshold;
                }
                return true;
            }
            case TRIPLE_SPLIT: {
                if (y > 0.6) {
                    // Past y=0.6, three tongues remain, split by gaps at 0.28–0.38 and 0.62–0.72,
                    // with 0.05 margins at the outer edges.
                    boolean left = x >= 0.05 && x <= 0.28;
                    boolean center = x >= 0.38 && x <= 0.62;
                    boolean right = x >= 0.72 && x <= 0.95;
                    return left || center || right;
                }
                return true;
            }
            case ROUNDED_SHIELD: {
                if (y > 0.75) {
                    // The bottom quarter is a half-ellipse scaled so the edges sit at dx=±1: at
                    // x=0.75, dx=0.5, so it is solid up to dy≈0.866, about y=0.966.
                    double dx = (x - 0.5) * 2.0;
                    double dy = (y - 0.75) / 0.25;
                    return dx * dx + dy * dy <= 1.0;
                }
                return true;
            }
            case ROUND_BUCKLER: {
                // A circle fills the square, so the corners are cut: (0,0) gives dx=dy=-1, a sum
                // of 2, which is outside.
                double dx = (x - 0.5) * 2.0;
                double dy = (y - 0.5) * 2.0;
                return dx * dx + dy * dy <= 1.0;
            }
            case KITE_SHIELD: {
                if (y <= 0.35) return true;
                // Below y=0.35 the half-width narrows from 0.5 to 0 at y=1; the 1.35 power keeps
                // t^1.35 under t, so the sides bulge outward compared with a straight taper.
                double t = (y - 0.35) / 0.65;
                double threshold = 0.5 * (1.0 - Math.pow(t, 1.35));
                return Math.abs(x - 0.5) <= threshold;
            }
            case TOWER_SHIELD: {
                return true;
            }
            case TATTERED: {
                if (y > 0.8) {
                    // sin(8πx) repeats every 0.25, giving four waves whose edge lies between 0.8
                    // and 1.0: at x=0.0625 the edge is 1.0, and at x=0.1875 it is 0.8.
                    double wave = Math.sin(x * Math.PI * 8.0) * 0.1 + 0.9;
                    return y <= wave;
                }
                return true;
            }
            case SCALLOP: {
                if (y > 0.85) {
                    // The width is split into columns 0–4 (x=1 gives 5); past 0.85, even columns
                    // stay solid and odd ones are cut.
                    int block = (int) (x * 5);
                    return block % 2 == 0;
                }
                return true;
            }
            case DUAL_RIBBONS: {
                if (y > 0.35) {
                    // Past y=0.35, only two side ribbons remain, with an empty gap from 0.32 to
                    // 0.68.
                    boolean left = x >= 0.05 && x <= 0.32;
                    boolean right = x >= 0.68 && x <= 0.95;
                    return left || right;
                }
                return true;
            }
            case PENNANT: {
                // A diagonal edge runs from y=1 at x=0 to y=0.15 at x=1, so the flag tapers to the
                // right.
                return y <= 1.0 - 0.85 * x;
            }
            case RECTANGLE:
            default:
                return true;
        }
    }

    /**
     * Returns the maximum normalized Y ratio that the center pole can extend to
     * for this cut.
     */
    public float getCenterPoleMaxYRatio() {
        // These are fixed constants, not derived from isInside; for SWALLOWTAIL (0.75) and
        // DUAL_RIBBONS (0.35) each one equals the y where the centre column x=0.5 stops being
        // inside.
        return switch (this) {
            case CHEVRON -> 1.0f;
            case SWALLOWTAIL -> 0.75f;
            case TRIPLE_SPLIT -> 1.0f;
            case ROUNDED_SHIELD -> 0.95f;
            case ROUND_BUCKLER -> 1.0f;
            case KITE_SHIELD -> 1.0f;
            case TOWER_SHIELD -> 1.0f;
            case TATTERED -> 0.9f;
            case SCALLOP -> 0.85f;
            case DUAL_RIBBONS -> 0.35f;
            case PENNANT -> 1.0f;
            case RECTANGLE -> 1.0f;
            default -> 1.0f;
        };
    }

    /**
     * Determine if a given pixel (x, y) is solid within this shape on a grid of size [width, height].
     * The pixel center is tested against the normalized shape.
     */
    public boolean isPixelSolid(int x, int y, int width, int height) {
        // Pixel centres are tested: on a 16×32 grid, pixel (8, 28) maps to (0.53125, 0.890625),
        // which CHEVRON keeps because its half-width there is 0.21875.
        if (this == RECTANGLE) return true;
        double normX = (x + 0.5) / width;
        double normY = (y + 0.5) / height;
        return isInside(normX, normY);
    }
}
