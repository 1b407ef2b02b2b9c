/*
 * Skips BenssharksMod's server tick handler on any tick where its static workQueue is empty, so
 * the handler body only runs when queued entries exist.
 */
package bons.furious.mixin.benssharks;

import java.util.AbstractMap;
import java.util.Collection;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.sharks.BenssharksMod", remap = false)
public abstract class BenssharksModTickMixin {

    /**
     * Shadowed queue of Runnable and Integer pairs, read here only for emptiness.
     */
    @Shadow(remap = false) @Final
    private static Collection<AbstractMap.SimpleEntry<Runnable, Integer>> workQueue;

    @Inject(
        method = "tick(Lnet/minecraftforge/event/TickEvent$ServerTickEvent;)V",
        at = @At("HEAD"),
        cancellable = true,
        remap = false)
    private void bons$sharksIdleQueue(TickEvent.ServerTickEvent event, CallbackInfo ci) {
        // Cancelling at HEAD returns before any of tick's body runs.
        if (workQueue.isEmpty()) ci.cancel();
    }
}
