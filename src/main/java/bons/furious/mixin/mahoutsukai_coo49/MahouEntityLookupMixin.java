/*
 * Adds to each EntityLookup the counters and cache slot that MahouEntitySets reads through
 * MahouEntityLookupDuck. Both the add hook (m_156814_) and the remove hook (m_156822_) run at HEAD
 * and leave their argument unchanged. Comparing KeptVersion with Version tells whether any add or
 * remove has reached this lookup since the last Keep. The odd latch is written only by the add
 * hook.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouEntityLookupDuck;
import bons.furious.patch.mahoutsukai_coo49.MahouEntitySets;

import java.util.HashSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityLookup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/*
 * Per-lookup state for MahouEntitySets: a version bumped on every add and remove,
 * a latch for non-plain entities, and a kept entity set with the version and id
 * count it was built at.
 */
@Mixin(value = EntityLookup.class, remap = false)
public abstract class MahouEntityLookupMixin implements MahouEntityLookupDuck {

    /**
     * Only equality with a kept version is meaningful: the counter is never reset, and int
     * overflow wraps it to negative values.
     */
    @Unique
    private int bons$mahoutsukaiCoo49Version;

    /**
     * Starts false; the remove hook does not touch it, so removing the non-plain entity later
     * leaves it set.
     */
    @Unique
    private boolean bons$mahoutsukaiCoo49Odd;

    /**
     * Null until the first Keep call; Keep stores the reference it is given, so later changes to
     * that set are visible here.
     */
    @Unique
    private HashSet<Entity> bons$mahoutsukaiCoo49Set;

    /**
     * Written only by Keep, together with the set, so it tells which Version value the kept set
     * was built at.
     */
    @Unique
    private int bons$mahoutsukaiCoo49SetVersion;

    /**
     * An id count supplied by the caller of Keep; this class never computes or checks it.
     */
    @Unique
    private int bons$mahoutsukaiCoo49SetIds;

    @ModifyVariable(method = "m_156814_(Lnet/minecraft/world/level/entity/EntityAccess;)V", at = @At("HEAD"), argsOnly = true, require = 1, allow = 1)
    private EntityAccess bons$mahoutsukaiCoo49Added(EntityAccess entityAccess) {
        // Bumped at HEAD, before the odd check and before the stock add body, so an add the stock
        // code then refuses still changes the version.
        bons$mahoutsukaiCoo49Version++;
        // once set, the odd latch stays set for this lookup
        if (MahouEntitySets.oddSeen() && !bons$mahoutsukaiCoo49Odd && !MahouEntitySets.plain(entityAccess))
            bons$mahoutsukaiCoo49Odd = true;
        return entityAccess;
    }

    @Override
    public boolean bons$mahoutsukaiCoo49Odd() {
        return bons$mahoutsukaiCoo49Odd;
    }

    @ModifyVariable(method = "m_156822_(Lnet/minecraft/world/level/entity/EntityAccess;)V", at = @At("HEAD"), argsOnly = true, require = 1, allow = 1)
    private EntityAccess bons$mahoutsukaiCoo49Removed(EntityAccess entityAccess) {
        // Removal uses the same counter as add, so a remove followed by an add moves the version
        // on by two instead of restoring it.
        bons$mahoutsukaiCoo49Version++;
        return entityAccess;
    }

    @Override
    public int bons$mahoutsukaiCoo49Version() {
        return bons$mahoutsukaiCoo49Version;
    }

    @Override
    public HashSet<Entity> bons$mahoutsukaiCoo49KeptSet() {
        return bons$mahoutsukaiCoo49Set;
    }

    @Override
    public int bons$mahoutsukaiCoo49KeptVersion() {
        return bons$mahoutsukaiCoo49SetVersion;
    }

    @Override
    public int bons$mahoutsukaiCoo49KeptIds() {
        return bons$mahoutsukaiCoo49SetIds;
    }

    @Override
    public void bons$mahoutsukaiCoo49Keep(HashSet<Entity> set, int version, int ids) {
        // Replaces any earlier kept set, version and id count in one call.
        bons$mahoutsukaiCoo49Set = set;
        bons$mahoutsukaiCoo49SetVersion = version;
        bons$mahoutsukaiCoo49SetIds = ids;
    }
}
