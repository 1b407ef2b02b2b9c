// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.player.ClientMagicData, written from this mod's calls.
package io.redspace.ironsspellbooks.player;

import java.util.Map;
import java.util.WeakHashMap;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import net.minecraft.world.entity.LivingEntity;

public class ClientMagicData {
    private static final Map<LivingEntity, SyncedSpellData> SYNCED = new WeakHashMap<>();

    /** The spell data synced for the entity, made empty on first ask. */
    public static synchronized SyncedSpellData getSyncedSpellData(LivingEntity entity) {
        return SYNCED.computeIfAbsent(entity, e -> new SyncedSpellData());
    }
}
