package bons.furious.mixin.create_coo49;

import bons.furious.patch.create_coo49.IdleBehaviourState;
import bons.furious.patch.create_coo49.IdleBehaviours;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * The idle flag is read off the runtime class of each concrete {@link BlockEntityBehaviour} and remembered, with 0 meaning
 * not yet classified.
 */
@Mixin(value = BlockEntityBehaviour.class, remap = false)
public abstract class BehaviourIdleStateMixin implements IdleBehaviourState {

    /**
     * Per-instance cache, so classify runs once per behaviour object rather than once per class.
     */
    @Unique
    private byte bons$idleClass;

    @Override
    public boolean bons$idleBehaviour() {
        byte c = bons$idleClass;
        if (c == 0) {
            bons$idleClass = c = IdleBehaviours.classify(getClass());
        }
        // Only 1 means idle. A classify result of 0 is not remembered and is asked again on the
        // next call.
        return c == 1;
    }

}
