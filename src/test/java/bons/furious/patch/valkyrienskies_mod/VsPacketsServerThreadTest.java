/*
 * Tests VsPacketsServerThread.defer. Called from a thread other than the server's, it queues the
 * packet and returns true, and the hook runs only when the test drains the server with m_18699_.
 * On the server's thread, or with no server, it returns false and queues nothing. counts() returns
 * three counters: [0] rises with each deferred packet, while [1] and [2] each rise by one across a
 * dropped packet and a failing hook.
 */
package bons.furious.patch.valkyrienskies_mod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.internal.hooks.VsiCoreHooksIn;

class VsPacketsServerThreadTest {
    /** The server's thread is this test's thread. */
    private final MinecraftServer server = new MinecraftServer() {};
    /**
     * The bytes each hook call read, in order.
     */
    private final List<byte[]> received = new ArrayList<>();
    /**
     * Copies out the readable bytes at run time, so the check sees what the hook was handed,
     * whatever happens to the buffer later.
     */
    private final VsiCoreHooksIn in = (buf, player) -> {
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        received.add(bytes);
    };

    /**
     * m_9232_ reports the given disconnected state; the server and a listener are set so defer has
     * a server to queue on.
     */
    private ServerPlayer player(boolean disconnected) {
        ServerPlayer player = new ServerPlayer() {
            @Override
            public boolean m_9232_() {
                return disconnected;
            }
        };
        player.f_8924_ = server;
        player.f_8906_ = new ServerGamePacketListenerImpl();
        return player;
    }

    /**
     * Runs defer on a new thread and joins it, so the call is made off the server's thread.
     */
    private boolean deferFromAnotherThread(ByteBuf buf, ServerPlayer player) throws InterruptedException {
        AtomicBoolean deferred = new AtomicBoolean();
        Thread thread = new Thread(() -> deferred.set(VsPacketsServerThread.defer(in, buf, player)));
        thread.start();
        thread.join();
        return deferred.get();
    }

    @Test
    void packetFromANetworkThreadRunsLaterOnTheServerThreadFromACopy() throws Exception {
        long[] before = VsPacketsServerThread.counts();
        ByteBuf buf = Unpooled.buffer().writeBytes(new byte[] {1, 2, 3});
        assertTrue(deferFromAnotherThread(buf, player(false)));
        // The buffer is rewritten after deferral, yet the hook still gets 1, 2, 3, so defer must
        // have taken a copy.
        buf.clear().writeByte(9); // the caller reuses its buffer
        assertTrue(received.isEmpty());
        server.m_18699_();
        assertEquals(1, received.size());
        assertArrayEquals(new byte[] {1, 2, 3}, received.get(0));
        assertEquals(before[0] + 1, VsPacketsServerThread.counts()[0]);
    }

    @Test
    void onTheServerThreadOrWithoutServerThePacketIsLeftToTheCaller() {
        assertFalse(VsPacketsServerThread.defer(in, Unpooled.buffer(), player(false)));
        ServerPlayer serverless = player(false);
        serverless.f_8924_ = null;
        assertFalse(VsPacketsServerThread.defer(in, Unpooled.buffer(), serverless));
        // m_18696_ staying 0 shows that neither refused call queued work.
        assertEquals(0, server.m_18696_());
    }

    @Test
    void packetOfAPlayerGoneBeforeItRunsIsDroppedAndAFailureIsCounted() throws Exception {
        long[] before = VsPacketsServerThread.counts();
        assertTrue(deferFromAnotherThread(Unpooled.buffer(), player(true)));
        ServerPlayer player = player(false);
        VsiCoreHooksIn failing = (buf, p) -> {
            throw new IllegalStateException("bad packet");
        };
        Thread thread = new Thread(() -> VsPacketsServerThread.defer(failing, Unpooled.buffer(), player));
        thread.start();
        thread.join();
        server.m_18699_();
        assertTrue(received.isEmpty());
        long[] after = VsPacketsServerThread.counts();
        // Two packets were deferred: one for a disconnected player, which is dropped, and one
        // whose hook throws, so received stays empty.
        assertEquals(before[0] + 2, after[0]);
        assertEquals(before[1] + 1, after[1]);
        assertEquals(before[2] + 1, after[2]);
    }
}
