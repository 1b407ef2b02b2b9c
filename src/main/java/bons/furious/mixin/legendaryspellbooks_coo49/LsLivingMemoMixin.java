/*
 * Adds one untyped memo field to every LivingEntity and implements LsAnnihilationHolder's getter
 * and setter for it, so code holding the entity can store and read back a single object.
 */
package bons.furious.mixin.legendaryspellbooks_coo49;

import bons.furious.patch.legendaryspellbooks_coo49.LsAnnihilationHolder;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// Per-entity memo slot on LivingEntity; it lives and dies with the entity.
@Mixin(value = LivingEntity.class, remap = false)
public abstract class LsLivingMemoMixin implements LsAnnihilationHolder {

    /**
     * Starts null on each entity and is written only by the setter below; being per instance, it
     * is never shared between entities.
     */
    @Unique
    private Object bons$legendaryspellbooksCoo49Memo;

    @Override
    public Object bons$legendaryspellbooksCoo49Memo() {
        return this.bons$legendaryspellbooksCoo49Memo;
    }

    /**
     * Overwrites any earlier memo; passing null clears it.
     */
    @Override
    public void bons$legendaryspellbooksCoo49Memo(Object memo) {
        this.bons$legendaryspellbooksCoo49Memo = memo;
    }
}
