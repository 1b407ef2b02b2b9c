package bons.furious.mixin.cataclysm_c49;

import bons.furious.patch.cataclysm_c49.MissileFuse;

import com.github.L_Ender.cataclysm.entity.projectile.Wither_Homing_Missile_Entity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Keeps a server-side copy of the missile's fuse while {@link MissileFuse#enabled} is set: reads of
 * {@code getFuse} in {@code tick} and save return the copy, and the tick's {@code setFuse} writes go
 * to the copy instead of the entity's synced data.  When the synced value changes from elsewhere,
 * the copy is reset to it. */
@Mixin(value = Wither_Homing_Missile_Entity.class, remap = false)
public abstract class MissileFuseMixin {

    /**
     * MIN_VALUE means no copy is held yet. The first server-side read replaces it, and until then
     * writes go to the real setter.
     */
    @Unique private int bons$cataclysmFuse = Integer.MIN_VALUE;

    /** Server side: returns the held copy, resynced whenever the real value differs from the last
     * value seen.  Client side or disabled: the real value. */
    @WrapOperation(
            method = {"m_8119_()V", "m_7380_(Lnet/minecraft/nbt/CompoundTag;)V"},
            at = @At(value = "INVOKE",
                    target = "Lcom/github/L_Ender/cataclysm/entity/projectile/Wither_Homing_Missile_Entity;getFuse()I",
                    remap = false),
            require = 2, allow = 2, remap = false)
    private int bons$fuseRead(Wither_Homing_Missile_Entity self, Operation<Integer> getFuse) {
        int read = getFuse.call(self);
        // Client levels and the disabled case always see the real synced value, so only the
        // server's view can differ.
        if (!MissileFuse.enabled || ((Entity) (Object) this).m_9236_().f_46443_) return read;
        // Resync when no copy is held yet, or when the synced value moved since the last read
        // (e.g. something else set it from 40 to 100). Writes to the copy never change the synced
        // value, so they don't trigger a resync.
        if (bons$cataclysmFuse == Integer.MIN_VALUE || read != bons$cataclysmFuseSynced) {
            bons$cataclysmFuse = read;
            bons$cataclysmFuseSynced = read;
        }
        return bons$cataclysmFuse;
    }

    /** Server side, once a copy is held: the write only updates the copy; otherwise it goes through
     * to the real setter. */
    @WrapOperation(
            method = "m_8119_()V",
            at = @At(value = "INVOKE",
                    target = "Lcom/github/L_Ender/cataclysm/entity/projectile/Wither_Homing_Missile_Entity;setFuse(I)V",
                    remap = false),
            require = 1, allow = 1, remap = false)
    private void bons$fuseWrite(
            Wither_Homing_Missile_Entity self, int value, Operation<Void> setFuse) {
        // Until a read has created a copy, writes pass through, so the synced value stays the only
        // state.
        if (MissileFuse.enabled && !((Entity) (Object) this).m_9236_().f_46443_
                && bons$cataclysmFuse != Integer.MIN_VALUE) {
            bons$cataclysmFuse = value;
            MissileFuse.announce();
        } else {
            setFuse.call(self, value);
        }
    }

    /**
     * Last real value seen by a read. Each read compares against it to spot changes made outside
     * the wrapped tick.
     */
    @Unique private int bons$cataclysmFuseSynced;

}
