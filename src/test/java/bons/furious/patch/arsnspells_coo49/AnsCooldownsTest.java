/*
 * Tests AnsCooldowns.copy, the handler for a player clone event. It has the old player's
 * CooldownData save into a tag, and the new player's data then loads that same tag. Cooldowns only
 * records the tags it is handed. Carrier exposes that data through getCapability only for
 * COOLDOWN_CAP and only when the data is non-null. The static copied counter and keep switch are
 * shared across tests, so counts are compared with a value read first and keep is restored in
 * finally.
 */
package bons.furious.patch.arsnspells_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.otectus.arsnspells.data.CooldownData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class AnsCooldownsTest {
    /**
     * Keeps the tag instances it receives, so the test can check by identity that the tag saved
     * into is the one loaded.
     */
    static final class Cooldowns extends CooldownData {
        CompoundTag saved, loaded;

        @Override
        public void save(CompoundTag tag) {
            saved = tag;
        }

        @Override
        public void load(CompoundTag tag) {
            loaded = tag;
        }
    }

    static final class Carrier extends Player {
        final Cooldowns data;

        Carrier(Cooldowns data) {
            this.data = data;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> LazyOptional<T> getCapability(Capability<T> cap) {
            return cap == CooldownData.COOLDOWN_CAP && data != null ? LazyOptional.of(() -> (T) data) : LazyOptional.empty();
        }
    }

    @Test
    void theRespawnedPlayerGetsTheOldPlayersCooldowns() {
        Carrier old = new Carrier(new Cooldowns()), respawned = new Carrier(new Cooldowns());
        long before = AnsCooldowns.copied;
        AnsCooldowns.copy(new PlayerEvent.Clone(respawned, old, true));
        assertEquals(before + 1, AnsCooldowns.copied);
        // Same instance: the tag the old data saved into is handed unchanged to the new data's
        // load.
        assertSame(old.data.saved, respawned.data.loaded);
    }

    @Test
    void nothingIsCopiedWithoutBothCapabilitiesOrWithTheSwitchOff() {
        // bare exposes no capability, so a copy in either direction has nothing to read from or
        // write to.
        Carrier old = new Carrier(new Cooldowns()), bare = new Carrier(null), respawned = new Carrier(new Cooldowns());
        long before = AnsCooldowns.copied;
        AnsCooldowns.copy(new PlayerEvent.Clone(bare, old, true));
        AnsCooldowns.copy(new PlayerEvent.Clone(respawned, bare, true));
        // A null event is tolerated and adds nothing to the copied count.
        AnsCooldowns.copy(null);
        AnsCooldowns.keep = false;
        try {
            AnsCooldowns.copy(new PlayerEvent.Clone(respawned, old, true));
        } finally {
            AnsCooldowns.keep = true;
        }
        assertEquals(before, AnsCooldowns.copied);
        assertNull(respawned.data.loaded);
    }
}
