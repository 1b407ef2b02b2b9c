/*
 * Wraps the SimpleChannel.send call inside WorldVariables.syncData. The send is skipped when
 * CosmosStart.nobodyThere returns true for the level given to syncData; otherwise the packet goes
 * out with the original channel, target and message.
 */
package bons.furious.mixin.cosmichorizons_start;

import bons.furious.patch.cosmichorizons_start.CosmosStart;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.lointain.cosmos.network.CosmosModVariables;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * syncData's packet is not sent when {@link CosmosStart} reports nobody there to receive it.
 */
@Mixin(value = CosmosModVariables.WorldVariables.class, remap = false)
public abstract class WorldVariablesSyncMixin {

    @WrapOperation(method = "syncData",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraftforge/network/simple/SimpleChannel;send(Lnet/minecraftforge/network/PacketDistributor$PacketTarget;Ljava/lang/Object;)V"),
            require = 1, allow = 1)
    private void bons$nobodyThere(SimpleChannel instance, PacketDistributor.PacketTarget target, Object message,
            Operation<Void> send, @Local(argsOnly = true) LevelAccessor world) {
        if (CosmosStart.nobodyThere(world)) {
            // Returning without calling send drops only this packet; the rest of syncData still
            // runs.
            return;
        }
        send.call(instance, target, message);
    }

}
