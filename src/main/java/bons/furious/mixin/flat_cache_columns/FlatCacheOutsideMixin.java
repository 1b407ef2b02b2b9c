package bons.furious.mixin.flat_cache_columns;

import bons.furious.patch.flat_cache_columns.OutsideColumns;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Serves a {@code FlatCache}'s delegate reads from an {@link OutsideColumns.Table} keyed by the
 * context's x and z, when a table can be resolved for the owning noise chunk.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.NoiseChunk$FlatCache", remap = false)
public abstract class FlatCacheOutsideMixin implements OutsideColumns.Flat {

    @Shadow @Final
    NoiseChunk f_209325_;

    @Unique private OutsideColumns.Table bons$outside;
    @Unique private boolean bons$fromRouter;
    /**
     * Set once an origin marker has been bound to this cache.
     */
    @Unique private boolean bons$linked;
    /**
     * The origin marker's {@code tabled} bit, resolved once when the marker binds.
     */
    @Unique private boolean bons$markerTabled;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$outsideMade(NoiseChunk chunk, DensityFunction wrapped, boolean first, CallbackInfo ci) {
        // Records whether this cache was built while its noise chunk was inside the router wrap.
        // Chunks without OutsideColumns.Chunk count as false.
        this.bons$fromRouter = chunk instanceof OutsideColumns.Chunk oc && oc.bons$outsideWrapping();
    }

    @Override
    public void bons$origin(Object marker) {
        //Only the first origin binds
        if (this.bons$linked) return;
        this.bons$linked = true;
        // Being tabled needs both router origin and the marker's bit. A cache built outside the
        // router wrap is never tabled, whatever the marker says.
        this.bons$markerTabled = this.bons$fromRouter && OutsideColumns.tabled(this.f_209325_, marker);
    }

    /**
     * Looks the context's column up in the table, computing and storing it on a miss.
     */
    @WrapOperation(method = "m_207386_", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/DensityFunction;m_207386_(Lnet/minecraft/world/level/levelgen/DensityFunction$FunctionContext;)D"))
    private double bons$outsideColumn(DensityFunction delegate, DensityFunction.FunctionContext cell, Operation<Double> original) {
        // A resolved table, including Table.NONE, is kept for the cache's life. Only a null result
        // causes resolution to be tried again.
        OutsideColumns.Table table = this.bons$outside;
        if (table == null) {
            table = OutsideColumns.table(this.f_209325_, this.bons$fromRouter, this.bons$linked, this.bons$markerTabled);
            //A failed resolution is retried on the next call
            if (table == null) {
                OutsideColumns.countUntabled();
                return original.call(delegate, cell);
            }
            this.bons$outside = table;
        }
        //Reads made with the noise chunk itself as context are never served from the table
        if (table == OutsideColumns.Table.NONE || cell == this.f_209325_ || !table.world.ok()) {
            OutsideColumns.countUntabled();
            return original.call(delegate, cell);
        }

        // The table is keyed by column alone, so reads at any height of the same x and z share one
        // stored value.
        int x = cell.m_207115_();
        int z = cell.m_207113_();
        int slot = table.slot(x, z);
        if (table.has(slot, x, z)) {
            double value = table.value(slot);
            //In compare mode the stored value is checked against a fresh computation
            if (table.compare()) return OutsideColumns.compared(table, value, original.call(delegate, cell), x, z);
            OutsideColumns.countServed();
            return value;
        }

        // On a miss the delegate's value is stored in this slot, so later reads of the same column
        // can be served from it.
        double value = original.call(delegate, cell);
        table.put(slot, x, z, value);
        OutsideColumns.countComputed();
        return value;
    }
}
