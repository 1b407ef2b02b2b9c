/*
 * Injects at the head of the sharks mod's animatedItems player-tick handler, returning early to
 * let it run and cancelling it in every other case.
 */
package bons.furious.mixin.benssharks;

import net.mcreator.sharks.item.SpetumItem;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// skips animatedItems unless it is the start phase and the player holds a spetum in either hand
@Mixin(targets = "net.mcreator.sharks.init.ItemAnimationFactory", remap = false)
public abstract class ItemAnimationFactoryMixin {

    @Inject(
        method = "animatedItems(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
        at = @At("HEAD"),
        cancellable = true,
        remap = false)
    private static void bons$sharksOnlySpetum(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
        // Only the event's player is inspected. Its main-hand and off-hand stacks are each checked
        // for a SpetumItem.
        Player player = event.player;
        // Both conditions are needed: an END-phase tick is cancelled even while holding a spetum.
        if (event.phase == TickEvent.Phase.START
                && ((Object) player.m_21205_().m_41720_() instanceof SpetumItem
                    || (Object) player.m_21206_().m_41720_() instanceof SpetumItem))
            return;
        // Reached for every tick that is not a START-phase tick with a spetum in hand, so the
        // handler body is skipped.
        ci.cancel();
    }
}
