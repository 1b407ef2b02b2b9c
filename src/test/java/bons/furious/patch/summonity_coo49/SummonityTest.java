/*
 * Tests four helpers for summoned minions. DragonParts.usable decides whether a dragon part list
 * taken at one tick may serve a later tick. IdleScans.search lets an idle minion scan only on some
 * ticks, and OwnedMinions.get keeps one owner walk per tick until a minion joins. DroneIds.reused
 * counts a reused drone id without calling the derivation. Timed lets each test set what the
 * overridden m_46467_ returns, which these helpers read as the tick.
 */
package bons.furious.patch.summonity_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fevzi.summonity.entity.SummonedMinion;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.Test;

class SummonityTest {
    static final class Timed extends ServerLevel {
        long time;

        @Override
        public long m_46467_() {
            return time;
        }
    }

    static final class Minion extends Entity implements SummonedMinion {
    }

    @Test
    void aDragonsPartListServesFourMoreTicksWhileNoPartIsRemoved() {
        Entity part = new Entity() {
        };
        // A list made at tick 100 serves ticks 100 to 104. 104 is allowed, 105 is too late, 99
        // comes before the list was made, and a null list is never usable.
        assertTrue(DragonParts.usable(List.of(part), 100, 104));
        assertFalse(DragonParts.usable(List.of(part), 100, 105));
        assertFalse(DragonParts.usable(List.of(part), 100, 99));
        assertFalse(DragonParts.usable(null, 100, 100));
        // Once a part carries a removal reason, the list is refused even inside that window.
        part.m_142687_(Entity.RemovalReason.KILLED);
        assertFalse(DragonParts.usable(List.of(part), 100, 101));
    }

    @Test
    void idleMinionsSearchOnTheirTickOfEveryFour() {
        Timed level = new Timed();
        Minion minion = new Minion();
        // For id 7, tick 101 returns the scan's own result and tick 102 returns an empty list
        // instead. A null minion always gets the scan's result.
        minion.m_20234_(7);
        List<Entity> found = List.of(minion);
        Operation<List<?>> scan = args -> found;
        level.time = 101;
        assertSame(found, IdleScans.search(minion, level, Entity.class, new AABB(0, 0, 0, 1, 1, 1), e -> true, scan));
        level.time = 102;
        assertEquals(List.of(), IdleScans.search(minion, level, Entity.class, new AABB(0, 0, 0, 1, 1, 1), e -> true, scan));
        assertSame(found, IdleScans.search(null, level, Entity.class, new AABB(0, 0, 0, 1, 1, 1), e -> true, scan));
    }

    @Test
    void anOwnersMinionsAreSearchedOncePerTickUnlessAMinionComesOrGoes() {
        Timed level = new Timed();
        Player owner = new Player() {
        };
        AtomicInteger walks = new AtomicInteger();
        Operation<List<?>> walk = args -> List.of(walks.incrementAndGet());
        OwnedMinions.get(level, owner, walk);
        OwnedMinions.get(level, owner, walk);
        // Two calls in the same tick give a single walk.
        assertEquals(1, walks.get());
        level.time = 1;
        OwnedMinions.get(level, owner, walk);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new Minion(), level, false));
        OwnedMinions.get(level, owner, walk);
        OwnedMinions.get(level, owner, walk);
        // Tick 0 gives walk 1 and the first call at tick 1 gives walk 2. After the join in tick 1,
        // both remaining calls walk too, which makes 4.
        assertEquals(4, walks.get());
    }

    @Test
    void aReusedDroneIdIsCountedAndNotDerivedAgain() {
        long reuses = DroneIds.REUSES.get();
        AtomicInteger derived = new AtomicInteger();
        // The derivation counts its calls. reused leaves that count at zero and raises the static
        // REUSES counter by one.
        DroneIds.reused(UUID.randomUUID(), "armor", args -> {
            derived.incrementAndGet();
            return UUID.randomUUID();
        });
        assertEquals(reuses + 1, DroneIds.REUSES.get());
        assertEquals(0, derived.get());
    }
}
