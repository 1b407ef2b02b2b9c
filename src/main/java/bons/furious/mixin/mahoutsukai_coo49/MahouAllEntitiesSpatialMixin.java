/*
 * Applies the same rerouting to the spatial disorientation renderer: its getAllEntities(level)
 * call is handed, with the original operation, to MahouEntitySets.allEntities. Both render paths
 * therefore share one entry point, so any reuse allEntities does of a set applies to both.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouEntitySets;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.HashSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/*
 * RenderSpatialDisorientationMahoujinEntity.spatialRender(Entity, PoseStack,
 * float): its ClientProxy.getAllEntities(level) call goes through the same
 * MahouEntitySets path as RenderUtils.
 */
@Mixin(targets = "stepsword.mahoutsukai.render.entity.RenderSpatialDisorientationMahoujinEntity", remap = false)
public abstract class MahouAllEntitiesSpatialMixin {

    /**
     * The descriptor must match spatialRender exactly; with require=1 and allow=1, a missing or
     * duplicated call site stops the mixin from applying.
     */
    @WrapOperation(
        method = "spatialRender(Lnet/minecraft/world/entity/Entity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
        at = @At(value = "INVOKE",
                 target = "Lstepsword/mahoutsukai/proxy/ClientProxy;getAllEntities(Lnet/minecraft/client/multiplayer/ClientLevel;)Ljava/util/HashSet;"),
        require = 1, allow = 1)
    private static HashSet<Entity> bons$mahoutsukaiCoo49AllEntitiesSpatial(ClientLevel level, Operation<HashSet<Entity>> original) {
        // The returned set replaces the stock result within spatialRender.
        return MahouEntitySets.allEntities(level, original);
    }
}
