package bons.furious.patch.darkdoppelganger_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The rule behind {@code darkdoppelganger_boss_bar_prefix_check}.
 *
 * <p>Instead of building a boss bar name's full string, a plain component tree
 * is visited and only checked for starting with {@link #PREFIX}; the answer
 * is {@link #PREFIX} on a match and an empty string otherwise. Components that
 * are not plain fall back to the wrapped call.
 *
 * <h2>Configuration</h2>
 *
 * {@code -Dbons_and_furious.darkdoppelgangerBossBarPrefixCheck=false}
 */
public final class DoppelNamePrefix {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.darkdoppelgangerBossBarPrefixCheck", "true"));

    public static final String PREFIX = "Dark Doppelganger";

    // Shared answers so the visit does not allocate
    private static final Optional<Boolean> MATCH = Optional.of(Boolean.TRUE);
    private static final Optional<Boolean> DIFFERS = Optional.of(Boolean.FALSE);

    private static volatile boolean announced;

    private DoppelNamePrefix() {}

    /**
     * Returns {@link #PREFIX} if the plain component's text starts with it and
     * an empty string otherwise; disabled, null or non-plain components run
     * the wrapped {@code getString}.
     */
    public static String answer(Component component, Operation<String> getString) {
        // The plain check comes first, so the prefix visit only ever sees the accepted content
        // types. Any other tree gets the wrapped getString result unchanged.
        if (!enabled || component == null || !plain(component, 0))
            return getString.call(component);
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: darkdoppelganger_boss_bar_prefix_check applies " +
                    "(boss bar names are compared as they are visited)");
        }
        // The result is never the full name. Any plain name whose text begins with PREFIX yields
        // exactly PREFIX, and every other plain name yields an empty string.
        return startsWithPrefix(component) ? PREFIX : "";
    }

    /** Whether the visited text begins with {@link #PREFIX}. */
    public static boolean startsWithPrefix(Component component) {
        Optional<Boolean> answer = component.m_5651_(new Prefix());
        // An empty answer means the text ended before all PREFIX.length() chars matched, as with a
        // name of just "Dark". That counts as no match.
        return answer.isPresent() && answer.get();
    }

    /** Stops the visit once the first {@link #PREFIX}-length chars decide the answer, or earlier on a mismatch. */
    private static final class Prefix implements FormattedText.ContentConsumer<Boolean> {
        /**
         * Position within PREFIX. It carries across fragments, so "Dark " then "Doppelganger"
         * matches: the first fragment moves pos to 5, and the second reaches 17 and returns MATCH.
         */
        private int pos;

        @Override
        public Optional<Boolean> m_130809_(String fragment) {
            for (int i = 0, length = fragment.length(); i < length; i++) {
                // pos is always below PREFIX.length() here, because reaching the length returns at
                // once.
                if (fragment.charAt(i) != PREFIX.charAt(this.pos))
                    return DoppelNamePrefix.DIFFERS;
                if (++this.pos == PREFIX.length())
                    return DoppelNamePrefix.MATCH;
            }
            // An empty answer lets the visit continue into the next fragment.
            return Optional.empty();
        }
    }

    /**
     * Whether the component is a plain tree: exact {@code MutableComponent}s
     * with empty, literal, keybind or translatable contents whose args are
     * plain components or simple boxed values/strings, down to a depth of 64.
     */
    public static boolean plain(Component component, int depth) {
        // The depth cap bounds recursion through args and siblings. The exact class check rejects
        // subclasses of MutableComponent.
        if (depth > 64 || component == null || component.getClass() != MutableComponent.class)
            return false;
        ComponentContents contents = component.m_214077_();
        if (contents.getClass() == TranslatableContents.class) {
            for (Object arg : ((TranslatableContents) contents).m_237523_()) {
                // Null args are skipped and do not make the tree non-plain.
                if (arg == null)
                    continue;
                if (arg instanceof Component) {
                    if (!plain((Component) arg, depth + 1))
                        return false;
                } else {
                    // only strings and boxed primitives are accepted as non-component args
                    Class<?> clazz = arg.getClass();
                    if (clazz != String.class && clazz != Integer.class && clazz != Long.class &&
                            clazz != Short.class && clazz != Byte.class && clazz != Double.class &&
                            clazz != Float.class && clazz != Boolean.class && clazz != Character.class)
                        return false;
                }
            }
        } else if (contents != ComponentContents.f_237124_ &&
                contents.getClass() != LiteralContents.class &&
                contents.getClass() != KeybindContents.class) {
            // any other contents type is not plain
            return false;
        }
        // every sibling must be plain as well
        List<Component> siblings = component.m_7360_();
        for (int i = 0, size = siblings.size(); i < size; i++) {
            if (!plain(siblings.get(i), depth + 1))
                return false;
        }
        return true;
    }
}
