/*
 * Gives other code a Mixin-generated getter for the EntityLookup held in a private field of
 * LevelEntityGetterAdapter.
 */
package bons.furious.mixin.mutantmonsters_c49;

@org.spongepowered.asm.mixin.Mixin(value = net.minecraft.world.level.entity.LevelEntityGetterAdapter.class, remap = false)
public interface LevelEntityGetterAdapterAccessor {

    @org.spongepowered.asm.mixin.gen.Accessor(value = "f_156940_", remap = false)
    net.minecraft.world.level.entity.EntityLookup<?> bons$mutantVisibleEntities();
}
