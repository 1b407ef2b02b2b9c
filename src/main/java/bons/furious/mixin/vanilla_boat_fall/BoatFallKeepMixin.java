/*
 * Wraps two kinds of calls inside one Boat method. The no-argument call on the boat itself runs
 * only when BoatFall.keep() is false. Calls that turn an ItemLike into an ItemEntity are
 * suppressed whenever BoatFall.enabled is set. Because the two use different checks, drops can be
 * suppressed while the first call still runs.
 */
package bons.furious.mixin.vanilla_boat_fall;

import bons.furious.patch.vanilla_boat_fall.BoatFall;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Boat.class, remap = false)
public abstract class BoatFallKeepMixin {

    @WrapOperation(
            method = "m_7840_",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/vehicle/Boat;m_6074_()V"
            ),
            allow = 1
    )
    private void bons$keepBoat(final Boat boat, final Operation<Void> original) {
        if (!BoatFall.keep()) {
            original.call(boat);
        }
    }

    /**
     * allow = 2 fails loading above two matches. When suppressed, the caller receives null in
     * place of an ItemEntity, so no item is spawned.
     */
    @WrapOperation(
            method = "m_7840_",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/vehicle/Boat;m_19998_(Lnet/minecraft/world/level/ItemLike;)Lnet/minecraft/world/entity/item/ItemEntity;"
            ),
            allow = 2
    )
    private ItemEntity bons$noBreakDrops(final Boat boat, final ItemLike item, final Operation<ItemEntity> original) {
        return BoatFall.enabled ? null : original.call(boat, item);
    }

}
