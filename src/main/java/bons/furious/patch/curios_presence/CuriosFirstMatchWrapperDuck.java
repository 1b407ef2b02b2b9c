package bons.furious.patch.curios_presence;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Read access to the slot map and wearer of a {@code CurioInventoryWrapper}, separate from
 * {@link CuriosPresenceWrapperDuck}.
 */
public interface CuriosFirstMatchWrapperDuck {

	/** the wrapper's slot map */
	Map<String, ICurioStacksHandler> bons$firstMatchCurios();

	/** the wrapper's wearer */
	LivingEntity bons$firstMatchWearer();

}
