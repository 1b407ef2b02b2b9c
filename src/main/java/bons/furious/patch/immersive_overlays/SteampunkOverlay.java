package bons.furious.patch.immersive_overlays;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * The steampunk overlay compares armour items by identity with the resolved chestplate instead
 * of looking every slot up in the item registry.
 *
 * <p>The chestplate is resolved once, the first time it is asked for. When its id names no
 * registered item, the class gives up and Immersive Armors' overlay loop is left as shipped.
 *
 * <p>The switches are system properties, read once when the class loads.
 */
public final class SteampunkOverlay {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The switch for the identity compare itself. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.immersivearmorsSteampunkItemIdentity", "true"));

    /**
     * Let the registry answer too, and count where the identity compare disagrees with it.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.immersivearmorsSteampunkItemIdentity.shadow");

    /** Identity compares made in shadow mode. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Registry answers that disagreed with the identity compare. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * id is written before chestplate. A reader that sees chestplate set through the volatile also
     * sees id.
     */
    private static volatile ResourceLocation id;
    private static volatile Item chestplate;
    private static volatile boolean unresolved;

    private SteampunkOverlay() {
    }

    /** The resolved chestplate, or null while none has been resolved. */
    public static Item resolved() {
        return chestplate;
    }

    /** Set for the rest of the process as soon as the id turned out not to name a registered item. */
    public static boolean gaveUp() {
        return unresolved;
    }

    /**
     * Resolves the chestplate for {@code id} once and keeps it. Null when the id names no
     * registered item; that answer is remembered and reported once.
     */
    public static Item chestplate(ResourceLocation id) {
        // Reading the volatile once gives the null test and the return the same value.
        Item chestplate = SteampunkOverlay.chestplate;
        if (chestplate != null) return chestplate;
        // Giving up is permanent, so the registry is not asked again on every frame.
        if (unresolved) return null;
        Registry<Item> registry = BuiltInRegistries.f_257033_;
        Item candidate = registry.m_7804_(id) ? registry.m_7745_(id) : null;
        // a registered item maps back to the same id
        if (candidate != null && id.equals(registry.m_7981_(candidate))) {
            SteampunkOverlay.id = id;
            SteampunkOverlay.chestplate = candidate;
            LOGGER.info("Bons and Furious: immersivearmors_steampunk_item_identity applies (the steampunk "
                + "overlay compares armour items with {} instead of looking every slot up in the registry){}",
                id, SHADOW ? " - shadow verification on" : "");
            return candidate;
        }
        // From here on gaveUp() returns true for the rest of the process.
        unresolved = true;
        LOGGER.info("Bons and Furious: immersivearmors_steampunk_item_identity stands aside: {} is not a "
            + "registered item; Immersive Armors' overlay loop is left as shipped", id);
        return null;
    }

    /**
     * Whether {@code stack}'s item is {@code item}. In shadow mode the registry id is compared
     * too, and on disagreement the registry's answer is returned.
     */
    public static boolean matches(ItemStack stack, Item item) {
        Item actual = stack.m_41720_();
        boolean identity = actual == item;
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            // id is null until a chestplate resolves, so before that the registry side is always
            // false.
            boolean registry = BuiltInRegistries.f_257033_.m_7981_(actual).equals(id);
            if (registry != identity) {
                long count = SHADOW_MISMATCHES.incrementAndGet();
                // only the first 20 mismatches are logged
                if (count <= 20) {
                    LOGGER.warn("Bons and Furious: immersivearmors_steampunk_item_identity shadow "
                            + "mismatch #{}: {} (stock {}, identity {})",
                        count, actual, registry, identity);
                }
                // On disagreement the registry's answer is returned, so shadow mode keeps the
                // stock outcome.
                return registry;
            }
        }
        return identity;
    }
}
