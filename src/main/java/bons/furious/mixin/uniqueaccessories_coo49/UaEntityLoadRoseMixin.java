/*
 * Adds a slot to every Entity for the rose-candidate code and reports each entity to
 * UaRoseCandidates.loaded once the Entity method taking a CompoundTag returns. The slot is an
 * untyped Object that starts null for each new entity. UaRoseCandidates reads and sets it only
 * through the Mark getter and setter, so what it holds is decided there.
 */
package bons.furious.mixin.uniqueaccessories_coo49;

import bons.furious.patch.uniqueaccessories_coo49.UaRoseCandidates;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Entity.class, remap = false)
public abstract class UaEntityLoadRoseMixin implements UaRoseCandidates.Mark {

    @Unique
    private Object bons$uniqueaccessoriesCoo49RoseMarkField;

    @Override
    public Object bons$uniqueaccessoriesCoo49RoseMark() {
        return bons$uniqueaccessoriesCoo49RoseMarkField;
    }

    @Override
    public void bons$uniqueaccessoriesCoo49SetRoseMark(final Object value) {
        bons$uniqueaccessoriesCoo49RoseMarkField = value;
    }

    /**
     * With require = 1, the game fails to load if the target method cannot be matched. A RETURN
     * injection runs only on a normal return, after the whole tag has been handled; if the method
     * throws, it does not run.
     */
    @Inject(
            method = "m_20258_(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("RETURN"),
            require = 1,
            remap = false
    )
    private void bons$uniqueaccessoriesCoo49RoseLoaded(final CompoundTag tag, final CallbackInfo ci) {
        UaRoseCandidates.loaded((Entity) (Object) this);
    }
}
