/*
 * Wraps both sendMSGToAll calls in the boss's m_8119_ method and passes each message, the boss
 * itself and the original send to BossMusicTrackers.send.
 */
package bons.furious.mixin.legendarymonsters_c49;

import bons.furious.patch.legendarymonsters_c49.BossMusicTrackers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Hands the boss's music packets to BossMusicTrackers, together with the
// boss entity, instead of sending them to all players.
@Mixin(targets = "net.miauczel.legendary_monsters.entity.AnimatedMonster.OriginClasses.IAnimatedBoss", remap = false)
public abstract class BossMusicTrackersMixin {

    /**
     * require and allow of 2 demand exactly two matching calls in the method, so both messages are
     * covered.
     */
    @WrapOperation(method = "m_8119_()V", at = @At(value = "INVOKE", target = "Lnet/miauczel/legendary_monsters/LegendaryMonsters;sendMSGToAll(Ljava/lang/Object;)V", remap = false), require = 2, allow = 2, remap = false)
    private void bons$musicToTrackers(Object message, Operation<Void> original) {
        // The double cast is needed because the mixin class is not an Entity at compile time; at
        // runtime this is the boss instance the mixin is applied to.
        BossMusicTrackers.send((Entity) (Object) this, message, original);
    }
}
