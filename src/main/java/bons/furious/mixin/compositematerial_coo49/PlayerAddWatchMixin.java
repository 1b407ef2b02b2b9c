/*
 * Wraps the m_157575_ call inside addEntityWithoutEvent so HealScanGate is told of every entity
 * added there and, for players, of the start and end of that call. The end notice carries whether
 * the call returned normally.
 */
package bons.furious.mixin.compositematerial_coo49;

import bons.furious.patch.compositematerial_coo49.HealScanGate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = PersistentEntitySectionManager.class, remap = false, priority = 500)
public abstract class PlayerAddWatchMixin {
    @Shadow
    abstract void m_157575_(EntityAccess entity);

    /**
     * require and expect 0 let loading continue if the call site is absent; allow 1 rejects a
     * second match.
     */
    @Redirect(
        method = "addEntityWithoutEvent(Lnet/minecraft/world/level/entity/EntityAccess;Z)Z",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/entity/PersistentEntitySectionManager;m_157575_(Lnet/minecraft/world/level/entity/EntityAccess;)V"),
        require = 0, expect = 0, allow = 1
    )
    private void bons$compositematerial_coo49Track(PersistentEntitySectionManager manager, EntityAccess entity) {
        // Runs for every entity, players or not, before the original call.
        HealScanGate.watching();

        if (entity instanceof Player player) {
            HealScanGate.trackingStart();
            // Stays false if m_157575_ throws; finally still reports the end, then the exception
            // propagates.
            boolean completed = false;
            try {
                m_157575_(entity);
                completed = true;
            } finally {
                HealScanGate.trackingEnd(player, completed);
            }
            return;
        }

        // Non-players take the original call with no tracking notices.
        m_157575_(entity);
    }
}
