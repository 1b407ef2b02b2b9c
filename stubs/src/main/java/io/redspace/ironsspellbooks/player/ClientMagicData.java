// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.player.ClientMagicData, written from this mod's calls.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import net.minecraft.world.entity.LivingEntity;
import java.util.Map;
import java.util.WeakHashMap;

/** What the client knows of the spells around it. */
public final class ClientMagicData {
    private ClientMagicData() {
    }

    /** The spell data synced for the entity, made empty on first ask. */
    public static synchronized SyncedSpellData getSyncedSpellData(LivingEntity entity) {
        return SYNCED.computeIfAbsent(entity, e -> new SyncedSpellData());
    }

    private static final Map<LivingEntity, SyncedSpellData> SYNCED = new WeakHashMap<>();
}
