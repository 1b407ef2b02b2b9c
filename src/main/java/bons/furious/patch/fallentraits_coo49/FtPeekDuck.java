/*
 * Accessors that FtPeek reads: the compound the entity currently holds, possibly null, and a byte
 * that reads 0 before any verdict and is then set to 1 or 2.
 */
package bons.furious.patch.fallentraits_coo49;

import net.minecraft.nbt.CompoundTag;

/** Entity's ForgeData as it is, without making it, and a byte for FtPeek's verdict on the entity's class. */
public interface FtPeekDuck {
    CompoundTag bons$fallentraitsCoo49PersistentData();

    byte bons$fallentraitsCoo49PeekClass();

    void bons$fallentraitsCoo49PeekSetClass(byte value);
}
