/*
 * Calls Goals.merge on each listed sharks-mod entity once its m_8099_ method finishes.
 */
package bons.furious.mixin.benssharks;

import bons.furious.patch.benssharks.Goals;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Targets are given as class-name strings, so the same TAIL injection lands in every listed entity
 * class and no other. An entity missing from this list never reaches Goals.merge. Because the
 * classes are named rather than imported, this mixin class has no compile-time reference to them.
 */
@Mixin(targets = {
    "net.mcreator.sharks.entity.AngelsharkEntity",
    "net.mcreator.sharks.entity.AxodileEntity",
    "net.mcreator.sharks.entity.BarracudaEntity",
    "net.mcreator.sharks.entity.BaskingSharkEntity",
    "net.mcreator.sharks.entity.BlacktipReefSharkEntity",
    "net.mcreator.sharks.entity.BlueSharkEntity",
    "net.mcreator.sharks.entity.BonnetheadSharkEntity",
    "net.mcreator.sharks.entity.BullSharkEntity",
    "net.mcreator.sharks.entity.CookiecutterSharkEntity",
    "net.mcreator.sharks.entity.GoblinSharkEntity",
    "net.mcreator.sharks.entity.GreaterAxodileEntity",
    "net.mcreator.sharks.entity.GreenlandSharkEntity",
    "net.mcreator.sharks.entity.KrillEntity",
    "net.mcreator.sharks.entity.LandSharkEntity",
    "net.mcreator.sharks.entity.LemonSharkEntity",
    "net.mcreator.sharks.entity.LeopardSharkEntity",
    "net.mcreator.sharks.entity.MakoSharkEntity",
    "net.mcreator.sharks.entity.MegalodonEntity",
    "net.mcreator.sharks.entity.MegamouthSharkEntity",
    "net.mcreator.sharks.entity.NurseSharkEntity",
    "net.mcreator.sharks.entity.PilotFishEntity",
    "net.mcreator.sharks.entity.RemoraEntity",
    "net.mcreator.sharks.entity.SardineEntity",
    "net.mcreator.sharks.entity.SawsharkEntity",
    "net.mcreator.sharks.entity.SeaLionEntity",
    "net.mcreator.sharks.entity.SharkMinionEntity",
    "net.mcreator.sharks.entity.ShoalEntity",
    "net.mcreator.sharks.entity.ShrakEntity",
    "net.mcreator.sharks.entity.ThalassogerEntity",
    "net.mcreator.sharks.entity.ThresherSharkEntity",
    "net.mcreator.sharks.entity.TigerSharkEntity",
    "net.mcreator.sharks.entity.WhaleSharkEntity",
    "net.mcreator.sharks.entity.WhitetipSharkEntity"
}, remap = false)
public abstract class GoalMergeMixin {

    // At TAIL, merge sees whatever the entity's own m_8099_ body has already set up. A TAIL
    // injector runs before every return the method makes.
    @Inject(method = "m_8099_()V", at = @At("TAIL"), remap = false)
    private void bons$sharksMergeTargets(CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not declared as a
        // Mob. At run time, this is the target entity.
        Goals.merge((Mob) (Object) this);
    }
}
