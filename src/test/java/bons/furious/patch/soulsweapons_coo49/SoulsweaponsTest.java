/*
 * Tests SoulsModPresence, which remembers mod-loaded answers for the current mod list. Also tests
 * SoulsDespawnPeek.ticks, which reads a despawn timer from an entity's data without writing it, or
 * returns RUN_ORIGINAL so the mod's own path runs. Peeked gives an entity the peek interface with
 * its own compound and a plain byte that ticks sets. The mod list seen is the one given to
 * LoadingModList.standIn, and it is reset to null after each test.
 */
package bons.furious.patch.soulsweapons_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SoulsweaponsTest {
    /** An entity as the peek mixin makes every entity. */
    static class Peeked extends Entity implements SoulsEntityPeek {
        final CompoundTag data = new CompoundTag();
        /**
         * ticks leaves its verdict here: 1 after reading this entity's data, and 2 for an entity
         * that overrides getPersistentData.
         */
        byte plain;

        @Override
        public byte bons$soulsweaponsCoo49Plain() {
            return plain;
        }

        @Override
        public void bons$soulsweaponsCoo49Plain(byte plain) {
            this.plain = plain;
        }

        @Override
        public CompoundTag bons$soulsweaponsCoo49PersistentData() {
            return data;
        }
    }

    /**
     * Overriding getPersistentData makes the peek step aside for this entity.
     */
    static final class OwnData extends Peeked {
        @Override
        public CompoundTag getPersistentData() {
            return data;
        }
    }

    @AfterEach
    void noModList() {
        LoadingModList.standIn(null);
    }

    @Test
    void modChecksAreAskedOncePerModList() {
        AtomicInteger calls = new AtomicInteger();
        // Counts calls to the mod's own check and always answers true.
        Operation<Boolean> original = args -> calls.incrementAndGet() > 0;
        String id = "bettercombat";
        LoadingModList.standIn(List.of("minecraft", "soulsweapons"));
        assertTrue(SoulsModPresence.isModLoaded(id, original));
        assertTrue(SoulsModPresence.isModLoaded(id, original));
        SoulsModPresence.isFightModLoaded(original);
        SoulsModPresence.isFightModLoaded(original);
        // One call each for isModLoaded and isFightModLoaded; their repeats on the same list come
        // from memory.
        assertEquals(2, calls.get());
        // A new mod list asks again; without one every call passes through.
        LoadingModList.standIn(List.of("minecraft"));
        SoulsModPresence.isModLoaded(id, original);
        LoadingModList.standIn(null);
        SoulsModPresence.isModLoaded(id, original);
        SoulsModPresence.isFightModLoaded(original);
        // Three more: the new list asks once, and with no list both calls go to the original.
        assertEquals(5, calls.get());
    }

    @Test
    void theDespawnTimerIsReadWithoutWritingIt() {
        Peeked entity = new Peeked();
        // No timer stored gives 0 and leaves the compound empty.
        assertEquals(0L, SoulsDespawnPeek.ticks(entity));
        assertTrue(entity.data.m_128456_());
        entity.data.m_128365_(SoulsDespawnPeek.KEY, IntTag.m_128679_(40));
        // An IntTag of 40 reads back as 40L.
        assertEquals(40L, SoulsDespawnPeek.ticks(entity));
        assertEquals(1, entity.plain);
    }

    @Test
    void playersOverridesAndUnpeekedEntitiesKeepTheModsPath() {
        OwnData own = new OwnData();
        // RUN_ORIGINAL comes back for an entity that overrides getPersistentData, a Player, and an
        // entity without the peek interface.
        assertEquals(SoulsDespawnPeek.RUN_ORIGINAL, SoulsDespawnPeek.ticks(own));
        assertEquals(2, own.plain);
        assertEquals(SoulsDespawnPeek.RUN_ORIGINAL, SoulsDespawnPeek.ticks(new Player() {
        }));
        assertEquals(SoulsDespawnPeek.RUN_ORIGINAL, SoulsDespawnPeek.ticks(new Entity() {
        }));
        // None of these paths wrote KEY into own's data.
        assertFalse(own.data.m_128441_(SoulsDespawnPeek.KEY));
    }
}
