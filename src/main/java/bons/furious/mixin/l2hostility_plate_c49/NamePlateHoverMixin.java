/*
 * Redirects the single rayTraceEntity call inside L2Hostility's renderNamePlate to
 * NamePlateSight.trace, keeping the player, distance and pick filter of the original call.
 */
package bons.furious.mixin.l2hostility_plate_c49;

import bons.furious.patch.l2hostility_plate_c49.NamePlateSight;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.client.event.RenderNameTagEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Replaces the nameplate hover ray trace with NamePlateSight's trace, which
// also receives the entity whose nameplate is being rendered.
@Mixin(targets = "dev.xkmc.l2hostility.events.ClientEvents", remap = false)
public abstract class NamePlateHoverMixin {

    /**
     * A redirect handler may take the target method's own arguments after those of the redirected
     * call; the RenderNameTagEvent is captured that way, which is how the event's entity reaches
     * the trace.
     */
    @Redirect(method = "renderNamePlate(Lnet/minecraftforge/client/event/RenderNameTagEvent;)V", at = @At(value = "INVOKE", target = "Ldev/xkmc/l2library/util/raytrace/RayTraceUtil;rayTraceEntity(Lnet/minecraft/world/entity/player/Player;DLjava/util/function/Predicate;)Lnet/minecraft/world/phys/EntityHitResult;"), require = 1, allow = 1)
    private static EntityHitResult bons$l2hostility_plate_c49Sight(Player player, double distance, Predicate<Entity> pickFilter, RenderNameTagEvent event) {
        // The returned hit replaces the original ray trace result for the rest of renderNamePlate.
        return NamePlateSight.trace(player, distance, pickFilter, event.getEntity());
    }
}
