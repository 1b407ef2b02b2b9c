package bons.furious.patch.curios_presence;

import bons.furious.mixin.curios_presence.CapabilityDispatcherCuriosLookupAccessor;
import bons.furious.mixin.curios_presence.CapabilityProviderCuriosLookupAccessor;
import bons.furious.mixin.curios_presence.CuriosProviderLookupAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityDispatcher;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/**
 * Tier one of {@code bons_and_furious.curiosInventoryLookupLayer}: the per-entity cache of Curios'
 * own inventory capability answer.
 *
 * <p>An answer is kept per entity together with the entity's {@link CapabilityDispatcher}, and only
 * served while that dispatcher is still the entity's current one:
 * <ul>
 *   <li> an entity without Curios slots keeps an empty answer, if the lookup answered exactly
 *        {@link LazyOptional#empty()};</li>
 *   <li> an entity with slots keeps the answer if it is present and is the very optional of the
 *        entity's own {@code CurioInventoryCapability.Provider} in that dispatcher. Such a kept
 *        answer is only served while the capabilities are valid and the optional is still
 *        present.</li>
 * </ul>
 * Answers are only kept while the capabilities are valid, and only for entity classes that do not
 * declare their own {@code getCapability} (see {@link #PLAIN}).
 */
public final class CuriosInventoryLookup {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System
			.getProperty("bons_and_furious.curiosInventoryLookupLayer", "true"));

	/**
	 * Off unless the property equals "true" (case ignored); with it on, every served answer is
	 * checked against a fresh call.
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.curiosInventoryLookupLayer.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** kept answers served without asking the capability */
	public static long keptAnswers;

	/** kept empty answers served without asking the capability */
	public static long emptyAnswers;

	/** whether the state and accessor interfaces are applied to their targets */
	static final boolean READY =
			CuriosLookupState.class.isAssignableFrom(LivingEntity.class)
					&& CapabilityProviderCuriosLookupAccessor.class.isAssignableFrom(CapabilityProvider.class)
					&& CapabilityDispatcherCuriosLookupAccessor.class.isAssignableFrom(CapabilityDispatcher.class)
					&& CuriosProviderLookupAccessor.class.isAssignableFrom(CurioInventoryCapability.Provider.class);

	private static volatile boolean announced;

	private CuriosInventoryLookup() {
	}

	/** {@code optional == null} means the entity had no Curios slots and the answer was empty. */
	static final class Kept {

		/**
		 * Compared by identity; once the entity has another dispatcher, this entry is never served
		 * again until it is overwritten.
		 */
		final CapabilityDispatcher dispatcher;
		final LazyOptional<ICuriosItemHandler> optional;

		Kept(CapabilityDispatcher dispatcher, LazyOptional<ICuriosItemHandler> optional) {
			this.dispatcher = dispatcher;
			this.optional = optional;
		}

	}

	/** {@code true} where no class between the entity's class and {@code LivingEntity} declares
	 * {@code getCapability}, {@code Player} and {@code AbstractHorse} aside - the only classes an
	 * answer may be kept for. A walk that reaches {@code Object} counts as {@code false}. */
	static final ClassValue<Boolean> PLAIN = new ClassValue<Boolean>() {
		@Override
		protected Boolean computeValue(Class<?> type) {
			// LivingEntity itself is never examined. Reaching Object means the type is not a
			// LivingEntity subclass.
			for (Class<?> c = type; c != null && c != LivingEntity.class; c = c.getSuperclass()) {
				if (c == Player.class || c == AbstractHorse.class) {
					// their own getCapability declarations are tolerated
					continue;
				}
				if (declaresGetCapability(c)) {
					return Boolean.FALSE;
				}
				// Object is examined first and declares no getCapability, so this check is what
				// makes a walk that ends here false.
				if (c == Object.class) {
					return Boolean.FALSE;
				}
			}
			return Boolean.TRUE;
		}
	};

	/** Whether {@code c} declares {@code getCapability(Capability)} or
	 * {@code getCapability(Capability, Direction)}. A class that cannot be examined counts as
	 * declaring it. */
	private static boolean declaresGetCapability(Class<?> c) {
		try {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("getCapability")) {
					Class<?>[] p = m.getParameterTypes();
					// Only the one-argument form and the (Capability, Direction) form count; other
					// getCapability signatures are ignored.
					if (p.length >= 1 && p[0] == Capability.class
							&& (p.length == 1 || (p.length == 2 && p[1] == Direction.class))) {
						return true;
					}
				}
			}
			return false;
		} catch (Throwable t) {
			// Throwable also covers linkage errors from getDeclaredMethods; counting such a class
			// as declaring means no answer is ever kept for it.
			return true;
		}
	}

	/** Answers the Curios inventory lookup for {@code entity}, from the kept answer where it still holds. */
	public static LazyOptional<ICuriosItemHandler> inventory(LivingEntity entity,
			Operation<LazyOptional<ICuriosItemHandler>> original) {
		if (!enabled || !READY || entity == null || entity.m_9236_() == null) {
			return original.call(entity);
		}
		CapabilityProviderCuriosLookupAccessor provider = (CapabilityProviderCuriosLookupAccessor) entity;
		CapabilityDispatcher dispatcher = provider.bons$lookupDispatcher();
		if (dispatcher == null) {
			return original.call(entity);
		}
		// Slot presence is checked on every call, so a kept answer is only served while the
		// entity's slot state still matches it.
		boolean none = CuriosApi.getEntitySlots(entity).isEmpty();
		CuriosLookupState state = (CuriosLookupState) entity;
		// a kept answer only counts while the entity still has the dispatcher it was kept with
		if (state.bons$curiosLookup() instanceof Kept kept && kept.dispatcher == dispatcher) {
			if (none) {
				if (kept.optional == null) {
					if (SHADOW) {
						return shadow(entity, LazyOptional.empty(), original);
					}
					emptyAnswers++;
					return LazyOptional.empty();
				}
				// a kept inventory for an entity without slots: ask again
			} else if (kept.optional != null) {
				// the kept optional is only served while the capabilities are valid and it is still present
				if (provider.bons$lookupCapsValid() && kept.optional.isPresent()) {
					if (SHADOW) {
						return shadow(entity, kept.optional, original);
					}
					keptAnswers++;
					return kept.optional;
				}
			}
		}
		LazyOptional<ICuriosItemHandler> inventory = original.call(entity);
		// An answer that fails these checks is returned without being kept, and any older entry
		// stays in place.
		if (provider.bons$lookupCapsValid() && PLAIN.get(entity.getClass())) {
			if (none) {
				// only the canonical empty answer is kept
				if (inventory == LazyOptional.<ICuriosItemHandler>empty()) {
					keep(state, new Kept(dispatcher, null));
				}
			} else if (inventory.isPresent()
					&& inventory == curiosOptional(dispatcher, entity)) {
				// only the optional of the entity's own Curios provider in this dispatcher is kept
				keep(state, new Kept(dispatcher, inventory));
			}
		}
		return inventory;
	}

	/** Whether a non-empty answer is kept for {@code entity}. */
	static boolean keptInventory(LivingEntity entity) {
		return ((CuriosLookupState) entity).bons$curiosLookup() instanceof Kept kept && kept.optional != null;
	}

	/** The optional of the Curios provider in {@code dispatcher} whose wearer is {@code entity}, or {@code null}. */
	static Object curiosOptional(CapabilityDispatcher dispatcher, LivingEntity entity) {
		ICapabilityProvider[] providers = ((CapabilityDispatcherCuriosLookupAccessor) dispatcher).bons$lookupProviders();
		if (providers == null) {
			return null;
		}
		for (ICapabilityProvider provider : providers) {
			// Exact class match: subclasses of the Curios provider are skipped.
			if (provider != null && provider.getClass() == CurioInventoryCapability.Provider.class) {
				CuriosProviderLookupAccessor curios = (CuriosProviderLookupAccessor) provider;
				if (curios.bons$lookupWearer() == entity) {
					return curios.bons$lookupOptional();
				}
			}
		}
		return null;
	}

	private static void keep(CuriosLookupState state, Kept kept) {
		state.bons$setCuriosLookup(kept);
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: curios_inventory_lookup_layer applies (Curios inventory lookups "
					+ "reuse each entity's kept answer instead of walking its capability providers){}",
					SHADOW ? " - shadow verification on" : "");
		}
	}

	private static LazyOptional<ICuriosItemHandler> shadow(LivingEntity entity,
			LazyOptional<ICuriosItemHandler> layer, Operation<LazyOptional<ICuriosItemHandler>> original) {
		// In shadow mode the freshly asked answer is always returned, and keptAnswers and
		// emptyAnswers are not counted.
		LazyOptional<ICuriosItemHandler> vanilla = original.call(entity);
		// the optional object is compared, not just presence: a distinct object counts as a mismatch
		SHADOW_CHECKS.incrementAndGet();
		// Every mismatch is counted, but only the first 20 are logged.
		if (vanilla != layer && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: curios_inventory_lookup_layer shadow mismatch on {}: "
					+ "kept {}, asked {}", entity, layer.isPresent() ? "the inventory" : "empty",
					vanilla.isPresent() ? "the inventory" : "empty");
		}
		return vanilla;
	}

}
