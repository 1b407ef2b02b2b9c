package bons.furious.patch.l2backpack_coo49;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Counts a L2 Backpack bag's used slots from its stored {@code BlockEntityTag.Items} list: the
 * number of distinct slot indexes below the limit whose last entry names a registered, non-air
 * item with a positive count.
 *
 * <p>Enabled by default; the {@code bons_and_furious.l2backpackBagCountFromNbt} system property
 * disables it.
 */
public final class BagCount {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * Only the value "false", in any letter case, turns this off; any other value, or none, leaves
	 * it on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2backpackBagCountFromNbt", "true"));

	/** Whether the shadow check is switched on. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.l2backpackBagCountFromNbt.shadow");

	/** How often the shadow check ran, and how often it disagreed. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Returned by {@link #count} when the limit is out of range. */
	public static final int UNKNOWN = Integer.MIN_VALUE;

	/** The largest limit the four 64-bit words of {@link #count} are used for. */
	private static final int MAX_SLOTS = 64 * 64;

	private static final String ABSTRACT_BAG = "dev.xkmc.l2backpack.content.bag.AbstractBag";

	/**
	 * Whether the class's {@code getContent} is the one declared by {@value #ABSTRACT_BAG}.
	 * False on any lookup failure.
	 */
	private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> clazz) {
			try {
				// getMethod also finds inherited public methods, so the declaring class is the
				// base bag exactly when the class does not override getContent.
				return clazz.getMethod("getContent", ItemStack.class)
					.getDeclaringClass().getName().equals(ABSTRACT_BAG);
			} catch (Throwable e) {
				// Any failure, including a missing method or a linkage error, counts as
				// overridden.
				return false;
			}
		}
	};

	private static volatile boolean announced;

	/** The last classes each of the two answers was computed for — a repeat skips the lookup. */
	private static Class<?> lastPlain;
	private static Class<?> lastOwn;

	private BagCount() {
	}

	/** Whether {@code clazz} uses the base {@code getContent} — see {@link #PLAIN}. */
	@SuppressWarnings("unused")
	public static boolean plain(Class<?> clazz) {
		// These fields are read without synchronization. A racing read can only see a class that
		// was already classified correctly, or miss it and fall back to the ClassValue lookup.
		if (clazz == lastPlain) return true;
		if (clazz == lastOwn) return false;
		boolean plain = PLAIN.get(clazz);
		if (plain) lastPlain = clazz;
		else lastOwn = clazz;
		return plain;
	}

	/**
	 * The number of occupied slots below {@code limit} in a bag's stored list, counted as a sum
	 * of bit counts over four words; {@link #UNKNOWN} when the limit is out of range.
	 */
	@SuppressWarnings("unused")
	public static int count(int limit, ItemStack stack) {
		// Slot is masked to 0..255, so q >>> 6 is always 0..3. A limit above 256 therefore admits
		// every slot.
		if (limit <= 0 || limit > MAX_SLOTS) return UNKNOWN;

		var box = stack.m_41737_("BlockEntityTag");
		// With no stored list there is nothing occupied, and the announcement is skipped.
		if (box == null || !box.m_128441_("Items")) return 0;

		var items = box.m_128437_("Items", 10);
		long a = 0, b = 0, c = 0, d = 0;
		for (int i = 0; i < items.size(); i++) {
			var tag = items.m_128728_(i);
			int q = tag.m_128445_("Slot") & 255;
			if (q >= limit) continue;

			// For example, slot 130 goes to word c (130 >>> 6 = 2), bit 2 (130 & 63 = 2).
			long bit = 1L << (q & 63);
			boolean occupied = occupied(tag);
			switch (q >>> 6) {
				// An empty entry clears a bit that an earlier entry for the same slot set.
				case 0 -> a = occupied ? a | bit : a & ~bit;
				case 1 -> b = occupied ? b | bit : b & ~bit;
				case 2 -> c = occupied ? c | bit : c & ~bit;
				default -> d = occupied ? d | bit : d & ~bit;
			}
			// No break: a repeated slot ends with the last entry.
		}

		// The flag is a plain check-then-set, so concurrent first calls may log the line more than
		// once.
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: l2backpack_bag_count_from_nbt applies " +
				"(L2 Backpack counts a bag's used slots from its stored list)");
		}
		return Long.bitCount(a) + Long.bitCount(b) + Long.bitCount(c) + Long.bitCount(d);
	}

	/**
	 * Whether a stored entry names a registered item other than air with a positive count; an
	 * unparsable id counts as empty.
	 */
	static boolean occupied(CompoundTag tag) {
		var id = parsed(tag.m_128461_("id"));
		if (id == UNPARSABLE) return false;
		return BuiltInRegistries.f_257033_.m_7745_((ResourceLocation) id) != Items.f_41852_
			&& tag.m_128445_("Count") > 0;
	}

	/**
	 * The sentinel is cached for ids that fail to parse, so they are not parsed again. A
	 * ConcurrentHashMap cannot hold null values.
	 */
	private static final Object UNPARSABLE = new Object();

	/** Parsed ids by their string; the table is cleared once it reaches this size. */
	private static final int MAX_IDS = 4096;
	private static final ConcurrentHashMap<String, Object> IDS = new ConcurrentHashMap<>();

	static Object parsed(String id) {
		var cached = IDS.get(id);
		if (cached == null) {
			var parsed = ResourceLocation.m_135820_(id);
			cached = parsed == null ? UNPARSABLE : parsed;
			// Clearing bounds the table at about 4096 entries; other threads may add entries
			// between the size check and the put. Cleared ids are simply parsed again.
			if (IDS.size() >= MAX_IDS) IDS.clear();
			IDS.put(id, cached);
		}
		return cached;
	}

	/**
	 * Counts the non-empty stacks in {@code content}, logs the first mismatches against
	 * {@code fromNbt}, and returns the list's count.
	 */
	@SuppressWarnings("unused")
	public static int shadow(int fromNbt, List<ItemStack> content) {
		int fromContent = 0;
		for (var h : content) {
			if (!h.m_41619_()) fromContent++;
		}

		SHADOW_CHECKS.incrementAndGet();
		if (fromContent != fromNbt) {
			long n = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged, but all of them are counted.
			if (n <= 20) {
				LOGGER.warn("Bons and Furious: l2backpack_bag_count_from_nbt " +
					"shadow mismatch #{}: {} vs {}", n, fromNbt, fromContent);
			}
		}
		// This always returns the list's count, whether or not it agrees with fromNbt.
		return fromContent;
	}
}
