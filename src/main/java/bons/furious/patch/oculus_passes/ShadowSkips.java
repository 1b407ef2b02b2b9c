package bons.furious.patch.oculus_passes;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gates that leave small vanilla elements out of Oculus's shadow pass, each switched by its own
 * system property.
 *
 * <p>In shadow mode a site skips nothing; it counts its calls and checks Oculus's shadow-pass flag
 * against the call stack ({@link Site#verify}).
 */
public final class ShadowSkips {
    /** A gated vanilla element: its property, a one-line description, and its shadow-mode counters. */
    public static final class Site {
        public final String key;
        /**
         * Volatile so it can be switched at run time; shadow is fixed at construction.
         */
        public volatile boolean enabled;
        public final boolean shadow;

        public final AtomicLong shadowChecks = new AtomicLong();
        /** Oculus's shadow-pass flag disagreed with the call stack. */
        public final AtomicLong shadowMismatches = new AtomicLong();
        /** Calls during a shadow pass: the ones a skip would leave out. */
        public final AtomicLong skippable = new AtomicLong();

        private final String what;
        private volatile boolean announced;

        Site(String key, String property, String what) {
            this.key = key;
            this.what = what;
            // Only the value "false", in any case, turns a site off; anything else keeps it on.
            this.enabled = !"false".equalsIgnoreCase(
                System.getProperty("bons_and_furious." + property, "true"));
            // Boolean.getBoolean is true only for "true", ignoring case.
            this.shadow = Boolean.getBoolean("bons_and_furious." + property + ".shadow");
        }

        /** Whether to skip the element: true during Oculus's shadow pass, unless disabled or in shadow mode. */
        public boolean skip() {
            return enabled && decide(IrisPasses.shadowPass());
        }

        /** The same gate, applying only on the render thread. */
        public boolean skipOnRenderThread() {
            // The render-thread check runs only during a shadow pass. Calls off the render thread
            // never skip.
            return enabled && decide(IrisPasses.shadowPass() && RenderSystem.isOnRenderThread());
        }

        private boolean decide(boolean predicted) {
            // Shadow mode verifies and then always draws the element.
            if (shadow) {
                verify(predicted);
                return false;
            }
            // The announcement waits for the first real skip.
            if (predicted && !announced) {
                announced = true;
                IrisPasses.LOGGER.info("Bons and Furious: {} applies ({})", key, what);
            }
            return predicted;
        }

        private void verify(boolean predicted) {
            shadowChecks.incrementAndGet();
            if (predicted) {
                skippable.incrementAndGet();
            }
            // Cross-check Oculus's flag against the call stack.
            boolean inShadowRenderer = IrisPasses.stackInShadowRenderer();
            // Counts disagreement in both directions: flag set outside the renderer, and flag
            // clear inside it.
            if (inShadowRenderer != predicted) {
                long m = shadowMismatches.incrementAndGet();
                // Logging stops after 20 mismatches; counting does not.
                if (m <= 20) {
                    IrisPasses.LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: Oculus reports shadow pass {} but the call is {} ShadowRenderer.renderShadows", key, m, predicted, inShadowRenderer ? "inside" : "outside");
                }
            }
            if (!announced) {
                announced = true;
                IrisPasses.LOGGER.info("Bons and Furious: {} applies in shadow mode (counting only, nothing is skipped)", key);
            }
        }
    }

    /** The pattern layers of banners and shields; the base cloth still casts a shadow. */
    public static final Site BANNER_PATTERNS = new Site("oculus_shadow_skip_banner_patterns",
        "oculusShadowSkipBannerPatterns",
        "banner and shield pattern layers are left out of the shadow map; the base cloth still casts it");

    /** Name tags. */
    public static final Site NAME_TAGS = new Site("oculus_shadow_skip_name_tags",
        "oculusShadowSkipNameTags", "name tags are left out of the shadow map");

    /** The text of signs. */
    public static final Site SIGN_TEXT = new Site("oculus_shadow_skip_sign_text",
        "oculusShadowSkipSignText", "sign text is left out of the shadow map");

    /** The enchantment glint of items and armour; the items themselves still cast a shadow. */
    public static final Site ITEM_GLINT = new Site("oculus_shadow_skip_item_glint",
        "oculusShadowSkipItemGlint",
        "the enchantment glint of items and armour is left out of the shadow map; the items themselves still cast it");

    private ShadowSkips() {
    }

    /** How many pattern layers the caller may draw: none while the banner pattern gate skips. */
    public static int patternCount(int layers) {
        // Zero layers drops only the patterns; the caller still draws the base.
        return BANNER_PATTERNS.skip() ? 0 : layers;
    }
}
