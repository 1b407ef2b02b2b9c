/*
 * Adds a per-entity byte to every LivingEntity, read and written through the FtStreakDuck methods.
 * It starts at 0 for each entity, and as a byte it holds values from -128 to 127.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtStreakDuck;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class FtStreakStateMixin implements FtStreakDuck {
    @Unique
    private byte bons$fallentraitsCoo49StreakMarks;

    @Override
    public byte bons$fallentraitsCoo49Streak() {
        return bons$fallentraitsCoo49StreakMarks;
    }

    @Override
    public void bons$fallentraitsCoo49SetStreak(byte value) {
        bons$fallentraitsCoo49StreakMarks = value;
    }
}
