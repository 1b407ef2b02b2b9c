package bons.furious.mixin.vanilla_entity;

import bons.furious.patch.vanilla_entity.FireIdleScan;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.stream.Stream;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets {@link FireIdleScan} decide whether the fire block sweep in
 * {@code m_6478_} runs, based on the entity's own shadowed fire state.
 */
@Mixin(value = Entity.class, priority = 1600, remap = false)
public abstract class EntityFireIdleMixin
{

    /**
     * Passed to FireIdleScan exactly as read when the sweep runs; this mixin never writes it.
     */
    @Shadow public boolean f_146810_;

    @Shadow private int f_19831_;

    /**
     * Wraps the fire collision sweep and hands it to {@link FireIdleScan}
     * together with the entity's fire state.
     */
    @WrapOperation(
            method = "m_6478_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;m_46847_(Lnet/minecraft/world/phys/AABB;)Ljava/util/stream/Stream;"),
            require = 0)
    private Stream<net.minecraft.world.level.block.state.BlockState> bons$fireIdleSkip(
            Level level, AABB fireBox, Operation<Stream<net.minecraft.world.level.block.state.BlockState>> original)
    {
        // FireIdleScan receives the original sweep, so it alone decides whether the vanilla block
        // stream is built. With require = 0, a missing target leaves the vanilla sweep running
        // unchanged.
        return FireIdleScan.scan((Entity)(Object)this, f_146810_, f_19831_, level, fireBox, original);
    }
}
