package bons.furious.patch.legendarymonsters_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class LegendaryMonstersTest {
    final List<Object> sentToAll = new ArrayList<>();
    final List<Entity> broadcastFrom = new ArrayList<>();
    /**
     * Records the payload (`args[0]`) of each send-to-all.
     */
    final Operation<Void> toAll = args -> {
        sentToAll.add(args[0]);
        return null;
    };

    /**
     * Its chunk cache records the entity whose trackers were sent to.
     */
    final class Tracking extends ServerLevel {
        final ServerChunkCache chunks = new ServerChunkCache() {
            @Override
            public void m_8445_(Entity entity, Packet<?> packet) {
                broadcastFrom.add(entity);
            }
        };

        @Override
        public ServerChunkCache m_7726_() {
            return chunks;
        }
    }

    static final class Boss extends Monster {
        final Level level;

        Boss(Level level) {
            this.level = level;
        }

        @Override
        public Level m_9236_() {
            return level;
        }
    }

    @Test
    void bossMusicGoesToTheBossTrackers() {
        // A boss in a tracking level reaches its trackers only; nothing goes to everyone.
        Boss boss = new Boss(new Tracking());
        BossMusicTrackers.send(boss, "music", toAll);
        assertEquals(List.of(boss), broadcastFrom);
        assertEquals(List.of(), sentToAll);

        // A null level falls back to send-to-all with "music". Switched off, "stop" also goes to
        // all, so the two arrive in that order.
        BossMusicTrackers.send(new Boss(null), "music", toAll);
        BossMusicTrackers.enabled = false;
        try {
            BossMusicTrackers.send(boss, "stop", toAll);
        } finally {
            BossMusicTrackers.enabled = true;
        }
        assertEquals(List.of("music", "stop"), sentToAll);
        assertSame(boss, broadcastFrom.get(0));
    }

    @Test
    void aQuarterOfTheRollsFireTheShockwave() {
        // Positive and negative rolls are both accepted, and each gives only 0 or 1.
        assertEquals(0, AnnihilatorChance.draw(null, 24));
        assertEquals(1, AnnihilatorChance.draw(null, 125));
        assertEquals(1, AnnihilatorChance.draw(null, -3));
        assertEquals(0, AnnihilatorChance.draw(null, -80));
        AnnihilatorChance.enabled = false;
        try {
            // Switched off, the roll of 125 comes back unchanged.
            assertEquals(125, AnnihilatorChance.draw(null, 125));
        } finally {
            AnnihilatorChance.enabled = true;
        }
    }
}
