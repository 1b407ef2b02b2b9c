package bons.furious.patch.tonsofenchants_coo49;

import bons.furious.mixin.tonsofenchants_coo49.ToeAttributeInstanceAccessor;

import com.deltajay.tonsofenchants.util.PU;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Tons Of Enchants tier's four cuts:
 * <ul>
 * <li>{@code tonsofenchants_absent_modifier_removal_skip} - removing a modifier the attribute
 *   does not hold is skipped instead of reported as an attribute change.</li>
 * <li>{@code tonsofenchants_attribute_lookup_once} - its attribute helper looks the attribute
 *   up once.</li>
 * <li>{@code tonsofenchants_frostbite_server_only} - the Frostbite entity scan runs on the
 *   server only.</li>
 * <li>{@code tonsofenchants_player_tick_end_only} - its player tick handler runs only on the
 *   END phase.</li>
 * </ul>
 */
public final class ToeLean {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Leg guards, process-global. */
	public static volatile boolean removalSkip = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tonsofenchantsAbsentModifierRemovalSkip", "true"));
	public static volatile boolean lookupOnce = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tonsofenchantsAttributeLookupOnce", "true"));
	public static volatile boolean frostbiteServerOnly = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tonsofenchantsFrostbiteServerOnly", "true"));

	/** Tick-END-only gate for Tons Of Enchants' player tick handler: START invocations are
	 * skipped. */
	public static volatile boolean tickEndOnly = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tonsofenchantsPlayerTickEndOnly", "true"));

	private static volatile boolean announcedRemoval, announcedLookup, announcedFrostbite, announcedTick;

	private ToeLean() {}

	/** {@code true} when removing {@code modifier} from a plain {@code AttributeInstance}
	 * would be a no-op: the modifier is held neither by id, nor among the operation's
	 * modifiers, nor among the permanent ones. The instance is marked dirty then. */
	public static boolean removeIsNoOp(AttributeInstance instance, AttributeModifier modifier) {
		if (!removalSkip || instance == null || modifier == null) return false;
		// Only the exact AttributeInstance class qualifies. Subclasses, and instances without the
		// accessor, take the stock removal path.
		if (((Object) instance).getClass() != AttributeInstance.class || !(instance instanceof ToeAttributeInstanceAccessor acc)) return false;
		AttributeModifier.Operation op = modifier.m_22217_();
		UUID id = modifier.m_22209_();
		// A modifier without an operation or an id is never skipped.
		if (op == null || id == null) return false;
		// Any of the three holdings means stock removal must run. The skip applies only when the
		// modifier is absent from all of them.
		if (instance.m_22111_(id) != null) return false; // id held: stock removes for real
		if (instance.m_22104_(op).contains(modifier)) return false;
		if (acc.bons$tonsofenchantsCoo49Permanent().contains(modifier)) return false; // never skip a permanent removal
		// The dirty flag is set only on this skip path. Every false return leaves the instance
		// untouched.
		acc.bons$tonsofenchantsCoo49Dirty(true);
		if (!announcedRemoval) {
			announcedRemoval = true;
			LOGGER.info("Bons and Furious: tonsofenchants_absent_modifier_removal_skip applies (Tons Of Enchants no longer reports an attribute changed when it removes a modifier the player does not have)");
		}
		return true;
	}

	/** Replacement for Tons Of Enchants' attribute helper: one attribute lookup, value 0 when
	 * the entity lacks the attribute. */
	public static PU.OptionalPair<AttributeInstance, Double> currentAttribute(LivingEntity entity, Attribute attribute) {
		// Exactly one lookup per call. A missing attribute yields the pair (null, 0.0) rather than
		// an absent pair.
		AttributeInstance instance = entity.m_21051_(attribute);
		if (!announcedLookup) {
			announcedLookup = true;
			LOGGER.info("Bons and Furious: tonsofenchants_attribute_lookup_once applies (Tons Of Enchants' attribute helper looks the attribute up once)");
		}
		return new PU.OptionalPair<>(instance, instance == null ? 0D : instance.m_22135_());
	}

	/** {@code true} when Frostbite's entity scan should run, i.e. not on the client side. */
	public static boolean frostbiteScan(LivingEntity entity) {
		// When disabled, or with no entity, the scan runs as stock.
		if (!frostbiteServerOnly || entity == null) return true;
		Level level = entity.m_9236_();
		// The scan is skipped only for a non-null level whose f_46443_ is set. A null level still
		// scans.
		if (level == null || !level.f_46443_) return true;
		if (!announcedFrostbite) {
			announcedFrostbite = true;
			LOGGER.info("Bons and Furious: tonsofenchants_frostbite_server_only applies (the Frostbite entity scan runs on the server only)");
		}
		return false;
	}

	/** {@code true} when the player tick handler should be skipped, i.e. on the
	 * {@code START} phase. */
	public static boolean skipStartPhase(TickEvent.PlayerTickEvent event) {
		// Only START is skipped. END, a null event and a disabled gate all run the handler.
		if (!tickEndOnly || event == null || event.phase != TickEvent.Phase.START) return false;
		if (!announcedTick) {
			announcedTick = true;
			LOGGER.info("Bons and Furious: tonsofenchants_player_tick_end_only applies (Tons Of Enchants' player tick enchantments run once per tick, at its end)");
		}
		return true;
	}
}
