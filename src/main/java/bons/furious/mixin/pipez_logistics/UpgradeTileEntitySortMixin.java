/*
 * Replaces the connection order that UpgradeTileEntity.getSortedConnections returns with the list
 * built by SortedConnections.sorted, and lets the original method run whenever that helper returns
 * null. In SHADOW mode the handler calls the original method itself, passes both lists to
 * SortedConnections.compare, and returns the original list. The helper receives this tile entity
 * as a SortedConnectionsState. Through it the helper can store a source list, region array,
 * distribution and sorted array with bons$sortRemember, then read them back through the getters on
 * a later call.
 */
package bons.furious.mixin.pipez_logistics;

import bons.furious.patch.pipez_logistics.SortedConnections;
import bons.furious.patch.pipez_logistics.SortedConnectionsState;

import de.maxhenkel.pipez.blocks.tileentity.PipeTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.types.PipeType;

import java.util.List;

import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = UpgradeTileEntity.class, remap = false)
public abstract class UpgradeTileEntitySortMixin implements SortedConnectionsState {

    /**
     * These four cache fields are written only by bons$sortRemember, so every getter returns null
     * until that method has run once on this tile entity.
     */
    @Unique private List<PipeTileEntity.Connection> bons$sortSource;
    @Unique private PipeTileEntity.Connection[] bons$sortElements;
    @Unique private UpgradeTileEntity.Distribution bons$sortDistribution;
    @Unique private PipeTileEntity.Connection[] bons$sortOrder;
    /**
     * This flag is true only while the handler re-enters getSortedConnections, so the nested call
     * returns at once and runs the original body instead of recursing.
     */
    @Unique private boolean bons$sortNested;

    @Inject(method = "getSortedConnections",
            at = @At("HEAD"), cancellable = true)
    private void bons$keptOrder(Direction side, PipeType pipe, CallbackInfoReturnable<List<PipeTileEntity.Connection>> cir) {
        if (bons$sortNested) return;
        UpgradeTileEntity self = (UpgradeTileEntity) (Object) this;
        List<PipeTileEntity.Connection> elements = SortedConnections.sorted(self, this, side, pipe);
        // A null result means the helper declined; returning without setting a value lets the
        // original method compute the list.
        if (elements == null) return;
        if (SortedConnections.SHADOW) {
            bons$sortNested = true;
            List<PipeTileEntity.Connection> original;
            try {
                original = self.getSortedConnections(side, pipe);
            } finally {
                // Resetting the flag in finally matters because an exception from the original
                // call would otherwise leave it set, and every later call would then skip this
                // injection.
                bons$sortNested = false;
            }
            SortedConnections.compare(original, elements);
            cir.setReturnValue(original);
        } else {
            cir.setReturnValue(elements);
        }
    }

    @Override
    public List<PipeTileEntity.Connection> bons$sortSource() {
        return bons$sortSource;
    }

    @Override
    public PipeTileEntity.Connection[] bons$sortSourceElements() {
        return bons$sortElements;
    }

    @Override
    public UpgradeTileEntity.Distribution bons$sortDistribution() {
        return bons$sortDistribution;
    }

    @Override
    public PipeTileEntity.Connection[] bons$sortResult() {
        return bons$sortOrder;
    }

    @Override
    public void bons$sortRemember(List<PipeTileEntity.Connection> source, PipeTileEntity.Connection[] region,
                                  UpgradeTileEntity.Distribution distribution, PipeTileEntity.Connection[] sorted) {
        bons$sortSource = source;
        bons$sortElements = region;
        bons$sortDistribution = distribution;
        bons$sortOrder = sorted;
    }
}
