/*
 * Adds a per-player Deque of Runnables and exposes it through RestoreQueues.Holder, so code that
 * casts a Player to Holder can read or replace the queue.
 */
package bons.furious.mixin.cosmeticarmor_coo49;

import bons.furious.patch.cosmeticarmor_coo49.RestoreQueues;

import java.util.Deque;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** A restore queue slot on the player, empty until something sets it. */
@Mixin(value = Player.class, remap = false)
public abstract class PlayerRestoreQueueMixin implements RestoreQueues.Holder {

    /**
     * Starts null; the getter returns null until the setter is called, and no deque is created
     * here.
     */
    @Unique
    private Deque<Runnable> bons$cosmeticarmor_coo49Deque;

    @Override
    public Deque<Runnable> bons$cosmeticarmor_coo49Queue() {
        return bons$cosmeticarmor_coo49Deque;
    }

    @Override
    public void bons$cosmeticarmor_coo49SetQueue(Deque<Runnable> deque) {
        bons$cosmeticarmor_coo49Deque = deque;
    }

}
