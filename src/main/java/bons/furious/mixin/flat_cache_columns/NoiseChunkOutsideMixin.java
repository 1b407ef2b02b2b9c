/*
 * Records on each noise chunk, during construction, whether its noise router was mapped and which
 * OutsideColumns world it belongs to, and exposes this through OutsideColumns.Chunk. The router
 * wrap sets the wrapping flag only while the original m_224412_ call runs, so FlatCache
 * constructors reached from inside that mapping read it as true. The RETURN inject then reports a
 * missed wrap and marks the chunk decided.
 */
package bons.furious.mixin.flat_cache_columns;

import bons.furious.patch.flat_cache_columns.OutsideColumns;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NoiseChunk.class, remap = false)
public abstract class NoiseChunkOutsideMixin implements OutsideColumns.Chunk {
    @Shadow @Final int f_188718_;

    /**
     * Set by the {@code @WrapOperation} below, around the first router {@code m_224412_} call in the
     * constructor.
     */
    @Unique private OutsideColumns.World bons$outsideWorldOf;
    /**
     * Set before the original call and read at constructor return to tell whether the wrap ran at
     * all.
     */
    @Unique private boolean bons$outsideWrapped;
    /**
     * True only while the original router mapping runs, which is how caches built during that
     * mapping tell that they come from the router.
     */
    @Unique private boolean bons$outsideWrappingNow;

    /**
     * Stamped last, when the constructor returns.
     */
    @Unique private boolean bons$outsideIsDecided;

    /**
     * ordinal = 0 targets only the first m_224412_ call in the constructor, and later calls are
     * not wrapped.
     */
    @WrapOperation(method = "<init>", require = 0, at = @At(value = "INVOKE", ordinal = 0, target = "Lnet/minecraft/world/level/levelgen/NoiseRouter;m_224412_(Lnet/minecraft/world/level/levelgen/DensityFunction$Visitor;)Lnet/minecraft/world/level/levelgen/NoiseRouter;"))
    private NoiseRouter bons$outsideRouterWrap(NoiseRouter router, DensityFunction.Visitor visitor, Operation<NoiseRouter> original) {
        this.bons$outsideWrapped = true;
        // The world is resolved before mapping, so it is already set when anything built during
        // the mapping asks for it.
        this.bons$outsideWorldOf = OutsideColumns.world(router);
        this.bons$outsideWrappingNow = true;
        try {
            return original.call(router, visitor);
        } finally {
            // The finally block clears the flag even if mapping throws, so the flag cannot stay
            // true after the call.
            this.bons$outsideWrappingNow = false;
        }
    }

    /**
     * {@code require = 0} keeps a missed router wrap non-fatal; it is reported here instead.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$outsideDecide(CallbackInfo ci) {
        if (!this.bons$outsideWrapped) OutsideColumns.noBracket();
        this.bons$outsideIsDecided = true;
    }

    /**
     * False until the constructor's RETURN inject has run, which lets callers tell a chunk still
     * being built from a finished one.
     */
    @Override
    public boolean bons$outsideDecided() { return this.bons$outsideIsDecided; }

    /**
     * Stays null when the router wrap did not run.
     */
    @Override public OutsideColumns.World bons$outsideWorld() { return this.bons$outsideWorldOf; }
    @Override public boolean bons$outsideWrapping() { return this.bons$outsideWrappingNow; }
    @Override public int bons$outsideCells() { return this.f_188718_; }
}
