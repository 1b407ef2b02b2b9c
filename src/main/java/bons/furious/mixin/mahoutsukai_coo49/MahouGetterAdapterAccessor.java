/*
 * Gives outside code read access to the EntityLookup held in LevelEntityGetterAdapter's field
 * f_156940_, by casting an adapter to this interface.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/*
 * Exposes the EntityLookup wrapped by LevelEntityGetterAdapter.
 */
@Mixin(value = LevelEntityGetterAdapter.class, remap = false)
public interface MahouGetterAdapterAccessor {
    @Accessor("f_156940_")
    EntityLookup<?> bons$mahoutsukaiCoo49Lookup();
}
