package bons.furious.mixin.undergarden_coo49;

import bons.furious.patch.undergarden_coo49.UndergardenScans;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.entity.rotspawn.RotspawnMonster;

/**
 * Replaces the tickCount read inside the rotspawn tick with the value from
 * {@link UndergardenScans#staggeredTick}, leaving the entity's real tick counter untouched.
 */
@Mixin(value = RotspawnMonster.class, remap = false)
public abstract class RotspawnRepelStaggerMixin {

    /**
     * Only the value read here is replaced. The f_19797_ field itself is never written.
     */
    @ModifyExpressionValue(method = "m_8107_()V",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                    target = "Lquek/undergarden/entity/rotspawn/RotspawnMonster;f_19797_:I"),
            require = 1, allow = 1)
    private int bons$undergardenCoo49RepelStagger(int tick) {
        // Casting through Object is needed because the mixin class does not extend Entity.
        return UndergardenScans.staggeredTick(tick, (net.minecraft.world.entity.Entity) (Object) this);
    }
}
