/*
 * Tests AmendmentsSway.send, which wraps the sending of a sway message. It calls the wrapped send
 * only for an entity that moved, and it adds every message it holds back to the static SKIPPED
 * counter. Turning the enabled switch off makes it send every message.
 */
package bons.furious.patch.amendments_sway;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.mehvahdjukaar.moonlight.api.platform.network.ChannelHandler;
import net.mehvahdjukaar.moonlight.api.platform.network.Message;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class AmendmentsSwayTest {
    @Test
    void aSwayMessageGoesOutOnlyForEntitiesThatMoved() {
        AtomicInteger sent = new AtomicInteger();
        Operation<Void> send = args -> {
            sent.incrementAndGet();
            return null;
        };
        Entity still = new Entity() {
        }, moved = new Entity() {
        };
        // Giving moved an f_19856_ of 0.5 while still keeps its own value is all that separates
        // the two entities for send.
        moved.f_19856_ = 0.5;
        // SKIPPED is static and shared, so its value is read first and the check is made relative
        // to it.
        long skipped = AmendmentsSway.SKIPPED.get();

        AmendmentsSway.send(new ChannelHandler(), still, new Message() {
        }, send);
        assertEquals(0, sent.get());
        assertEquals(skipped + 1, AmendmentsSway.SKIPPED.get());
        AmendmentsSway.send(new ChannelHandler(), moved, new Message() {
        }, send);
        AmendmentsSway.enabled = false;
        try {
            AmendmentsSway.send(new ChannelHandler(), still, new Message() {
            }, send);
        } finally {
            AmendmentsSway.enabled = true;
        }
        // The two sends are the moved entity's and the still entity's while switched off; the
        // first message for still was held back.
        assertEquals(2, sent.get());
    }
}
