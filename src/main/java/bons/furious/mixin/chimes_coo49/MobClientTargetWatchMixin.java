/*
 * Reports two Mob events to ChimesScans: after each m_6710_ call, the mob and the target it was
 * given, and after every Mob constructor, the runtime class when the mob is a phantom.
 */
package bons.furious.mixin.chimes_coo49;

import bons.furious.patch.chimes_coo49.ChimesScans;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Phantom;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The target watch of the Chimes client skip: each setTarget and each phantom built is reported to ChimesScans;
 * ChimesPlugin looks at Mob once this has been applied to it. */
@Mixin(value = Mob.class, remap = false)
public abstract class MobClientTargetWatchMixin {

    /**
     * RETURN injects at every return of the method, so the report comes after the method body has
     * run.
     */
    @Inject(method = "m_6710_(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("RETURN"), remap = false)
    private void bons$chimesTargetSet(LivingEntity target, CallbackInfo ci) {
        ChimesScans.targetSet((Mob) (Object) this, target);
    }

    /**
     * Runs at the end of every Mob constructor, including when a subclass constructor calls super.
     */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void bons$chimesPhantomConstructed(CallbackInfo ci) {
        // getClass gives the runtime subclass, so the concrete phantom type is reported rather
        // than Mob. The check runs before the subclass constructor body has finished.
        if ((Object) this instanceof Phantom) ChimesScans.phantomConstructed(getClass());
    }
}
