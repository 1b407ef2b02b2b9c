/*
 * Tests SsoDash, SsoStop and SsoMoltenEdge. SsoDash.task wraps a queued dash task when the delay
 * is 0 and the player is a ServerPlayer. A PlayerLoggedOutEvent posted on the Forge bus then
 * undoes the dash: it clears the DASHING and MOB_KILLED tags and the DASH_HIT_MAP entry, and it
 * turns any wrapped task still queued into a no-op. SsoStop empties the task list it is given and
 * the player maps when a ServerStoppedEvent is posted. SsoMoltenEdge.addEffect decides whether a
 * molten buff is added again.
 */
package bons.furious.patch.simplyswordsoverhaul_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.sweenus.simplyswords.item.custom.StarsEdgeSwordItem;
import net.sweenus.simplyswords.item.custom.WhisperwindSwordItem;
import org.junit.jupiter.api.Test;

class SsoDashTest {
    @Test
    void aPlayerWhoLeavesMidDashGetsGravityBackAndTheDashEnded() {
        SsoDash.install();
        ServerPlayer player = new ServerPlayer();
        AtomicInteger runs = new AtomicInteger();
        // The returned runnable is the one to run later; runs::incrementAndGet itself is only
        // called if the wrapper lets it through.
        Runnable queued = SsoDash.task(player, runs::incrementAndGet, 0, SsoDash.WHISPERWIND);
        player.m_20242_(true);
        // m_20242_(true) and gravity(player, false) both come before logout, and after logout
        // m_20068_ must read false.
        SsoDash.gravity(player, false);
        player.getPersistentData().m_128379_(SsoDash.DASHING, true);
        player.getPersistentData().m_128379_(SsoDash.MOB_KILLED, true);
        WhisperwindSwordItem.DASH_HIT_MAP.put(player.m_20148_(), "hit");
        // Logout must undo all of the state set above: both tags are gone and the hit map no
        // longer holds the player's UUID.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertFalse(player.m_20068_());
        assertFalse(player.getPersistentData().m_128441_(SsoDash.DASHING));
        assertFalse(player.getPersistentData().m_128441_(SsoDash.MOB_KILLED));
        assertFalse(WhisperwindSwordItem.DASH_HIT_MAP.containsKey(player.m_20148_()));
        // The task queued before logout still runs, but its wrapper must not call the inner task,
        // so runs stays 0.
        queued.run();
        assertEquals(0, runs.get());
    }

    @Test
    void gravityChangedSinceTheTaskIsNotRestoredAndOtherTasksPassUnwrapped() {
        SsoDash.install();
        ServerPlayer player = new ServerPlayer();
        Runnable other = () -> { };
        // A delay of 10, or a Player that is not a ServerPlayer, gets the same runnable back
        // unwrapped.
        assertSame(other, SsoDash.task(player, other, 10, SsoDash.EMBERLASH));
        assertSame(other, SsoDash.task(new Player() {
        }, other, 0, SsoDash.EMBERLASH));
        // off sets m_20242_(true) when run and second wraps a no-op; a third STORMS_EDGE task is
        // queued and never run.
        Runnable off = SsoDash.task(player, () -> player.m_20242_(true), 0, SsoDash.STORMS_EDGE);
        Runnable second = SsoDash.task(player, other, 0, SsoDash.STORMS_EDGE);
        assertNotSame(other, second);
        SsoDash.task(player, other, 0, SsoDash.STORMS_EDGE);
        // The state is flipped to false and back to true after the tasks were made, so logout must
        // leave it alone and m_20068_ still reads true.
        off.run();
        player.m_20242_(false);
        second.run();
        player.m_20242_(true);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertTrue(player.m_20068_());
    }

    @Test
    void theServerStopDropsTheQueuedTasksAndThePlayerMaps() {
        // Mutable, because SsoStop empties it in place.
        List<Runnable> tasks = new ArrayList<>(List.of(() -> { }, () -> { }));
        StarsEdgeSwordItem.savedPositions.put(UUID.randomUUID(), "pos");
        // Both counters are static running totals, so only the rise is checked: two tasks dropped
        // and one savedPositions entry forgotten.
        long dropped = SsoStop.dropped, forgotten = SsoStop.forgotten;
        SsoStop.install(tasks);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertTrue(tasks.isEmpty());
        assertEquals(dropped + 2, SsoStop.dropped);
        assertEquals(forgotten + 1, SsoStop.forgotten);
        assertTrue(StarsEdgeSwordItem.savedPositions.isEmpty());
    }

    @Test
    void theMoltenEdgeBuffIsAddedAgainOnlyNearItsEnd() {
        MobEffect buff = new MobEffect("effect.simplyswords.molten");
        Player player = new Player() {
        };
        AtomicInteger adds = new AtomicInteger();
        // Counts the calls that reach the real add and applies the instance to the player given as
        // the first argument.
        Operation<Boolean> add = args -> {
            adds.incrementAndGet();
            return ((Player) args[0]).m_7292_((MobEffectInstance) args[1]);
        };
        // The player holds no buff yet, so the 81-tick instance is added.
        assertTrue(SsoMoltenEdge.addEffect(player, new MobEffectInstance(buff, 81, 1, false, true, true), add));
        // The same amplifier is already held with 81 ticks, so the add is skipped and false comes
        // back without calling the operation.
        assertFalse(SsoMoltenEdge.addEffect(player, new MobEffectInstance(buff, 200, 1, false, true, true), add));
        // Amplifier 2 differs from the held 1, so it is added.
        assertTrue(SsoMoltenEdge.addEffect(player, new MobEffectInstance(buff, 200, 2, false, true, true), add));
        player.m_7292_(new MobEffectInstance(buff, 80, 2, false, true, true));
        // After an 80-tick instance at amplifier 2 the same add goes through, so the expected cut
        // lies between 81 and 80 remaining ticks.
        assertTrue(SsoMoltenEdge.addEffect(player, new MobEffectInstance(buff, 200, 2, false, true, true), add));
        // Three of the four calls reached the operation; the second did not.
        assertEquals(3, adds.get());
    }
}
