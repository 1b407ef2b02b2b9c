package bons.furious.patch.vanilla_rl_path;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Answers the per-character {@code ResourceLocation} path check for the common accepted
 * set ({@code a}-{@code z}, {@code 0}-{@code 9}, {@code _} {@code -} {@code /} {@code .})
 * with a range test instead of the original call.
 *
 * <p>The fast path stays off when a mixin outside {@link #KNOWN} merges a
 * {@code $}-named method or one of {@link #RELIED_ON} into {@code ResourceLocation}.
 * The optional shadow mode still runs the original call for every character and logs
 * when it disagrees with the range test.</p>
 */
public final class PathCharFast {

    /**
     * Only the value "false", in any case, turns this off. Any other value leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.rlPathCharFast", "true"));
    /** Compare with the real predicate on every accepted character. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.rlPathCharFast.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Mixins into {@code ResourceLocation} and the merged method names expected from each.
     *  A name matching one of these does not turn the fast path off. */
    static final Map<String, Set<String>> KNOWN = Map.of(
            "bons.furious.mixin.vanilla_rl_path.ResourceLocationPathCharMixin", Set.of("bons$pathChar"),
            "bons.furious.mixin.vanilla_lookup_loops.ResourceLocationStringMixin", Set.of("bons$keptText", "bons$keepText"),
            "net.irisshaders.iris.mixin.texture.MixinResourceLocation", Set.of("iris$blockDUMMY", "iris$allowInvalidPaths"),
            "dev.tomwmth.citreforged.mixin.broken_paths.ResourceLocationMixin", Set.of("citresewn$brokenpaths$processBrokenPaths"),
            "traben.entity_texture_features.mixin.mixins.MixinIdentifier", Set.of("etf$illegalPathOverride", "allowPathAndLog"),
            "dev.uncandango.alltheleaks.mixin.core.main.ResourceLocationMixin", Set.of("atl$internStrings"),
            "malte0811.ferritecore.mixin.mrl.ResourceLocationAccess", Set.of("setNamespace", "setPath"));

    private static volatile int neighbours; // 0=unknown 1=fast 2=defer
    private static final AtomicBoolean ANNOUNCED = new AtomicBoolean();

    private PathCharFast() {}

    /** The common accepted path character range. */
    public static boolean accepted(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                || ch == '_' || ch == '-' || ch == '/' || ch == '.';
    }

    /** Replacement for the wrapped per-character path check. */
    public static boolean pathChar(char ch, Operation<Boolean> original) {
        // Characters outside the range always go to the original call, so the fast path only ever
        // answers true. The neighbour check runs only for characters it would answer.
        if (!enabled || !accepted(ch) || !neighboursKnown()) {
            return original.call(ch);
        }
        if (SHADOW) {
            return shadow(ch, original);
        }
        return true;
    }

    private static boolean shadow(char ch, Operation<Boolean> original) {
        boolean real = original.call(ch);
        SHADOW_CHECKS.incrementAndGet();
        // Only a false answer disagrees, because the range test would say true. Logging stops
        // after 20 mismatches, but the counters keep counting.
        if (!real && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: vanilla_rl_path_char_fast SHADOW MISMATCH {}: "
                    + "validPathChar('{}', U+{}) answered false, the switch would answer true",
                    SHADOW_MISMATCHES.get(), ch, Integer.toHexString(ch));
        }
        // Shadow mode returns the original answer, so behaviour is unchanged while comparing.
        return real;
    }

    private static final ThreadLocal<Boolean> CHECKING = new ThreadLocal<>();

    /** Stays off when anything but the known set reaches {@code ResourceLocation}. Re-entry
     *  during the check answers no rather than recursing. */
    static boolean neighboursKnown() {
        int n = neighbours;
        // The result is cached once set and never reset. Concurrent first calls may each run
        // check(), and ANNOUNCED keeps the log to one line.
        if (n == 0) {
            // The check reflects on ResourceLocation. If that builds a ResourceLocation on the
            // same thread, the inner call answers false and the original check is used instead of
            // recursing.
            if (CHECKING.get() != null) {
                return false;
            }
            CHECKING.set(Boolean.TRUE);
            try {
                n = check();
            } finally {
                CHECKING.remove();
            }
        }
        return n == 1;
    }

    private static int check() {
        String unknown;
        try {
            unknown = unknownMember(ResourceLocation.class);
        } catch (Throwable failed) {
            // A failed reflection counts as an unknown member, so the fast path stays off.
            unknown = "(check failed: " + failed + ")";
        }
        int decided = unknown == null ? 1 : 2;
        neighbours = decided;
        if (ANNOUNCED.compareAndSet(false, true)) {
            if (unknown != null) {
                LOGGER.info("Bons and Furious: vanilla_rl_path_char_fast stays off because "
                        + "ResourceLocation also carries {}", unknown);
            } else {
                LOGGER.info("Bons and Furious: vanilla_rl_path_char_fast: ResourceLocation paths check "
                        + "[a-z0-9_./-] without the per-character validPathChar call{}",
                        SHADOW ? " (SHADOW MODE: the original call runs for every character and "
                                + "is compared)" : "");
            }
        }
        return decided;
    }

    static final Set<String> RELIED_ON = Set.of("m_135841_", "m_135828_");

    static String unknownMember(Class<?> target) {
        for (Method method : target.getDeclaredMethods()) {
            MixinMerged merged = method.getAnnotation(MixinMerged.class);
            if (merged == null) {
                continue;
            }
            String name = method.getName();
            Set<String> allowed = KNOWN.get(merged.mixin());
            if (allowed != null && knownName(name, allowed)) {
                continue;
            }
            // A merged method with no '$' and not in RELIED_ON is ignored. Any other merged method
            // from an unlisted mixin turns the fast path off.
            if (RELIED_ON.contains(name) || name.indexOf('$') >= 0) {
                return merged.mixin() + " -> " + name;
            }
        }
        return null;
    }

    private static boolean knownName(String name, Set<String> allowed) {
        for (String known : allowed) {
            // Matches the name exactly or as a suffix after '$', so "handler$x$bons$pathChar"
            // matches "bons$pathChar".
            if (name.equals(known) || name.endsWith("$" + known)) {
                return true;
            }
        }
        return false;
    }
}
