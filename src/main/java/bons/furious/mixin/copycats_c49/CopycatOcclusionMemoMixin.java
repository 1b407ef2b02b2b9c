package bons.furious.mixin.copycats_c49;

import bons.furious.patch.copycats_c49.OcclusionMemo;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the {@code Holder#is(ResourceLocation)} check inside Copycats+'
 * {@code customOcclusion} handler to {@link OcclusionMemo}, keeping a per-state
 * remembered value in {@code bons$copycats_c49Base}.
 */
@Mixin(value = BlockBehaviour.BlockStateBase.class, priority = 1500, remap = false)
public abstract class CopycatOcclusionMemoMixin {
    /**
     * Zero means nothing is remembered yet. It only changes when OcclusionMemo hands back a
     * non-zero value.
     */
    @Unique
    private byte bons$copycats_c49Base;

    // Quietly degrades to a no-op if the targeted handler is not present.
    @TargetHandler(
            mixin = "com.copycatsplus.copycats.mixin.foundation.copycat.BlockStateBaseMixin",
            name = "customOcclusion"
    )
    @Redirect(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/core/Holder;m_203373_(Lnet/minecraft/resources/ResourceLocation;)Z"),
            require = 0, expect = 0, allow = 1
    )
    private boolean bons$rememberedCopycatBase(Holder<?> holder, ResourceLocation id) {
        // Low bit is the answer; the remaining bits, if non-zero, are the new remembered value.
        int memo = OcclusionMemo.is(holder, id, bons$copycats_c49Base);
        // The unsigned shift keeps a set sign bit from spreading. For example, memo 7 gives the
        // answer true and a remembered value of 3.
        int ncopycatBase = memo >>> 1;
        // A zero upper part leaves the stored value alone instead of clearing it.
        if (ncopycatBase != 0) {
            bons$copycats_c49Base = (byte) ncopycatBase;
        }
        return (memo & 1) != 0;
    }
}
