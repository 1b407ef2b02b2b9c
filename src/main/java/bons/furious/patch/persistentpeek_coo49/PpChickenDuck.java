/*
 * Exposes an entity's persistent data field and a cached class byte, which is resolved on first
 * use and stored back through the setter.
 */
package bons.furious.patch.persistentpeek_coo49;

import net.minecraft.nbt.CompoundTag;

/** Per-entity state used by {@link PersistentPeek#chicken} and {@link PersistentPeek#swell}; a class state of 0 means not yet resolved. */
public interface PpChickenDuck {
    /** The raw persistent data field, which may be null. */
    CompoundTag bons$persistentpeekCoo49ChickenData();

    /** 0 until first use, then FORGE or OWN. */
    byte bons$persistentpeekCoo49ChickenClass();

    void bons$persistentpeekCoo49ChickenSetClass(byte state);
}
