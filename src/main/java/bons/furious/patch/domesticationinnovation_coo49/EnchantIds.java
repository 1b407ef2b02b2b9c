package bons.furious.patch.domesticationinnovation_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pet enchantment ids are compared by their text form ({@code minecraft:sharpness}) against the
 * enchantment's registry name. Where the text does not settle it, Domestication Innovation's own
 * lookup runs.
 *
 * <p>The registry name and its text form are cached per enchantment instance.
 */
public final class EnchantIds {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Enabled unless the property reads "false" in any case; any other value, or none, leaves it
     * on. Volatile, so it can be switched off while running.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.domesticationEnchantIdCompare", "true"));

    /**
     * Off unless the property is "true"; with it on, every shortcut also runs the original lookup
     * to compare.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.domesticationEnchantIdCompare.shadow");

    /** Shadow comparisons made. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow comparisons where the original lookup decided differently. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Only registered enchantments are cached, so unregistered ones repeat the registry lookup on
     * each call.
     */
    private static final ConcurrentHashMap<Enchantment, Key> KEYS = new ConcurrentHashMap<>();

    private static volatile boolean announced;

    public static final int MATCH = 1;
    public static final int NO_MATCH = 0;
    public static final int ORIGINAL = -1;

    public record Key(ResourceLocation location, String text) {
    }

    private EnchantIds() {
    }

    /**
     * The enchantment's id and its text form. Computed once per instance and kept.
     */
    public static Key key(Enchantment enchantment) {
        Key key = KEYS.get(enchantment);
        if (key != null) {
            return key;
        }
        ResourceLocation location = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (location == null) {
            // Unregistered: leave it to Domestication Innovation.
            return null;
        }
        Key created = new Key(location, location.toString());
        // Threads racing on one enchantment may each build a Key; putIfAbsent keeps the first, and
        // every caller returns that stored one.
        Key raced = KEYS.putIfAbsent(enchantment, created);
        return raced != null ? raced : created;
    }

    public static ResourceLocation resolve(CompoundTag tag, Enchantment enchantment,
                                           Operation<ResourceLocation> original) {
        if (!enabled || enchantment == null) {
            return original.call(tag);
        }

        Key key = key(enchantment);
        if (key == null) {
            return original.call(tag);
        }

        int shortcut = shortcut(tag.m_128461_("id"), key.text());
        if (shortcut == ORIGINAL) {
            return original.call(tag);
        }
        // Only a match or a no-match reaches here; null stands for no match.
        ResourceLocation result = shortcut == MATCH ? key.location() : null;
        // Shadow mode still returns the shortcut's answer; the original's result only feeds the
        // counters.
        if (SHADOW) {
            shadow(tag, key, result, original);
        } else if (!announced) {
            announce();
        }
        return result;
    }

    /**
     * Decides whether the text forms settle it: {@link #MATCH}, {@link #NO_MATCH}, or
     * {@link #ORIGINAL} when the original lookup has to decide.
     */
    public static int shortcut(String id, String text) {
        // For example, "minecraft:sharpness" against "minecraft:sharpness" matches and
        // "minecraft:smite" does not; "sharpness" and ":sharpness" lack a non-empty namespace and
        // go to the original.
        if (id.equals(text)) {
            return MATCH;
        }
        // An id without a namespace is left to the original lookup.
        return id.indexOf(':') >= 1 ? NO_MATCH : ORIGINAL;
    }

    private static void shadow(CompoundTag tag, Key key, ResourceLocation result,
                               Operation<ResourceLocation> original) {
        ResourceLocation reference = original.call(tag);
        // Both answers are reduced to "is this enchantment or not", so two different non-matching
        // locations are not a mismatch.
        boolean referenceMatch = reference != null && reference.equals(key.location());
        boolean resultMatch = result != null && result.equals(key.location());

        SHADOW_CHECKS.incrementAndGet();
        if (referenceMatch != resultMatch) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting past that.
            if (mismatches <= 20L) {
                LOGGER.warn("Bons and Furious: domesticationinnovation_enchant_id_compare shadow mismatch "
                                + "#{}: id {} key {}: original {}, ours {}",
                        mismatches, tag.m_128461_("id"), key.text(), referenceMatch, resultMatch);
            }
        }
    }

    /**
     * Pairs with the volatile check in resolve so the message is logged at most once across
     * threads.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: domesticationinnovation_enchant_id_compare: pet enchantment "
                + "ids are compared by their text");
    }
}
