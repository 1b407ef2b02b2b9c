/*
 * Once the server level's save method has returned, advances every visibility epoch that the
 * level's entity manager holds, through SpawnGate.bumpAll.
 */
package bons.furious.mixin.spawn_gate;

import bons.furious.patch.spawn_gate.SpawnGate;
import bons.furious.patch.spawn_gate.VisibilityEpochs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerLevel.class, remap = false)
public abstract class ServerLevelSaveEpochsMixin {
    // save() (m_8643_): advance every visibility epoch once the save has returned.
    @Inject(method = "m_8643_", at = @At("RETURN"))
    private void bons$bumpAllAfterSave(final ProgressListener progress, final boolean flush,
                                       final boolean skipSave, final CallbackInfo ci) {
        // The manager is read through the accessor interface cast onto this level. If it is not a
        // VisibilityEpochs, and null also fails instanceof, nothing is bumped. RETURN does not
        // fire when save throws.
        if (((ServerLevelEntityManagerAccessor) this).bons$entityManager() instanceof VisibilityEpochs epochs) {
            SpawnGate.bumpAll(epochs.bons$visEpochs());
        }
    }
}
