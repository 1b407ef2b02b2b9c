package bons.furious.patch.enigmaticlegacy_coo49;

import com.aizistral.enigmaticlegacy.api.items.ICreativeTabMember;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code enigmaticlegacy_creative_tab_members_memo}: the creative tab members
 * handed out stay the same until the registry changes.
 */
public final class CreativeTabMembers {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.enigmaticlegacyCreativeTabMembersMemo", "true"));

	public static final boolean SHADOW = Boolean
			.getBoolean("bons_and_furious.enigmaticlegacyCreativeTabMembersMemo.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong WALKS = new AtomicLong();
	public static final AtomicLong REUSES = new AtomicLong();

	private CreativeTabMembers() {
	}

	private static final class Kept {

		final ForgeRegistry<?> registry;
		final Object[] members;
		final int[] ids;
		final int keys;

		Kept(final ForgeRegistry<?> registry, final Object[] members, final int[] ids, final int keys) {
			this.registry = registry;
			this.members = members;
			this.ids = ids;
			this.keys = keys;
		}
	}

	private static volatile Kept kept;
	private static volatile boolean announced;

	public static void forEach(final IForgeRegistry<?> registry, final Consumer<?> consumer,
			final Operation<Void> walk) {
		if (!enabled || !(registry instanceof ForgeRegistry<?> forge)) {
			walk.call(registry, consumer);
			return;
		}

		final Kept kept = current(forge);

		if (SHADOW)
			shadow(forge, kept);

		@SuppressWarnings("unchecked")
		final Consumer<Object> each = (Consumer<Object>) consumer;
		for (final Object member : kept.members)
			each.accept(member);
	}

	private static Kept current(final ForgeRegistry<?> forge) {
		final Kept kept = CreativeTabMembers.kept;
		if (kept != null && kept.registry == forge && unchanged(kept, forge)) {
			REUSES.incrementAndGet();
			return kept;
		}

		final Kept made = walk(forge);
		CreativeTabMembers.kept = made;
		WALKS.incrementAndGet();

		if (!announced) {
			announced = true;
			LOGGER.info(
					"Bons and Furious: enigmaticlegacy_creative_tab_members_memo applies ({} creative tab members kept for Enigmatic Legacy's tab events)",
					Integer.valueOf(made.members.length));
		}

		return made;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean unchanged(final Kept kept, final ForgeRegistry forge) {
		if (forge.getKeys().size() != kept.keys)
			return false;

		for (int i = 0; i < kept.members.length; ++i) {
			if (forge.getID(kept.members[i]) != kept.ids[i])
				return false;
		}

		return true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Kept walk(final ForgeRegistry forge) {
		final int keys = forge.getKeys().size();

		final List<Object> members = new ArrayList<>();
		final Iterator<?> it = forge.iterator();
		while (it.hasNext()) {
			final Object value = it.next();
			if (value instanceof ICreativeTabMember)
				members.add(value);
		}

		final Object[] out = members.toArray();
		final int[] ids = new int[out.length];
		for (int i = 0; i < out.length; ++i)
			ids[i] = forge.getID(out[i]);

		return new Kept(forge, out, ids, keys);
	}

	@SuppressWarnings("rawtypes")
	private static void shadow(final ForgeRegistry forge, final Kept kept) {
		final List<Object> members = new ArrayList<>();
		final Iterator<?> it = forge.iterator();
		while (it.hasNext()) {
			final Object value = it.next();
			if (value instanceof ICreativeTabMember)
				members.add(value);
		}

		SHADOW_CHECKS.incrementAndGet();

		boolean same = members.size() == kept.members.length;
		for (int i = 0; same && i < kept.members.length; ++i)
			same = members.get(i) == kept.members[i];

		if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20L)
			LOGGER.warn(
					"Bons and Furious: enigmaticlegacy_creative_tab_members_memo shadow mismatch: {} kept members, {} by a walk as shipped",
					Integer.valueOf(kept.members.length), Integer.valueOf(members.size()));
	}
}
