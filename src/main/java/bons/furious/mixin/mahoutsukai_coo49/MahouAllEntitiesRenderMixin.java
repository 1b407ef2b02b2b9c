/*
 * Sends the ClientProxy.getAllEntities call in RenderUtils.entityRenders through
 * MahouEntitySets.allEntities. Alongside the level, it passes the wrapped operation. The stock
 * lookup therefore runs only if allEntities calls that operation.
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
 * RenderUtils.entityRenders(Entity, PoseStack, float) calls
 * ClientProxy.getAllEntities(level); that call is routed through MahouEntitySets.
 */
@Mixin(targets = "stepsword.mahoutsukai.render.RenderUtils", remap = false)
public abstract class MahouAllEntitiesRenderMixin {

    /**
     * require=1 and allow=1 make the mixin fail to apply unless exactly one such call exists in
     * entityRenders.
     */
    @WrapOperation(
        method = "entityRenders(Lnet/minecraft/world/entity/Entity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
        at = @At(value = "INVOKE",
                 target = "Lstepsword/mahoutsukai/proxy/ClientProxy;getAllEntities(Lnet/minecraft/client/multiplayer/ClientLevel;)Ljava/util/HashSet;"),
        require = 1, allow = 1)
    private static HashSet<Entity> bons$mahoutsukaiCoo49AllEntitiesRender(ClientLevel level, Operation<HashSet<Entity>> original) {
        // Whatever set allEntities returns is what entityRenders gets in place of the stock
        // result.
        return MahouEntitySets.allEntities(level, original);
    }
}
