package bons.furious.patch.arsnouveau_mop49;

import com.hollingsworth.arsnouveau.common.light.LightManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ars Nouveau's dynamic light, computed directly from the block light without a callback object.
 */
public final class DynamicLightHook {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	static {
		// Logged once, when the class is first initialized.
		LOGGER.info("Bons and Furious: arsnouveau_dynamic_light_hook_lean: Ars Nouveau's dynamic light reads the block light without a callback object");
	}

	private DynamicLightHook() {
	}

	/**
	 * Returns the light value with dynamic light added, unless dynamic light is off or the block
	 * at the position is a solid render block.
	 */
	public static int light(int blockLight, BlockAndTintGetter reader, BlockPos pos) {
		// With dynamic light off, the block light is passed through and the state lookup is
		// skipped.
		if (!LightManager.shouldUpdateDynamicLight()) {
			return blockLight;
		}
		// When the state test at pos holds, the light comes back unchanged. Otherwise LightManager
		// adds the dynamic light to it.
		return reader.m_8055_(pos).m_60804_(reader, pos)
				? blockLight
				: LightManager.getLightmapWithDynamicLight(pos, blockLight);
	}
}
