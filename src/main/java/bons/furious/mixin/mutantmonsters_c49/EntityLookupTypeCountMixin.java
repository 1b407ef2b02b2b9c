/*
 * Adds an optional per-type tally to the vanilla EntityLookup through the TypeCountHolder
 * interface. bons$mutantTypeCount(true) creates the tally on first request, and bons$mutantById
 * exposes the id-to-entity map. Once the tally exists, the wrapped add and remove methods read the
 * map entry for the entity's id before and after the original call and pass both to
 * TypeCount.changed.
 */
package bons.furious.mixin.mutantmonsters_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Keeps a per-type tally beside the id index once one is requested; each add
 *  and remove reports the id entry from before and after the call to it. */
@Mixin(value = net.minecraft.world.level.entity.EntityLookup.class, remap = false)
public abstract class EntityLookupTypeCountMixin implements bons.furious.patch.mutantmonsters_c49.TypeCountHolder {

    /**
     * Stays null until a caller asks for creation; while it is null, add and remove run with no
     * extra map lookups.
     */
    @Unique private bons.furious.patch.mutantmonsters_c49.TypeCount bons$mutantTypeCountField;

    @org.spongepowered.asm.mixin.Shadow @org.spongepowered.asm.mixin.Final private it.unimi.dsi.fastutil.ints.Int2ObjectMap<?> f_156807_;

    @Override
    public bons.furious.patch.mutantmonsters_c49.TypeCount bons$mutantTypeCount(boolean create) {
        // With create false this returns null if no tally has been requested yet, so callers must
        // handle null.
        if (bons$mutantTypeCountField == null && create) bons$mutantTypeCountField = new bons.furious.patch.mutantmonsters_c49.TypeCount();
        return bons$mutantTypeCountField;
    }

    @Override
    public it.unimi.dsi.fastutil.ints.Int2ObjectMap<?> bons$mutantById() {
        return f_156807_;
    }

    @com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod(method = "m_156814_", remap = false)
    private void bons$typeCountAdd(net.minecraft.world.level.entity.EntityAccess e, Operation<Void> original) {
        bons.furious.patch.mutantmonsters_c49.TypeCount typeCount = bons$mutantTypeCountField;
        if (typeCount == null) {
            original.call(e);
            return;
        }
        int id = e.m_19879_();
        // Captured before the original runs, because afterwards the map holds only the new entry
        // for this id.
        Object previous = f_156807_.get(id);
        original.call(e);
        typeCount.changed(previous, f_156807_.get(id));
    }

    @com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod(method = "m_156822_", remap = false)
    private void bons$typeCountRemove(net.minecraft.world.level.entity.EntityAccess e, Operation<Void> original) {
        bons.furious.patch.mutantmonsters_c49.TypeCount typeCount = bons$mutantTypeCountField;
        if (typeCount == null) {
            original.call(e);
            return;
        }
        int id = e.m_19879_();
        Object previous = f_156807_.get(id);
        original.call(e);
        typeCount.changed(previous, f_156807_.get(id));
    }
}
