/*
 * Adds one untyped memo slot to every LivingEntity, exposed through StealthMemo.Holder; it reads
 * null until a value is set, and what it holds is up to StealthMemo.
 */
package bons.furious.mixin.opposing_force_coo49;

import bons.furious.patch.opposing_force_coo49.StealthMemo;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class LivingEntityStealthMemoMixin implements StealthMemo.Holder {

    @Unique
    private Object bons$opposingForceCoo49MemoField;

    @Override
    public Object bons$opposingForceCoo49Memo() {
        return bons$opposingForceCoo49MemoField;
    }

    @Override
    public void bons$opposingForceCoo49SetMemo(Object memo) {
        bons$opposingForceCoo49MemoField = memo;
    }
}
