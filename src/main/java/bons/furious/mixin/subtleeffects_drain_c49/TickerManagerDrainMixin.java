package bons.furious.mixin.subtleeffects_drain_c49;

import bons.furious.patch.subtleeffects_drain_c49.TickerDrain;

import einstein.subtle_effects.ticking.tickers.Ticker;
import einstein.subtle_effects.ticking.tickers.TickerManager;

import java.util.List;
import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * The removal pass is replaced only when the drain runs and reports success. In every other case
 * tick() keeps its own Consumer.
 */
@Mixin(value = TickerManager.class, remap = false)
public abstract class TickerManagerDrainMixin {

	/**
	 * Passed to the drain with the queue, so the drain can work on both lists.
	 */
	@Shadow
	@Final
	private static List<Ticker> TICKERS;

	@Shadow
	@Final
	private static List<Ticker> REMOVE_QUEUE;

	// Swap the removal pass (second forEach in tick()) once the remove queue holds at
	// least 32 entries. Below that, or when the drain declines, the original Consumer runs.
	@ModifyArg(
			method = "tick()V",
			at = @At(value = "INVOKE", target = "Ljava/util/List;forEach(Ljava/util/function/Consumer;)V", ordinal = 1),
			require = 1,
			allow = 1
	)
	private static Consumer<? super Ticker> bons$seDrainC49Remove(Consumer<? super Ticker> original) {
		if (!TickerDrain.enabled || REMOVE_QUEUE.size() < TickerDrain.MIN_BATCH) {
			return original;
		}
		// A false return from drain keeps the original removal Consumer for this pass.
		return TickerDrain.drain(TICKERS, REMOVE_QUEUE) ? TickerDrain.DONE : original;
	}
}
