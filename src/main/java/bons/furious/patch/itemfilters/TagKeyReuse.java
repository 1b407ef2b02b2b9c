package bons.furious.patch.itemfilters;

import dev.latvian.mods.itemfilters.item.StringValueData;
import dev.latvian.mods.itemfilters.item.TagFilterItem;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Item Filters' tag filters test with the {@link TagKey} their {@link TagFilterItem.TagData}
 * already holds instead of parsing the tag string on every query.
 *
 * <p>A held key is only reused when the filter is exactly a {@code TagFilterItem}, its value data
 * is exactly a {@code TagData}, and the key is an item-registry key whose location is a plain
 * {@link ResourceLocation} in lowercase vanilla form that interns to the very same key object.
 * Once proven, the key is remembered on the {@link VerifiedKeyHolder}. Everything else answers
 * {@code 0}, which defers to stock.
 *
 * <p><b>Shadow mode</b> ({@code -Dbons_and_furious.itemfiltersTagKeyReuse.shadow=true}) computes
 * both paths per query - stock's parse plus the kept key - counts every disagreement (answer or
 * key identity), and always answers stock's.
 */
public final class TagKeyReuse {

	/** On unless {@code -Dbons_and_furious.itemfiltersTagKeyReuse=false}; volatile so it can be flipped at runtime. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
			"bons_and_furious.itemfiltersTagKeyReuse", "true"));

	/** Whether shadow mode computes both paths and compares (default off: pure fast path). */
	public static final boolean SHADOW = Boolean.getBoolean(
			"bons_and_furious.itemfiltersTagKeyReuse.shadow");

	/**
	 * Only shadow mode increments these, once per check and once per disagreement.
	 */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Fast-path answers (non-shadow mode). */
	public static long answered;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private TagKeyReuse() {
	}

	/**
	 * The kept key, or null when the fast path must defer to stock.
	 */
	@SuppressWarnings("unchecked")
	public static TagKey<Item> keptKey(Object itemFilter, ItemStack filterStack) {
		// Exact class match only, so subclasses of TagFilterItem, which may override value
		// handling, always defer to stock.
		if (itemFilter.getClass() != TagFilterItem.class) return null;
		StringValueData svd = ((TagFilterItem) itemFilter).getStringValueData(filterStack);
		// TagData exactly: a subclass may have overridden getValue.
		if (svd == null || ((Object) svd).getClass() != TagFilterItem.TagData.class) return null;
		Object v = svd.getValue();
		if (!(v instanceof TagKey<?> attached)) return null;
		// This cast only works if TagData implements VerifiedKeyHolder; the exact-class check
		// above guarantees nothing else reaches it.
		VerifiedKeyHolder holder = (VerifiedKeyHolder) svd;
		// Already proven for this exact key object.
		if (holder.bons$verifiedTagKey() == attached) return (TagKey<Item>) attached;
		// Registry keys are compared by identity; tags of any other registry defer.
		if (attached.f_203867_() != Registries.f_256913_) return null;
		ResourceLocation rl = attached.f_203868_();
		if (rl == null || ((Object) rl).getClass() != ResourceLocation.class
				|| !vanillaNamespace(rl.m_135827_()) || !vanillaPath(rl.m_135815_())) return null;
		// The attached key must be the same interned object stock would create for its location.
		TagKey<Item> rebuilt = TagKey.m_203882_(Registries.f_256913_, rl);
		// If interning would give a different object, stock's parse could yield another key, so
		// reusing this one is not proven equivalent.
		if (rebuilt != attached) return null;
		holder.bons$setVerifiedTagKey(attached);
		if (!announced) {
			// Once per process.
			announced = true;
			LOGGER.info("Bons and Furious: itemfilters_tag_key_reuse: Item Filters' tag filters test with the TagKey they already hold{}",
					SHADOW ? " (SHADOW MODE: stock's parse runs every time and is compared)" : "");
		}
		return (TagKey<Item>) attached;
	}

	/**
	 * Tests {@code target} against the filter's kept key: {@code 0} defers to stock, {@code 1}
	 * matches, {@code 2} does not match.
	 */
	public static int filter(Object itemFilter, ItemStack filterStack, ItemStack target) {
		// Empty targets defer to stock instead of being answered here.
		if (!enabled || filterStack == null || target == null || target.m_41619_()) return 0;
		TagKey<Item> kept = keptKey(itemFilter, filterStack);
		if (kept == null) return 0;
		boolean keptAnswer = target.m_204117_(kept);
		if (!SHADOW) {
			answered++;
			return keptAnswer ? 1 : 2;
		}
		// Rebuilt from the filter's string on every query, as stock does, for comparison.
		TagKey<Item> stock = TagKey.m_203882_(Registries.f_256913_,
				new ResourceLocation(((TagFilterItem) itemFilter).getValue(filterStack)));
		boolean stockAnswer = target.m_204117_(stock);
		shadow(stockAnswer, keptAnswer, stock, kept, target);
		// Shadow mode always returns stock's answer, so a mismatch is reported but never changes
		// behaviour.
		return stockAnswer ? 1 : 2;
	}

	/**
	 * Tests the item's holder against the filter's kept key: {@code 0} defers to stock, {@code 1}
	 * matches, {@code 2} does not match.
	 */
	public static int filterItem(Object itemFilter, ItemStack filterStack, Item value) {
		// That one item defers to stock, like an empty stack in filter.
		if (!enabled || filterStack == null || value == null
				|| value == Items.f_41852_) return 0;
		Holder.Reference<Item> holder = value.m_204114_();
		TagKey<Item> kept = keptKey(itemFilter, filterStack);
		if (kept == null) return 0;
		boolean keptAnswer = holder.m_203656_(kept);
		if (!SHADOW) {
			answered++;
			return keptAnswer ? 1 : 2;
		}
		TagKey<Item> stock = TagKey.m_203882_(Registries.f_256913_,
				new ResourceLocation(((TagFilterItem) itemFilter).getValue(filterStack)));
		boolean stockAnswer = holder.m_203656_(stock);
		shadow(stockAnswer, keptAnswer, stock, kept, holder);
		return stockAnswer ? 1 : 2;
	}

	/**
	 * Compare stock's answer AND key identity against the kept path's; the first 20 mismatches are logged.
	 */
	private static void shadow(boolean stockAnswer, boolean keptAnswer, TagKey<Item> stockKey,
	                           TagKey<Item> keptKey, Object target) {
		SHADOW_CHECKS.incrementAndGet();
		// A different key object counts as a mismatch even when both answers agree.
		if (stockAnswer != keptAnswer || stockKey != keptKey) {
			long m = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged, but every one is still counted in
			// SHADOW_MISMATCHES.
			if (m <= 20) LOGGER.warn("Bons and Furious: itemfilters_tag_key_reuse SHADOW MISMATCH "
					+ "{}: {} with {}: stock {} (key {}), kept key {} ({}{})", m, target, keptKey,
					stockAnswer, System.identityHashCode(stockKey), keptAnswer,
					System.identityHashCode(keptKey),
					stockKey == keptKey ? "" : ", other key object");
		}
	}

	/**
	 * Whether the namespace consists only of {@code [a-z0-9_.-]}.
	 */
	static boolean vanillaNamespace(String namespace) {
		if (namespace == null) return false;
		for (int i = 0, n = namespace.length(); i < n; i++) {
			char c = namespace.charAt(i);
			// For example, "minecraft" passes but "Minecraft" fails on the capital letter, and the
			// lookup defers.
			if (!(c == '_' || c == '-' || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || c == '.')) {
				return false;
			}
		}
		return true;
	}

	/** Whether the path consists only of {@code [a-z0-9_./-]}. */
	static boolean vanillaPath(String path) {
		if (path == null) return false;
		for (int i = 0, n = path.length(); i < n; i++) {
			char c = path.charAt(i);
			// Same character set as the namespace, plus '/', so "logs/oak" passes.
			if (!(c == '_' || c == '-' || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || c == '/' || c == '.')) {
				return false;
			}
		}
		return true;
	}
}
