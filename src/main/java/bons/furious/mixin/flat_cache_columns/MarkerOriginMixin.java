package bons.furious.mixin.flat_cache_columns;

import bons.furious.patch.flat_cache_columns.OutsideColumns;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Intrinsic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Overrides {@code Marker}'s {@code mapAll} so that the resulting function learns which marker it
 * came from. The interface's default body is called through a handle bound once.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Marker", priority = 1000000000, remap = false)
@Implements(@Interface(iface = DensityFunctions.MarkerOrMarked.class, prefix = "bons$origin$", remap = Interface.Remap.NONE))
public abstract class MarkerOriginMixin {

    /**
     * The default {@code MarkerOrMarked.mapAll} body, bound as a special call.
     */
    @Unique
    private static final MethodHandle bons$defaultMapAll = bons$bindDefaultMapAll();

    /**
     * findSpecial with the mixin's own lookup class calls the interface default directly. Ordinary
     * dispatch would come back to this override and recurse.
     */
    @Unique
    private static MethodHandle bons$bindDefaultMapAll() {
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            return lookup
                    .findSpecial(DensityFunctions.MarkerOrMarked.class, "m_207456_", MethodType.methodType(DensityFunction.class, DensityFunction.Visitor.class), lookup.lookupClass())
                    .asType(MethodType.methodType(DensityFunction.class, DensityFunctions.MarkerOrMarked.class, DensityFunction.Visitor.class));
        } catch (ReflectiveOperationException e) {
            // Binding runs in static initialisation, so a failure here stops the class from
            // loading.
            throw new IllegalStateException("Bons and Furious: vanilla_flat_cache_outside_columns cannot bind the marker's mapAll", e);
        }
    }

    /**
     * Runs the default mapping, then hands this marker to the result if it is a flat cache.
     */
    @Intrinsic
    public DensityFunction bons$origin$m_207456_(DensityFunction.Visitor visitor) {
        DensityFunction mapped;
        try {
            // invokeExact needs the exact (MarkerOrMarked, Visitor) to DensityFunction shape,
            // hence the asType at binding and the casts here.
            mapped = (DensityFunction) bons$defaultMapAll.invokeExact((DensityFunctions.MarkerOrMarked) (Object) this, visitor);
        } catch (Throwable t) {
            throw OutsideColumns.rethrow(t);
        }
        // Only flat-cache results receive the marker. The cache itself ignores every marker after
        // the first.
        if (mapped instanceof OutsideColumns.Flat flat) flat.bons$origin((Object) this);
        return mapped;
    }
}
