/*
 * Guards the PU.doForEachEntity call inside Frostbite.doWhenFrostbit, so the call happens only
 * when ToeLean.frostbiteScan returns true for the ticking entity.
 */
package bons.furious.mixin.tonsofenchants_coo49;

import bons.furious.patch.tonsofenchants_coo49.ToeLean;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The nested class is named by string with a dot separator, as written here.
 */
@Mixin(targets = "com.deltajay.tonsofenchants.enchantments.Enchantments.Frostbite", remap = false)
public abstract class ToeFrostbiteClientMixin {
    // ToeLean decides whether doWhenFrostbit runs its nearby-entity scan.
    @WrapWithCondition(
            method = "doWhenFrostbit(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/deltajay/tonsofenchants/util/PU;doForEachEntity("
                            + "Lnet/minecraft/world/entity/LivingEntity;IILjava/util/function/Consumer;)V"),
            require = 1,
            allow = 1
    )
    private static boolean bons$tonsofenchantsCoo49FrostbiteScan(LivingEntity entity, int volume, int tickRate,
                                                                  Consumer<Entity> consumer) {
        // Of the wrapped call's arguments, only entity is passed on. A false result drops the
        // whole call, so the consumer runs for no entity on that tick.
        return ToeLean.frostbiteScan(entity);
    }
}
