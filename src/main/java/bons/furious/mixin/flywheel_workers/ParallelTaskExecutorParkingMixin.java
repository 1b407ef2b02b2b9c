/*
 * Exposes ParallelTaskExecutor's task queue, running flag and thread count, together with one idle
 * record per executor, through the FlywheelParking.Host interface. It also hands the executor's
 * wake-one site, wake-all site and end of shutdown to FlywheelParking, along with the original
 * calls. The workers' parking path and these wake sites therefore read and change one shared state
 * object per executor.
 */
package bons.furious.mixin.flywheel_workers;

import bons.furious.patch.flywheel_workers.FlywheelParking;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.engine_room.flywheel.impl.task.ParallelTaskExecutor;
import dev.engine_room.flywheel.impl.task.ThreadGroupNotifier;

import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries the parking state on {@link ParallelTaskExecutor} and routes its wake sites through
 * {@link FlywheelParking}.
 */
@Mixin(value = ParallelTaskExecutor.class, remap = false)
public abstract class ParallelTaskExecutorParkingMixin implements FlywheelParking.Host {

    /**
     * The three shadowed fields are the executor's own private state. The accessors below are the
     * only way FlywheelParking reaches them through Host.
     */
    @Shadow
    @Final
    private Deque<Runnable> taskQueue;

    @Shadow
    @Final
    private AtomicBoolean running;

    @Shadow
    @Final
    private int threadCount;

    /**
     * This is created once with the executor and never reassigned, so every worker of one executor
     * and every wake site see the same Idle instance.
     */
    @Unique
    private final FlywheelParking.Idle bons$parking = new FlywheelParking.Idle();

    @Override
    public FlywheelParking.Idle bons$idle() {
        return bons$parking;
    }

    @Override
    public Deque<Runnable> bons$taskQueue() {
        return taskQueue;
    }

    @Override
    public AtomicBoolean bons$running() {
        return running;
    }

    @Override
    public int bons$threadCount() {
        return threadCount;
    }

    /** {@code ThreadGroupNotifier.postNotification} in {@code execute} → {@link FlywheelParking#notifyWorkers}. */
    @WrapOperation(
            method = "execute",
            require = 0,
            at = @At(value = "INVOKE",
                     target = "Ldev/engine_room/flywheel/impl/task/ThreadGroupNotifier;postNotification()V"))
    private void bons$wakeOneWorker(ThreadGroupNotifier notifier, Operation<Void> original) {
        // require = 0 lets the mixin apply even when execute has no postNotification call, in
        // which case this wrapper never runs. The notifier and the original operation are passed
        // so FlywheelParking can still perform the normal wake.
        FlywheelParking.notifyWorkers(this, notifier, original);
    }

    /** {@code Object.notifyAll} in {@code stopWorkers} → {@link FlywheelParking#stopNotify}. */
    @WrapOperation(
            method = "stopWorkers",
            require = 0,
            at = @At(value = "INVOKE", target = "Ljava/lang/Object;notifyAll()V"))
    private void bons$wakeAllWorkers(Object lock, Operation<Void> original) {
        // Receives the object notifyAll was called on, plus the original call, so the stop path
        // can wake parked workers as well as the notifier's waiters.
        FlywheelParking.stopNotify(this, lock, original);
    }

    /** Lets the parking state tear down once the workers have been stopped. */
    @Inject(method = "stopWorkers", require = 0, at = @At("RETURN"))
    private void bons$freeSlots(CallbackInfo ci) {
        // Injected at RETURN, so it runs after the whole stopWorkers body has finished, including
        // the wrapped notifyAll above. It is skipped if stopWorkers throws.
        FlywheelParking.afterStop(this);
    }
}
