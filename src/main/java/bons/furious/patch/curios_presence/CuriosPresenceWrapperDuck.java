/*
 * Exposes the wrapper's slot map and wearer. CuriosPresence reads only the map, and readOnly
 * refuses a null one.
 */
package bons.furious.patch.curios_presence;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * The Curios inventory wrapper's side of {@link CuriosPresence}: its slot map
 * and its wearer.
 */
public interface CuriosPresenceWrapperDuck {

	Map<String, ICurioStacksHandler> bons$presenceCurios();

	LivingEntity bons$presenceWearer();
}
