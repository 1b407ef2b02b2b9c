package bons.furious.patch.geckolib_lean;

/**
 * The processor duck of geckolib_distant_pose_hold: how many times the processor's active model was
 * set, so a held pose can tell whether the model changed since it was captured.
 */
public interface PoseHoldEpoch {
    int bons$poseEpoch();
}
