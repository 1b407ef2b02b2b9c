package bons.furious.patch.persistentpeek_coo49;

import net.minecraft.nbt.CompoundTag;

/** Per-entity state used by {@link PersistentPeek#stasis}; a class state of 0 means not yet resolved. */
public interface PpStasisDuck {
    /**
     * Returned as is by stasis, without a null check.
     */
    CompoundTag bons$persistentpeekCoo49StasisData();

    /**
     * 0 until first use, then FORGE or OWN.
     */
    byte bons$persistentpeekCoo49StasisClass();

    void bons$persistentpeekCoo49StasisSetClass(byte state);
}
