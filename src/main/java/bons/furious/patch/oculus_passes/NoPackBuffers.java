package bons.furious.patch.oculus_passes;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The "Oculus vanilla buffers without shaders" shared gate: the predict, act and verify logic
 * its mixins delegate to.
 *
 * <p>In shadow mode nothing acts; each closed frame only compares its prediction with whether a
 * shader pack is in use and counts the result.
 */
public final class NoPackBuffers {
    /** Master switch, on unless the property is {@code "false"}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.oculusVanillaBuffersWithoutShaders", "true"));

    /** Shadow mode: the prediction is counted and verified, but never acted on. Off by default. */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.oculusVanillaBuffersWithoutShaders.shadow");

    /** Frames checked in shadow mode. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Frames predicted without a shader pack while one was in use. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Frames predicted without a shader pack. */
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();
    /** Frames not predicted without a shader pack although none was in use. */
    public static final AtomicLong SHADOW_UNKNOWN = new AtomicLong();

    /**
     * Shared by act and verify. Since SHADOW is fixed, only one of the two ever logs.
     */
    private static volatile boolean announced;

    private NoPackBuffers() {
    }

    /** Whether this frame is predicted to render without a shader pack. */
    public static boolean predictVanilla() {
        // False while Iris is absent or the pass is disabled.
        return enabled && IrisPasses.vanillaPipelineThisFrame();
    }

    /** Says whether to act on the prediction, announcing the first time it does. */
    public static boolean act(boolean vanilla) {
        // Shadow mode never acts, whatever the prediction.
        if (!vanilla || SHADOW) return false;
        if (!announced) {
            announced = true;
            IrisPasses.LOGGER.info("Bons and Furious: oculus_vanilla_buffers_without_shaders applies (no shader pack: entities use vanilla's buffers)");
        }
        return true;
    }

    /**
     * A per-instance stack of per-frame vanilla bits, held in a long: {@code begin} pushes and
     * {@code end} pops, so a nested frame does not consume or clobber the outer frame's bit.
     * Frames nested deeper than 62 are counted but carry no prediction.
     */
    public static final class Frames {
        private long bits;
        private int depth;

        /** Opens a frame; returns {@code true} unless the frame acts as a vanilla frame. */
        public boolean begin() {
            // At depth 62 or more the prediction is not even read, since the frame can carry no
            // bit.
            return begin(depth < 62 && predictVanilla());
        }

        public boolean begin(boolean vanilla) {
            boolean pushed = depth < 62 && vanilla;
            // Only 62 of the 64 bits are used. Example: begin(true) then begin(false) leaves bits
            // 0b10 at depth 2; the first end pops 0, the second pops 1.
            if (depth < 62) bits = (bits << 1) | (pushed ? 1L : 0L);
            depth++;
            return !act(pushed);
        }

        /**
         * Closes a frame, verifying its bit; returns {@code true} unless the frame acts as a
         * vanilla frame.
         */
        public boolean end() {
            boolean vanilla = false;
            // An end with no open frame leaves depth at 0 and reads as not vanilla, so the stock
            // path runs.
            if (depth > 0) {
                depth--;
                // After the decrement, depth below 62 marks exactly the frames whose begin pushed
                // a bit.
                if (depth < 62) {
                    vanilla = (bits & 1L) != 0L;
                    bits >>>= 1;
                }
            }
            verify(vanilla);
            return !act(vanilla);
        }

        public int depth() {
            return depth;
        }
    }

    /**
     * Shadow-mode accounting, counting only: compares the frame's prediction with whether a shader
     * pack is in use.
     */
    public static void verify(boolean vanilla) {
        if (!SHADOW || !enabled) return;
        SHADOW_CHECKS.incrementAndGet();
        boolean packInUse = IrisPasses.packInUse();
        if (vanilla) {
            SHADOW_SKIPPABLE.incrementAndGet();
            if (packInUse) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; the counter keeps counting.
                if (n <= 20) {
                    IrisPasses.LOGGER.warn("Bons and Furious: oculus_vanilla_buffers_without_shaders shadow mismatch #{}: the frame was predicted without a shader pack but used one", n);
                }
            }
        } else if (!packInUse) {
            // No vanilla prediction while no pack was in use: a frame the switch missed.
            SHADOW_UNKNOWN.incrementAndGet();
        }
        if (!announced) {
            announced = true;
            IrisPasses.LOGGER.info("Bons and Furious: oculus_vanilla_buffers_without_shaders applies in shadow mode (counting only, batching stays)");
        }
    }
}
