/*
 * Holds back a purge of a living entity until a fixed point in its tick. A mark sets a pending
 * flag on that entity, and the hook injected into m_21217_ later calls AapEffects.purgeNow once
 * and clears the flag.
 */
package bons.furious.mixin.adamsarsplus_coo49;

import bons.furious.patch.adamsarsplus_coo49.AapEffects;
import bons.furious.patch.adamsarsplus_coo49.AapPurgeTarget;

import net.minecraft.world.entity.LivingEntity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs a purge marked on this entity at the first read of {@code f_20948_}
 * inside {@code m_21217_}, after the effect loop.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class AapPurgeTailMixin implements AapPurgeTarget
{
    /**
     * Set by each mark and cleared before the purge, so several marks between two runs of the hook
     * give only one purge.
     */
    @Unique private boolean bons$adamsarsplusPurgePending;

    @Override
    public void bons$adamsarsplusMarkPurge() { bons$adamsarsplusPurgePending = true; }

    @Inject(method = "m_21217_()V", at = @At(value = "FIELD",
            target = "Lnet/minecraft/world/entity/LivingEntity;f_20948_:Z",
            opcode = Opcodes.GETFIELD, ordinal = 0))
    private void bons$adamsarsplusPurgeAfterEffectLoop(CallbackInfo info)
    {
        if (bons$adamsarsplusPurgePending)
        {
            // The flag is cleared before purgeNow runs, so a mark made during the purge stays set
            // for the next run.
            bons$adamsarsplusPurgePending = false;
            AapEffects.purgeNow((LivingEntity) (Object) this);
        }
    }
}
