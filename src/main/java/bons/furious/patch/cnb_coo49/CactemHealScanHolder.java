package bons.furious.patch.cnb_coo49;

import java.util.List;

import net.minecraft.world.level.Level;

/**
 * A cactem elder's heal goal as {@code CactemHealScanMixin} makes it: it keeps its last heal search for
 * {@link CnbScans#healMembers}, with the level it ran in and how many calls have reused it since.
 */
public interface CactemHealScanHolder {
    /** The kept search result, null before the first search. */
    List<?> bons$cnbCoo49HealList();

    /** The level the kept search ran in. */
    Level bons$cnbCoo49HealLevel();

    /** Calls answered from the kept result since it was searched. */
    int bons$cnbCoo49HealUses();

    /** Keeps a result, its level and its use count together. */
    void bons$cnbCoo49KeepHeal(List<?> list, Level level, int uses);
}
