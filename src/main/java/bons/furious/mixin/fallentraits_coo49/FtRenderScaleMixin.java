/*
 * Wraps the whole body of SizeTrait.getScale so each call goes to FtScale.scale. That method
 * receives the entity and the original computation and decides what scale to return.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtScale;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "net.kayn.fallen_traits.content.traits.legendary.SizeTrait", remap = false)
public abstract class FtRenderScaleMixin {
    @WrapMethod(method = "getScale(Lnet/minecraft/world/entity/Entity;)F")
    private static float bons$fallentraitsCoo49RenderScale(Entity entity, Operation<Float> original) {
        return FtScale.scale(entity, original);
    }
}
