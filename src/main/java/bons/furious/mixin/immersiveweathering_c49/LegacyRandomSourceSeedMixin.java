/*
 * Makes LegacyRandomSource implement SeedAccess by returning its shadowed f_188575_ field. Callers
 * get the same AtomicLong object the instance holds, not a snapshot of its value.
 */
package bons.furious.mixin.immersiveweathering_c49;

import bons.furious.patch.immersiveweathering_c49.SeedAccess;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Exposes {@link LegacyRandomSource}'s seed {@code AtomicLong} through {@link SeedAccess}. */
@Mixin(value = LegacyRandomSource.class, remap = false)
public abstract class LegacyRandomSourceSeedMixin implements SeedAccess {

    @Shadow
    @Final
    private AtomicLong f_188575_;

    @Override
    public AtomicLong bons$iwC49Seed() {
        return f_188575_;
    }
}
