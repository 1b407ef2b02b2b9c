/*
 * Decides whether Curios' render layer can skip an entity. skip returns true, and logs once, only
 * when this switch, CuriosInventoryLookup's switch and its READY flag are all on and the entity
 * has neither a kept inventory nor a Curios inventory.
 */
package bons.furious.patch.curios_presence;

import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Lets Curios' render layer skip entities that have no Curios inventory and
 * none kept for them.
 */
public final class CuriosRenderSkip {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** On by default; {@code =false} turns the skip off. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
		"bons_and_furious.curiosRenderLayerEmptySkip", "true"));

	private static volatile boolean announced;

	private CuriosRenderSkip() {
	}

	/** True when the entity has neither a kept inventory nor a Curios inventory. */
	public static boolean skip(LivingEntity entity) {
		// Any switch off, or a null entity, means the layer draws as usual.
		if (!enabled || entity == null || !CuriosInventoryLookup.enabled || !CuriosInventoryLookup.READY) {
			return false;
		}

		// The kept-inventory check runs first; either source being present means the layer is not
		// skipped.
		if (CuriosInventoryLookup.keptInventory(entity)
			|| CuriosApi.getCuriosInventory(entity).isPresent()) {
			return false;
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: curios_render_layer_empty_skip applies (Curios' render layer skips entities without curio slots)");
		}

		return true;
	}
}
