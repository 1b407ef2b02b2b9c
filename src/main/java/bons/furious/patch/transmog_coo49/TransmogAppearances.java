/*
 * Caches the appearance stack that Transmog derives from a stored tag, on the client only.
 * appearance first checks two identity slots chosen from the tag's "id" entry. On a miss it falls
 * back to byHash, a direct-mapped memo keyed by the tag's hash and equality, which calls Transmog
 * only when that also misses. Both arrays are plain static state with no locking. With the shadow
 * property set, each identity hit is checked again against the memo or a fresh Transmog call.
 */
package bons.furious.patch.transmog_coo49;

import com.hidoni.transmog.TransmogUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the appearance Transmog draws per stored tag on the client.
 */
public final class TransmogAppearances {

	private TransmogAppearances() {
	}

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.transmogAppearanceCacheIdentity", "true"));

	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.transmogAppearanceCacheIdentity.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/**
	 * 64 sets of two identity slots fill the 128-entry BY_OBJECT array.
	 */
	static final int SETS = 64;

	static final int HASHES = 128;

	static final class Entry {
		final CompoundTag tag;
		final int hash;
		final ItemStack appearance;

		Entry(CompoundTag tag, int hash, ItemStack appearance) {
			this.tag = tag;
			this.hash = hash;
			this.appearance = appearance;
		}
	}

	// Two slots per set keyed by tag identity, backed by a memo keyed by the tag's hash.

	private static final Entry[] BY_OBJECT = new Entry[HASHES];
	private static final Entry[] BY_HASH = new Entry[HASHES];

	private static volatile boolean announced;

	/**
	 * False when no server is running; otherwise the result of the server's m_18695_ check, and
	 * the cache is skipped whenever that check passes.
	 */
	static boolean onServerThread() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server != null && server.m_18695_();
	}

	/**
	 * Folds the high bits of the "id" entry's identity hash into the low six, then doubles the
	 * result. That gives an even index from 0 to 126, whose pair s and s+1 is the set. A tag
	 * without "id" uses set 0.
	 */
	static int set(CompoundTag tag) {
		Tag id = tag.m_128423_("id");
		int h = id == null ? 0 : System.identityHashCode(id);
		return ((h ^ h >>> 16) & SETS - 1) << 1;
	}

	static int slot(int hash) {
		return (hash ^ hash >>> 16) & HASHES - 1;
	}

	public static ItemStack appearance(CompoundTag tag, boolean includeHidden) {
		// Null tells the caller that no cached answer is given here.
		if (!enabled || onServerThread()) {
			return null;
		}
		Entry[] by_object = BY_OBJECT;
		int s = set(tag);
		Entry entry = by_object[s];
		// Slots compare by reference, so an equal but distinct tag misses and goes to byHash.
		if (entry == null || entry.tag != tag) {
			entry = by_object[s + 1];
			if (entry != null && entry.tag != tag) {
				entry = null;
			}
		}
		ItemStack stack;
		if (entry != null) {
			stack = entry.appearance;
			if (SHADOW) {
				shadow(tag, stack);
			}
		} else {
			int hash = tag.hashCode();
			stack = byHash(tag, hash);
			// The newcomer takes the set's first slot; the previous first moves to the second.
			by_object[s + 1] = by_object[s];
			by_object[s] = new Entry(tag, hash, stack);
		}
		// The kept stack is unfiltered, so one entry serves both includeHidden values. A hidden
		// item becomes the empty stack when includeHidden is false.
		return (includeHidden || !TransmogUtils.isHiddenItem(stack)) ? stack : ItemStack.f_41583_;
	}

	static ItemStack byHash(CompoundTag tag, int hash) {
		int slot = slot(hash);
		Entry entry = BY_HASH[slot];
		// Matching the hash alone is not enough, because distinct hashes can share a slot and
		// equal hashes can come from different tags. On a miss the slot is simply overwritten.
		if (entry != null && entry.hash == hash && tag.equals(entry.tag)) {
			return entry.appearance;
		}
		ItemStack stack = TransmogUtils.getAppearanceStackFromTag(tag);
		// The memo keeps the tag, so a later lookup matches on the hash and an equal tag.
		BY_HASH[slot] = new Entry(tag, hash, stack);
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: transmog_appearance_cache_identity applies (Transmog's drawn appearances are kept per stored tag on the client)");
		}
		return stack;
	}

	private static void shadow(CompoundTag tag, ItemStack kept) {
		SHADOW_CHECKS.incrementAndGet();
		int hash = tag.hashCode();
		Entry entry = BY_HASH[slot(hash)];
		ItemStack fresh = entry != null && entry.hash == hash && tag.equals(entry.tag) ? entry.appearance : TransmogUtils.getAppearanceStackFromTag(tag);
		if (fresh.m_41720_() != kept.m_41720_() || !Objects.equals(fresh.m_41783_(), kept.m_41783_())) {
			long mismatches = SHADOW_MISMATCHES.incrementAndGet();
			// Every mismatch is counted, but only the first 20 are logged.
			if (mismatches <= 20) {
				LOGGER.warn("Bons and Furious: transmog_appearance_cache_identity SHADOW MISMATCH {}: kept {} but the tag gives {}", mismatches, kept, fresh);
			}
		}
	}
}
