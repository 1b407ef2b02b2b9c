package bons.furious.mixin.legendaryspellbooks_coo49;

import bons.furious.patch.legendaryspellbooks_coo49.LsAttributeVersionDuck;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.function.Consumer;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// Gives each AttributeInstance a version counter that is bumped every time
// `m_22129_` reads its change listener, and exposes the dirty flag.
@Mixin(value = AttributeInstance.class, remap = false)
public abstract class LsAttributeVersionMixin implements LsAttributeVersionDuck {

    @Shadow
    private boolean f_22093_;

    /**
     * Starts at 0 per instance and is never reset. It wraps after 2^31−1 bumps, so compare
     * versions for equality, not order.
     */
    @Unique
    private int bons$legendaryspellbooksCoo49Version;

    // The listener value is passed through unchanged; only the version moves.
    @ModifyExpressionValue(method = "m_22129_()V", at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;f_22095_:Ljava/util/function/Consumer;"), require = 1, allow = 1)
    private Consumer<AttributeInstance> bons$legendaryspellbooksCoo49Dirtied(Consumer<AttributeInstance> original) {
        // Bumped on every read of the listener field inside `m_22129_`, even when that call
        // changes nothing.
        this.bons$legendaryspellbooksCoo49Version++;
        return original;
    }

    @Override
    public int bons$legendaryspellbooksCoo49Version() {
        return this.bons$legendaryspellbooksCoo49Version;
    }

    @Override
    public boolean bons$legendaryspellbooksCoo49Dirty() {
        // Reads the shadowed field directly, with no synchronization.
        return this.f_22093_;
    }
}
