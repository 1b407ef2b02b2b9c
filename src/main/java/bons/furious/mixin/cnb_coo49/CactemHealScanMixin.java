/*
 * Gives each HealGoal instance its own slot for a kept heal-search result and routes the goal's
 * entity search through CnbScans. The wrapped call passes this goal as the holder, and the
 * accessors below are the only way its three fields are read or written, so each goal's kept list,
 * level and use count stay separate from every other goal's.
 */
package bons.furious.mixin.cnb_coo49;

import bons.furious.patch.cnb_coo49.CnbScans;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Patch cnb_coo49.
 *
 * <p>Wraps the entity search ({@code Level.m_45976_}) in
 * {@code CactemEntity.HealGoal.cactemNeedsHeal(CactemEntity, Level)} and hands it to
 * {@link CnbScans#healMembers}, which keeps its list, level and use count in this goal's
 * fields through {@code CactemHealScanHolder}.
 */
@Mixin(targets = "com.cgessinger.creaturesandbeasts.entities.CactemEntity$HealGoal", remap = false)
public abstract class CactemHealScanMixin implements bons.furious.patch.cnb_coo49.CactemHealScanHolder {

    /**
     * These fields start as null, null and 0 on a new goal, and only bons$cnbCoo49KeepHeal ever
     * sets them.
     */
    @Unique private java.util.List<?> bons$cnbCoo49HealList;
    @Unique private net.minecraft.world.level.Level bons$cnbCoo49HealLevel;
    @Unique private int bons$cnbCoo49HealUses;

    /**
     * require and allow of 1 fail loading unless cactemNeedsHeal makes exactly one call to this
     * Level search, so every search in that method goes through the wrapper.
     */
    @WrapOperation(method = "cactemNeedsHeal(Lcom/cgessinger/creaturesandbeasts/entities/CactemEntity;Lnet/minecraft/world/level/Level;)Z",
                   at = @At(value = "INVOKE",
                            target = "Lnet/minecraft/world/level/Level;m_45976_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"),
                   require = 1, allow = 1)
    private java.util.List<?> bons$cnbCoo49HealSearch(
            final net.minecraft.world.level.Level level, final Class<?> type, final net.minecraft.world.phys.AABB aabb,
            final Operation<java.util.List<?>> original) {
        // The original search is passed along without being called. healMembers decides whether it
        // runs, and whatever list it returns is what cactemNeedsHeal sees.
        return CnbScans.healMembers(this, level, type, aabb, original);
    }

    @Override public java.util.List<?> bons$cnbCoo49HealList() { return this.bons$cnbCoo49HealList; }
    @Override public net.minecraft.world.level.Level bons$cnbCoo49HealLevel() { return this.bons$cnbCoo49HealLevel; }
    @Override public int bons$cnbCoo49HealUses() { return this.bons$cnbCoo49HealUses; }
    /**
     * All three fields are written in one call, so the list, level and count are always replaced
     * together as one set.
     */
    @Override public void bons$cnbCoo49KeepHeal(final java.util.List<?> list, final net.minecraft.world.level.Level level, final int uses) {
        this.bons$cnbCoo49HealList = list;
        this.bons$cnbCoo49HealLevel = level;
        this.bons$cnbCoo49HealUses = uses;
    }
}
