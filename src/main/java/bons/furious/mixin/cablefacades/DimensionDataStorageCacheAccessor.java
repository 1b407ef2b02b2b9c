/*
 * Exposes DimensionDataStorage's map of saved data by id, so callers can see what is already
 * loaded.
 */
package bons.furious.mixin.cablefacades;

import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** DimensionDataStorage's cache of loaded saved data, read without loading or creating any. */
@Mixin(value = DimensionDataStorage.class, remap = false)
public interface DimensionDataStorageCacheAccessor {
    /**
     * With remap off, the SRG name is used as it stands and must be the runtime field name.
     */
    @Accessor("f_78146_")
    Map<String, SavedData> bons$cfCache();
}
