package bons.furious.patch.soulsweapons_coo49;

import net.minecraft.nbt.CompoundTag;

/** Per-entity memo of whether {@code getPersistentData()} is inherited unchanged from {@code Entity}. */
public interface SoulsEntityPeek {
    /** 0 unknown · 1 plain (mixin reads the data) · 2 non-plain → RUN_ORIGINAL. */
    byte bons$soulsweaponsCoo49Plain();

    /**
     * Only 1 or 2 are ever stored, so 0 stays "not yet checked" until the first read.
     */
    void bons$soulsweaponsCoo49Plain(byte plain);

    /** The entity's persistent data. */
    CompoundTag bons$soulsweaponsCoo49PersistentData();
}
