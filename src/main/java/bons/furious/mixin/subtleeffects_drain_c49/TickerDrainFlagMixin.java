/*
 * Adds a one-shot boolean flag to every Subtle Effects ticker: queue sets it, take reads and
 * clears it in a single step, and clear drops it without reading.
 */
package bons.furious.mixin.subtleeffects_drain_c49;

import bons.furious.patch.subtleeffects_drain_c49.SeTickerFlag;

import einstein.subtle_effects.ticking.tickers.Ticker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every Subtle Effects ticker the drain's queued flag. */
@Mixin(value = Ticker.class, remap = false)
public abstract class TickerDrainFlagMixin implements SeTickerFlag {
    @Unique
    private boolean bons$seDrainC49Queued;

    @Override
    public boolean bons$seDrainC49Take() {
        // Take returns true at most once per queue call, so a second take with no queue in between
        // returns false.
        if (!bons$seDrainC49Queued) return false;
        bons$seDrainC49Queued = false;
        return true;
    }

    @Override
    public void bons$seDrainC49Queue() {
        bons$seDrainC49Queued = true;
    }

    @Override
    public void bons$seDrainC49Clear() {
        bons$seDrainC49Queued = false;
    }
}
