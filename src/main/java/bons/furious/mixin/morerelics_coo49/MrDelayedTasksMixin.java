/*
 * Hooks More Relics' DelayedTaskManager in two places. The first List.iterator call in
 * onServerEvent is wrapped so that MrTasks.passIterator supplies the iterator for the server-tick
 * task pass. MrTasks.install runs once the manager's static initializer finishes. The wrapper
 * hands over the original operation, so MrTasks can still use the list's own iterator.
 */
package bons.furious.mixin.morerelics_coo49;

import bons.furious.patch.morerelics_coo49.MrTasks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Iterator;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes More Relics' delayed task pass through MrTasks.
 */
@Mixin(targets = "com.blorb.morerelics.helper.DelayedTaskManager", remap = false)
public abstract class MrDelayedTasksMixin {

	/**
	 * ordinal 0 selects only the first iterator call in the method, and require and allow of 1 pin
	 * it to exactly one match.
	 */
	@WrapOperation(method = "onServerEvent(Lnet/minecraftforge/event/TickEvent$ServerTickEvent;)V",
				   at = @At(value = "INVOKE", target = "Ljava/util/List;iterator()Ljava/util/Iterator;", ordinal = 0, remap = false),
				   require = 1, allow = 1, remap = false)
	private static Iterator bons$morerelicsCoo49TaskPass(List tasks, Operation<Iterator> op) {
		return MrTasks.passIterator(tasks, op);
	}

	/**
	 * Injecting at RETURN of the static initializer runs install after the class's static fields
	 * are set, once per class load.
	 */
	@Inject(method = "<clinit>", at = @At("RETURN"), remap = false,
			require = 1, allow = 1)
	private static void bons$morerelicsCoo49InstallStop(CallbackInfo ci) {
		MrTasks.install();
	}

}
