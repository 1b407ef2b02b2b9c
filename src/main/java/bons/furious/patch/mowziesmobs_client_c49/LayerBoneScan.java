package bons.furious.patch.mowziesmobs_client_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Mowzie's Mobs Umvuthana Layer Bone Test: the Umvuthana layers leave out the pose work on bones whose name matches none of the bones they draw.
 * Off switch: the property bons_and_furious.mowziesmobsUmvuthanaLayerBoneTest.
 */
public final class LayerBoneScan {
    /** ID in the Pure config file. */
    public static final String KEY = "mowziesmobs_umvuthana_layer_bone_test";
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Property bons_and_furious.mowziesmobsUmvuthanaLayerBoneTest (off switch). Read per call. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsUmvuthanaLayerBoneTest", "true"));

    private static volatile boolean announced;

    private LayerBoneScan() {
    }

    /** Whether the layer skips the bone: true when the patch is on and the bone's name matches neither given name (the second may be null). */
    public static boolean skip(GeoBone bone, String magnetTarget, String laterTailTarget) {
        // When off, the layer does the pose work on every bone.
        if (!enabled) {
            return false;
        }
        String boneName = bone.getName();
        // A bone without a name is never skipped. A null magnetTarget matches nothing, so then
        // only the second name keeps a bone drawn.
        if (boneName == null || boneName.equals(magnetTarget) || (laterTailTarget != null && boneName.equals(laterTailTarget))) {
            return false;
        }
        // Logged on the first bone that is actually skipped.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Umvuthana layers leave out the pose work on bones they do not draw)", KEY);
        }
        return true;
    }
}
