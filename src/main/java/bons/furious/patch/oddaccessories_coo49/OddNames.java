package bons.furious.patch.oddaccessories_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Odd Accessories' name updates: the stored custom name is compared with the wanted one
 * as its JSON string instead of being parsed, and the last String.format result of the
 * vessel's value is kept.
 */
public final class OddNames {

    private static final org.apache.logging.log4j.Logger LOGGER =
            org.apache.logging.log4j.LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.oddaccessoriesNameUpdateMemo", "true"));

    // Shadow soak: parse the name as shipped on every hit, compare, and return the parsed one.
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.oddaccessoriesNameUpdateMemo.shadow");
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_CHECKS = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_MISMATCHES = new java.util.concurrent.atomic.AtomicLong();

    /** One kept name per site. */
    public static final int GUTS = 0;   // the Gut's name
    public static final int CLAY_VESSEL = 1;   // the Vessel's name
    /**
     * Not locked: a stale or missing entry only causes a rebuild, because each entry is checked
     * against the name.
     */
    private static final Name[] NAMES = new Name[2];

    /** The last formatted result. */
    private static volatile Formatted lastFormat;

    private static volatile boolean announced;

    private OddNames() {}

    // ---------------- the item's name
    /** A name, its JSON form and its component -- valid only for the name it was built from. */
    private record Name(String name, String json, Component component) {}

    private static Name name(int facet, String name) {
        Name memo = NAMES[facet];
        // name is never null here; hoverName returns early on a null name.
        if (memo == null || !memo.name.equals(name)) {
            // Built once per name, so the same component is handed out while the name stays.
            final MutableComponent component = Component.m_237113_(name);
            // The stored name must equal this JSON string exactly. Any other serialization of the
            // same text falls through to getHoverName.
            memo = new Name(name, Component.Serializer.m_130703_(component), component);
            NAMES[facet] = memo;
        }
        return memo;
    }

    /**
     * Wraps getHoverName: when the stack's stored name is the JSON of {@code name}, the
     * kept component is returned without parsing the stored name.
     */
    public static Component hoverName(ItemStack stack, String name, int facet,
                                      Operation<Component> original) {
        if (!enabled || name == null || stack == null) return original.call(stack);
        // The display tag's string Name, the same field a custom hover name is read from.
        final CompoundTag display = stack.m_41737_("display");
        if (display == null || !display.m_128425_("Name", 8)) {
            return original.call(stack);   // UNNAMED: nothing memoized speaks for it
        }
        final Name memo = name(facet, name);
        // A different stored name: let getHoverName parse it.
        if (!display.m_128461_("Name").equals(memo.json)) return original.call(stack);

        if (SHADOW) {
            final Component fresh = original.call(stack);
            SHADOW_CHECKS.incrementAndGet();
            // Only the plain text is compared, so a difference in style is not reported.
            if (!name.equals(fresh.getString())) {
                if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LOGGER.warn("Bons and Furious: oddaccessories_name_update_memo"
                            + " shadow mismatch: wanted '{}', getHoverName gives '{}'", name, fresh.getString());
                }
            }
            return fresh;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: oddaccessories_name_update_memo applies"
                    + " (Odd Accessories' name updates compare the stored name without parsing it)");
        }
        // While the name stays the same, every hit returns the one component built in name(), so
        // callers share it.
        return memo.component;
    }

    // ---------------- the vessel's value
    private record Formatted(String pattern, long bits, Locale locale, String text) {}

    /**
     * Keeps the last String.format result for a single Double argument, keyed by the
     * pattern, the argument's raw bits and the default format locale.
     */
    public static String format(String pattern, Object[] arguments,
                                Operation<String> original) {
        // Only a single Double argument is kept; any other call is formatted as shipped.
        if (!enabled || pattern == null || arguments == null || arguments.length != 1
                || !(arguments[0] instanceof Double damage)) {
            return original.call(pattern, arguments);
        }
        // The locale is part of the key because String.format without a locale uses it. A switch
        // to a decimal comma must not return the old text.
        final Locale locale = Locale.getDefault(Locale.Category.FORMAT);   // what formats it
        // Raw bits keep 0.0 and -0.0 apart. They are equal as doubles, but with "%.2f" they format
        // as "0.00" and "-0.00".
        final long bits = Double.doubleToRawLongBits(damage);
        // There is only one entry, so two values that alternate miss every time.
        final Formatted hit = lastFormat;
        if (hit != null && hit.bits == bits && hit.pattern.equals(pattern)
                && hit.locale.equals(locale)) {
            return hit.text;
        }
        final String text = original.call(pattern, arguments);
        // An immutable record replaces the whole entry; the last writer wins.
        lastFormat = new Formatted(pattern, bits, locale, text);
        return text;
    }
}
