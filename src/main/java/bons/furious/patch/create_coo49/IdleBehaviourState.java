package bons.furious.patch.create_coo49;

/** What a Create block entity behaviour carries once patched: whether its class is idle on tick. */
public interface IdleBehaviourState {
    /** True when the behaviour's class declares neither tick nor lazyTick of its own. */
    boolean bons$idleBehaviour();
}
