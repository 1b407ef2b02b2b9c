package bons.furious.mixin.flywheel_workers;

import bons.furious.patch.flywheel_workers.FlywheelParking;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.engine_room.flywheel.impl.task.ParallelTaskExecutor;
import dev.engine_room.flywheel.impl.task.ThreadGroupNotifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Replaces the notifier await in the worker's {@code spinThenWait} with the parking path of
 * {@link FlywheelParking}.
 */
@Mixin(targets = "dev.engine_room.flywheel.impl.task.ParallelTaskExecutor$WorkerThread", remap = false)
public abstract class WorkerThreadParkingMixin {

    /**
     * The outer-instance field of the inner WorkerThread class, i.e. the executor this worker
     * belongs to.
     */
    @Shadow
    @Final
    ParallelTaskExecutor this$0;

    /**
     * The {@code slot + 1} this worker parks under, assigned lazily and reused thereafter.
     * {@code 0} = not yet assigned.
     */
    @Unique
    private int bons$slotPlusOne;

    /** {@code ThreadGroupNotifier.awaitNotification} → {@link FlywheelParking#park}. */
    @WrapOperation(
            method = "spinThenWait",
            require = 0,
            at = @At(value = "INVOKE",
                     target = "Ldev/engine_room/flywheel/impl/task/ThreadGroupNotifier;awaitNotification()V"))
    private void bons$park(ThreadGroupNotifier notifier, Operation<Void> original) {
        FlywheelParking.Host host = (FlywheelParking.Host) this$0;
        // Stored offset by one so the field's default of 0 means unassigned. In that case slot is
        // -1.
        int slot = bons$slotPlusOne - 1;
        // A slot is taken only while parking is enabled; otherwise -1 reaches park. Once assigned,
        // the slot is kept even if parking is later disabled.
        if (slot < 0 && FlywheelParking.enabled) {
            slot = host.bons$idle().assignSlot();
            bons$slotPlusOne = slot + 1;
        }
        FlywheelParking.park(host, slot, notifier, original);
    }
}
