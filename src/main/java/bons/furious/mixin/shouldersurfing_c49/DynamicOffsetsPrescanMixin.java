/*
 * Hooks shoulder surfing's dynamic camera offset calculation in two stages. At the start of
 * calcDynamicOffsets, CameraSweep.plan is asked for a result from the same camera, entity, level
 * and target position, plus the class's block collision predicate. A non-null plan is returned at
 * once and the rest of the method is skipped. When plan gives null, the original body runs, and
 * each of its object-picker block clips goes through CameraSweep.clip instead of going to the
 * picker directly.
 */
package bons.furious.mixin.shouldersurfing_c49;

import bons.furious.patch.shouldersurfing_c49.CameraSweep;

import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 1) Lets CameraSweep answer calcDynamicOffsets up front; a non-null
 *    plan is returned instead of running the method.
 * 2) Otherwise routes the method's block clips through CameraSweep.
 */
@Mixin(targets = "com.github.exopandora.shouldersurfing.client.event.handler.ComputeTargetCameraOffsetEventHandlerImpl$DynamicOffsets", remap = false)
public abstract class DynamicOffsetsPrescanMixin {

    @Shadow
    private static BlockCollisionPredicate getBlockCollisionPredicate() {
        // Stub body only; the shadow resolves to the target class's own static
        // getBlockCollisionPredicate.
        throw new AssertionError();
    }

    @Inject(method = "calcDynamicOffsets(Lnet/minecraft/client/Camera;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$shouldersurfingC49Prescan(final Camera camera, final Entity entity, final BlockGetter level,
            final Vec3 targetPos, final CallbackInfoReturnable<Vec3> cir) {
        final Vec3 plan = CameraSweep.plan(camera, entity, level, targetPos, getBlockCollisionPredicate());
        // Null means there is no answer up front: the callback is left uncancelled and
        // calcDynamicOffsets continues normally, so its clips still reach the redirect below.
        if (plan != null) {
            cir.setReturnValue(plan);
        }
    }

    @Redirect(method = "calcDynamicOffsets(Lnet/minecraft/client/Camera;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;", at = @At(value = "INVOKE", target = "Lcom/github/exopandora/shouldersurfing/api/client/world/phys/IObjectPicker;clip(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/level/ClipContext;Lcom/github/exopandora/shouldersurfing/api/client/world/phys/BlockCollisionPredicate;)Lnet/minecraft/world/phys/BlockHitResult;"), require = 1, allow = 1)
    private static BlockHitResult bons$shouldersurfingC49Clip(final IObjectPicker picker, final BlockGetter level,
            final ClipContext context, final BlockCollisionPredicate predicate) {
        // The picker, level, clip context and predicate are forwarded as received; whatever
        // CameraSweep.clip returns becomes the hit result the method works with.
        return CameraSweep.clip(picker, level, context, predicate);
    }
}
