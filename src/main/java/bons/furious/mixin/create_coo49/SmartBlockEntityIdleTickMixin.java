package bons.furious.mixin.create_coo49;

import bons.furious.patch.create_coo49.IdleBehaviours;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * For block entities whose class {@link IdleBehaviours} accepts, the behaviour walk in {@code tick} is replaced by a walk
 * that ticks each behaviour through {@link IdleBehaviours#GATED_TICK}.
 */
@Mixin(value = SmartBlockEntity.class, remap = false)
public abstract class SmartBlockEntityIdleTickMixin {

    /** Cached classification of this entity's class; 0 means not yet classified. */
    @Unique
    private byte bons$walkClass;

    @WrapOperation(method = "tick", require = 1, allow = 1, at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/blockEntity/SmartBlockEntity;forEachBehaviour(Ljava/util/function/Consumer;)V"))
    private void bons$skipIdleBehaviourTicks(SmartBlockEntity self, Consumer<BlockEntityBehaviour> action,
            Operation<Void> original) {
        // With the switch off, the original walk runs with the original consumer.
        if (!IdleBehaviours.enabled) {
            original.call(self, action);
            return;
        }
        byte c = bons$walkClass;
        if (c == 0) {
            // Keyed on the runtime class, so subclasses are judged on their own; the result is
            // cached per instance.
            bons$walkClass = c = IdleBehaviours.classifyEntity(self.getClass());
        }
        if (c == 1) {
            // The original action consumer is not used here. Every behaviour from getAllBehaviours
            // goes through GATED_TICK instead.
            self.getAllBehaviours().forEach(IdleBehaviours.GATED_TICK);
        } else {
            // Any other classification keeps the original walk.
            original.call(self, action);
        }
    }

}
