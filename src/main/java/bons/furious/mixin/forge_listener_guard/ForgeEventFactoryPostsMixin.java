/*
 * Replaces the IEventBus.post call in ten ForgeEventFactory tick methods with
 * GuardedDispatch.post. These are client, player, server and level ticks, each before and after,
 * plus render tick start and end. Each call carries a Sites constant that names the method. Every
 * handler passes the bus, the event and the original operation through unchanged, so the stock
 * post stays available to the dispatcher. Each injection has require = 0, so a tick method that is
 * missing or lacks the post is skipped instead of failing at load.
 */
package bons.furious.mixin.forge_listener_guard;

import bons.furious.patch.forge_listener_guard.GuardedDispatch;
import bons.furious.patch.forge_listener_guard.Sites;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** The tick posts of ForgeEventFactory go through the guarded dispatcher, each with its site id (Sites). */
@Mixin(targets = "net.minecraftforge.event.ForgeEventFactory", remap = false)
public abstract class ForgeEventFactoryPostsMixin {
    /**
     * Handlers differ only in the target method and the Sites constant. A new tick site needs both
     * its own Sites value and its own handler here, and the two must match.
     */
    @WrapOperation(method = "onPreClientTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPreClientTick(IEventBus bus, Event event, Operation<Boolean> original) {
        // The boolean GuardedDispatch returns replaces post's result for onPreClientTick's code
        // that follows.
        return GuardedDispatch.post(Sites.PRE_CLIENT_TICK, bus, event, original);
    }

    @WrapOperation(method = "onPostClientTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPostClientTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.POST_CLIENT_TICK, bus, event, original);
    }

    /**
     * The player ticks get their own pre and post ids, so the dispatcher can tell them apart from
     * the world-wide client and server ticks.
     */
    @WrapOperation(method = "onPlayerPreTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPlayerPreTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.PLAYER_PRE_TICK, bus, event, original);
    }

    @WrapOperation(method = "onPlayerPostTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPlayerPostTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.PLAYER_POST_TICK, bus, event, original);
    }

    /**
     * Pre and post of the same tick are separate sites, so the dispatcher can tell which half of a
     * tick an event came from.
     */
    @WrapOperation(method = "onPreServerTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPreServerTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.PRE_SERVER_TICK, bus, event, original);
    }

    @WrapOperation(method = "onPostServerTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPostServerTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.POST_SERVER_TICK, bus, event, original);
    }

    @WrapOperation(method = "onPreLevelTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPreLevelTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.PRE_LEVEL_TICK, bus, event, original);
    }

    @WrapOperation(method = "onPostLevelTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onPostLevelTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.POST_LEVEL_TICK, bus, event, original);
    }

    /**
     * All ten handlers are static because the targeted ForgeEventFactory methods are static. A
     * WrapOperation handler must match its target's static-ness.
     */
    @WrapOperation(method = "onRenderTickStart", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onRenderTickStart(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.RENDER_TICK_START, bus, event, original);
    }

    @WrapOperation(method = "onRenderTickEnd", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onRenderTickEnd(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.RENDER_TICK_END, bus, event, original);
    }
}
