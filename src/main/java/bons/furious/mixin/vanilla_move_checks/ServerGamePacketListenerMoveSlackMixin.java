/*
 * Every occurrence of the listed float and double literals in the move handler is replaced by
 * MoveChecks.cap of that literal, so one rule governs both the speed caps and the tolerance.
 */
package bons.furious.mixin.vanilla_move_checks;

import bons.furious.patch.vanilla_move_checks.MoveChecks;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Scales the player move checks in {@code m_7185_} by {@link MoveChecks}' slack: the speed caps (100, 300 while
 * gliding) and the move tolerance (0.0625).
 */
@Mixin(value = ServerGamePacketListenerImpl.class, remap = false)
public abstract class ServerGamePacketListenerMoveSlackMixin
{
    /**
     * Both float literals share this one handler. cap receives the literal itself, 100.0F or
     * 300.0F, and its result is the value the handler compares against. require = 0 keeps loading
     * when neither appears.
     */
    @ModifyConstant(
            method = "m_7185_",
            constant = {@Constant(floatValue = 100.0F), @Constant(floatValue = 300.0F)},
            require = 0
    )
    private float bons$speedCap(float cap)
    {
        return MoveChecks.cap(cap);
    }

    @ModifyConstant(method = "m_7185_", constant = @Constant(doubleValue = 0.0625D), require = 0)
    private double bons$moveTolerance(double tolerance)
    {
        // cap needs a double overload here, since a float parameter cannot take a double argument.
        // It receives 0.0625 and its result becomes the tolerance.
        return MoveChecks.cap(tolerance);
    }
}
