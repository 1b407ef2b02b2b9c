/*
 * Swaps two calls in the chicken swell render handler. The first getPersistentData call now
 * returns PersistentPeek.swell for the entity, and the first CompoundTag key check, the one taking
 * a String and returning a boolean, goes to PersistentPeek.has instead.
 */
package bons.furious.mixin.persistentpeek_coo49;

import bons.furious.patch.persistentpeek_coo49.PersistentPeek;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "mob_grinding_utils.events.RenderChickenSwell", remap = false)
public abstract class PpChickenSwellMixin {

    /**
     * A Redirect replaces the call, so getPersistentData itself does not run at this site; require
     * and allow of 1 need exactly one match.
     */
    @Redirect(
        method = "renderChickenSwell(Lnet/minecraftforge/client/event/RenderLivingEvent$Post;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;getPersistentData()Lnet/minecraft/nbt/CompoundTag;", ordinal = 0),
        require = 1,
        allow = 1)
    private CompoundTag bons$persistentpeekCoo49SwellPeek(LivingEntity entity) {
        return PersistentPeek.swell(entity);
    }

    @Redirect(
        method = "renderChickenSwell(Lnet/minecraftforge/client/event/RenderLivingEvent$Post;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128441_(Ljava/lang/String;)Z", ordinal = 0),
        require = 1,
        allow = 1)
    private boolean bons$persistentpeekCoo49SwellHas(CompoundTag data, String key) {
        return PersistentPeek.has(data, key);
    }
}
