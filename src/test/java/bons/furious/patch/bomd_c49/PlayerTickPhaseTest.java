/*
 * Checks that PlayerTickPhase.onPlayerTick runs the wrapped handler only in the END phase while
 * enabled, and in the START phase too once disabled. The handler counts its runs in ran, which
 * each test instance owns.
 */
package bons.furious.patch.bomd_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class PlayerTickPhaseTest {
    final AtomicInteger ran = new AtomicInteger();
    final Operation<Void> handler = args -> {
        ran.incrementAndGet();
        return null;
    };

    @Test
    void theHandlerRunsAtTheEndOfTheTickOnly() {
        PlayerTickPhase.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, null), handler);
        assertEquals(0, ran.get());
        PlayerTickPhase.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, null), handler);
        assertEquals(1, ran.get());
    }

    @Test
    void offTheHandlerRunsInBothPhases() {
        // Disabled, a START event reaches the handler, which gives exactly one run.
        PlayerTickPhase.enabled = false;
        try {
            PlayerTickPhase.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, null), handler);
        } finally {
            PlayerTickPhase.enabled = true;
        }
        assertEquals(1, ran.get());
    }
}
