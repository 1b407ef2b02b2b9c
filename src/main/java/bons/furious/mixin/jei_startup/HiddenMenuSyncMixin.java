/*
 * For menus flagged through bons$jeiSimulationMenu, cancels the change broadcast m_38946_ when the
 * listener list is empty and no synchronizer is set, and records each skip in a dirty flag and the
 * SKIPPED counter. Adding a listener (m_38893_) or a synchronizer (m_150416_) first replays the
 * broadcast if a skip is pending, and bons$flushing lets that replay through.
 */
package bons.furious.mixin.jei_startup;

import bons.furious.patch.jei_startup.HiddenMenuSync;

import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.ContainerSynchronizer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * JEI's simulation menus skip their change broadcasts while no listener or
 * synchronizer is attached. A skipped broadcast is flushed once before the
 * first listener or synchronizer is added.
 */
@Mixin(value = AbstractContainerMenu.class, remap = false)
public abstract class HiddenMenuSyncMixin implements HiddenMenuSync.Menu {

    @Shadow
    @Final
    private List<ContainerListener> f_38848_;

    @Shadow
    private ContainerSynchronizer f_150397_;

    @Unique
    private boolean bons$jeiSimulation;

    @Unique
    private boolean bons$syncDirty;

    @Unique
    private boolean bons$flushing;

    @Override
    public void bons$jeiSimulationMenu() {
        bons$jeiSimulation = true;
    }

    @Inject(method = "m_38946_", at = @At("HEAD"), cancellable = true)
    private void bons$unobservedSync(final CallbackInfo info) {
        // Any broadcast that actually runs, including a flush, clears the dirty flag, because the
        // pending changes are then sent.
        if (!bons$jeiSimulation || !HiddenMenuSync.enabled || bons$flushing
                || !f_38848_.isEmpty() || f_150397_ != null) {
            bons$syncDirty = false;
            return;
        }
        bons$syncDirty = true;
        HiddenMenuSync.SKIPPED.increment();
        info.cancel();
    }

    @Inject(method = "m_38893_", at = @At("HEAD"))
    private void bons$beforeListener(final ContainerListener listener, final CallbackInfo info) {
        bons$flush();
    }

    @Inject(method = "m_150416_", at = @At("HEAD"))
    private void bons$beforeSynchronizer(final ContainerSynchronizer synchronizer,
            final CallbackInfo info) {
        bons$flush();
    }

    @Unique
    private void bons$flush() {
        if (!bons$syncDirty) {
            return;
        }
        // Set before the call so the head injection does not cancel the replayed broadcast; the
        // finally clears it even if the broadcast throws.
        bons$flushing = true;
        try {
            ((AbstractContainerMenu) (Object) this).m_38946_();
        } finally {
            bons$flushing = false;
        }
    }
}
