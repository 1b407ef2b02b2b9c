package bons.furious.patch.l2complements_coo49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds an enchantment's level on a stack by comparing each stored id string against the
 * enchantment's namespace and path instead of parsing every id.
 *
 * <p>Enabled by default; the {@code bons_and_furious.l2complementsEnchantIdStringCompare}
 * system property disables it. With the {@code .shadow} property the parsing lookup runs as
 * well, mismatches are counted and logged, and its answer is returned.
 */
public final class EnchantIds {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2complementsEnchantIdStringCompare", "true"));

	/** Whether the shadow check is switched on. */
	public static final boolean SHADOW = Boolean.getBoolean(
		"bons_and_furious.l2complementsEnchantIdStringCompare.shadow");

	/** How often the shadow check ran, and how often it disagreed. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Returned by {@link #level} when the enchantment has no registry id. */
	public static final int UNKNOWN = Integer.MIN_VALUE;

	private static volatile boolean announced;

	private EnchantIds() {
	}

	/**
	 * Whether a stored {@code id} names {@code ns:path}. For the minecraft namespace a bare
	 * path or {@code :path} also matches.
	 */
	public static boolean matches(String id, String ns, String path, boolean vanilla) {
		int n = ns.length(), p = path.length(), s = id.length();
		// The length check with ':' at index n makes the prefix and suffix cover the whole id. For
		// minecraft:sharpness that means n = 9, p = 9 and s = 19.
		if (s == n + 1 + p && id.charAt(n) == ':' && id.startsWith(ns) && id.endsWith(path)) {
			return true;
		}
		if (!vanilla) return false;
		// A bare path, or an empty namespace before the colon, stands for minecraft.
		if (s == p) return id.equals(path);
		// For example, ":sharpness" has length p + 1 = 10 and matches path "sharpness".
		return s == p + 1 && id.charAt(0) == ':' && id.endsWith(path);
	}

	/**
	 * The level of the first stored enchantment entry naming {@code e}, clamped to 0..255, and
	 * zero when none does or the stack is empty.
	 */
	@SuppressWarnings("unused")
	public static int level(Enchantment e, ItemStack stack) {
		// An empty stack answers 0 before the registry lookup.
		if (stack.m_41619_()) return 0;

		ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(e);
		// UNKNOWN, unlike 0, separates an unregistered enchantment from one that is absent.
		if (id == null) return UNKNOWN;
		String ns = id.m_135827_(), path = id.m_135815_();
		boolean vanilla = "minecraft".equals(ns);

		var enchants = stack.m_41785_();
		int ours = 0;
		for (int i = 0; i < enchants.size(); i++) {
			var entry = enchants.m_128728_(i);
			if (matches(entry.m_128461_("id"), ns, path, vanilla)) {
				// The first matching entry wins, as it does in shipped, so duplicates resolve the
				// same way in both lookups.
				ours = Mth.m_14045_(entry.m_128451_("lvl"), 0, 255);
				break;
			}
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: l2complements_enchant_id_string_compare applies " +
				"(L2 Complements' durability enchantment lookup compares ids without parsing them)");
		}
		if (SHADOW) {
			int shipped = shipped(id, enchants);
			SHADOW_CHECKS.incrementAndGet();
			if (shipped != ours) {
				long n = SHADOW_MISMATCHES.incrementAndGet();
				if (n <= 20) {
					LOGGER.warn("Bons and Furious: l2complements_enchant_id_string_compare " +
						"shadow mismatch #{}: {} on {}: {} vs {}", n, id, enchants, ours, shipped);
				}
			}
			// With the shadow check on, the parsing answer is returned, so behaviour follows the
			// parsing lookup.
			return shipped;
		}
		return ours;
	}

	/** The lookup that parses each stored id, used by the shadow check. */
	static int shipped(ResourceLocation key, ListTag list) {
		for (int i = 0; i < list.size(); i++) {
			var enchant = list.m_128728_(i);
			var value = ResourceLocation.m_135820_(enchant.m_128461_("id"));
			// Ids that do not parse are skipped rather than ending the search.
			if (value != null && value.equals(key))
				return Mth.m_14045_(enchant.m_128451_("lvl"), 0, 255);
		}
		return 0;
	}
}
