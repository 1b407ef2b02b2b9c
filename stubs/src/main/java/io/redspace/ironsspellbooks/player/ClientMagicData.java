// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.player.ClientMagicData, written from this mod's calls.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

import net.minecraft.world.entity.LivingEntity;

/** What the client knows of the spells around it. */
public final class ClientMagicData {
    private ClientMagicData() {
    }

    /** The entity's synced spell data; the stand-in client is sent none. */
    public static SyncedSpellData getSyncedSpellData(LivingEntity entity) {
        return null;
    }
}
