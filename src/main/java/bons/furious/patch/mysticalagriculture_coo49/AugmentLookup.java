/*
 * Reads augments off tinkerable item stacks. augment resolves one slot by reading its Augment-#
 * string from the stack's tag and looking the id up in Mystical Agriculture's augment registry.
 * armor instead walks every slot of each tinkerable armour piece through AugmentUtils. Keys for
 * the first sixteen slots are built once when the class loads, and location reuses
 * ResourceLocation objects per id in a bounded concurrent map shared by all callers.
 */
package bons.furious.patch.mysticalagriculture_coo49;

import com.blakebr0.mysticalagriculture.api.MysticalAgricultureAPI;
import com.blakebr0.mysticalagriculture.api.tinkering.Augment;
import com.blakebr0.mysticalagriculture.api.tinkering.ITinkerable;
import com.blakebr0.mysticalagriculture.api.util.AugmentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;

public final class AugmentLookup {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mysticalagricultureAugmentLookupLean", "true"));

    /**
     * The static block fills this with "Augment-0" through "Augment-15", so slots 0 to 15 need no
     * string concatenation.
     */
    private static final String[] KEYS = new String[16];
    private static final ConcurrentHashMap<String, ResourceLocation> LOCATIONS = new ConcurrentHashMap<>();
    /**
     * Once 512 ids are stored, further ids are still parsed and returned but never kept.
     */
    private static final int MAX_LOCATIONS = 512;

    static {
        for (int i = 0; i < KEYS.length; i++) {
            KEYS[i] = "Augment-" + i;
        }
    }

    private static volatile boolean announced;

    private AugmentLookup() {}

    /**
     * The augment in a slot, read from the same {@code Augment-#} tag and resolved
     * through the same registry, with the first slots' keys built once and the ids'
     * locations reused.
     */
    public static Augment augment(ItemStack stack, int slot) {
        CompoundTag tag = stack.m_41783_();
        // Null comes back here, for a stack that is not ITinkerable, for a slot at or past
        // getAugmentSlots, and for a missing key.
        if (tag == null) {
            return null;
        }
        if (!(stack.m_41720_() instanceof ITinkerable tinkerable) || slot >= tinkerable.getAugmentSlots()) {
            return null;
        }
        // Slot 3 takes KEYS[3], while slot 20 lies beyond the table and builds "Augment-20"
        // afresh.
        String key = slot >= 0 && slot < KEYS.length ? KEYS[slot] : "Augment-" + slot;
        if (!tag.m_128441_(key)) {
            return null;
        }
        String id = tag.m_128461_(key);
        // The log line is reached only once a key is found, so stacks without augments never write
        // it.
        if (!announced) {
            announce();
        }
        return MysticalAgricultureAPI.getAugmentRegistry().getAugmentById(location(id));
    }

    /** A {@link ResourceLocation} for an augment id, reused once built. */
    static ResourceLocation location(String id) {
        ResourceLocation cached = LOCATIONS.get(id);
        if (cached != null) {
            return cached;
        }
        ResourceLocation created = new ResourceLocation(id);
        // The size check keeps the map bounded. When two threads build the same id, putIfAbsent
        // keeps the first, and the other caller returns the one it built.
        if (LOCATIONS.size() < MAX_LOCATIONS) {
            LOCATIONS.putIfAbsent(id, created);
        }
        return created;
    }

    /**
     * The augments on a player's armour, gathered into a list with plain loops
     * rather than a stream of streams.
     */
    public static List<Augment> armor(Player player) {
        NonNullList<ItemStack> armor = player.m_150109_().f_35975_;
        List<Augment> found = new ArrayList<>();
        for (ItemStack stack : armor) {
            // Stacks with no tag, or whose m_41720_ result is not ITinkerable, are skipped. For
            // the rest each slot below getAugmentSlots is read and null results are dropped, so an
            // augment fitted to several pieces appears once per piece.
            if (stack.m_41783_() == null || !(stack.m_41720_() instanceof ITinkerable tinkerable)) {
                continue;
            }
            int slots = tinkerable.getAugmentSlots();
            for (int i = 0; i < slots; i++) {
                Augment augment = AugmentUtils.getAugment(stack, i);
                if (augment != null) {
                    found.add(augment);
                }
            }
        }
        return found;
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
                "Bons and Furious: mysticalagriculture_augment_lookup_lean applies"
                + " (augment slots are read without building their keys and parsing their ids on every look-up)");
    }
}
