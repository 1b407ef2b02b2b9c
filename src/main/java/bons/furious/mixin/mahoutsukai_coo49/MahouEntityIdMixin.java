/*
 * Notifies MahouEntitySets of two entity events. Each call to Entity.m_20234_(int) reports
 * idChanged before the method body applies the new id. Each finish of the (EntityType, Level)
 * constructor hands the new entity to constructed.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouEntitySets;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Reports entity id reassignments and entity construction to MahouEntitySets.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class MahouEntityIdMixin {

    /**
     * ModifyVariable serves only as a HEAD hook here; the argument is returned as received, so the
     * assigned id is unchanged.
     */
    @ModifyVariable(method = "m_20234_(I)V", at = @At("HEAD"), argsOnly = true, require = 1, allow = 1)
    private int bons$mahoutsukaiCoo49IdChanged(int id) {
        MahouEntitySets.idChanged();
        return id;
    }

    @Inject(method = "<init>(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V",
            at = @At("RETURN"), require = 1, allow = 1)
    private void bons$mahoutsukaiCoo49Constructed(EntityType<?> type, Level level, CallbackInfo ci) {
        // At RETURN the Entity constructor body is done, but subclass constructor bodies have not
        // run yet, so subclass fields may still hold defaults; the double cast is needed because
        // the compiler does not see this class as an Entity.
        MahouEntitySets.constructed((Entity) (Object) this);
    }
}
