/*
 * Answers multiface face checks with a plain loop over the given directions. The loop asks
 * MultifaceBlock.m_153900_ for each direction and returns on the first result that matches the
 * wanted flag. The only state is the enabled switch and a one-time log marker.
 */
package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Shared guts for {@code vanilla_multiface_face_loop}: multiface face checks run as a plain loop over the directions instead of
 * building a stream per call.
 */
public final class FaceLoops {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * {@code -Dbons_and_furious.multifaceFaceLoop=false} turns the whole patch off. On by default.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.multifaceFaceLoop", "true"));

	private static volatile boolean announced;

	private FaceLoops() {
	}

	/** "Is any of these directions face-set ({@code true}) or face-clear ({@code false})?". Logs once, when the patch first applies. */
	public static boolean any(final BlockState state, final Direction[] directions, final boolean srcFaceSet) {
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: vanilla_multiface_face_loop applies (multiface face checks without a stream per call)");
		}

		// The loop stops at the first direction whose result equals srcFaceSet, and an empty array
		// gives false. For example, srcFaceSet false with a face set on every given direction also
		// gives false.
		for (final Direction dir : directions) {
			if (MultifaceBlock.m_153900_(state, dir) == srcFaceSet) {
				return true;
			}
		}

		return false;
	}
}
