package bons.furious.patch.valkyrienskies_mod;

import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.slf4j.Logger;
import org.valkyrienskies.core.internal.hooks.VsiCoreHooksIn;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/// Hands Valkyrien Skies the player packets it receives off the server
/// thread to run on the server thread instead. A packet for a disconnected
/// player, or one the server no longer accepts, is dropped and counted.
public final class VsPacketsServerThread {

    private static final Logger LOGGER = LogUtils.getLogger();

    /// Set once the first deferred packet has been logged.
    private static final AtomicBoolean ANNOUNCED = new AtomicBoolean();

    /// Packets handed to the server thread, and packets dropped on the way.
    private static final AtomicLong QUEUED = new AtomicLong();
    private static final AtomicLong DROPPED = new AtomicLong();

    /// Packets VS threw on while handling them on the server thread.
    private static final AtomicLong FAILED = new AtomicLong();

    private VsPacketsServerThread() {}

    public static boolean defer(
            final VsiCoreHooksIn in, final ByteBuf buf, final ServerPlayer player
    ) {
        final MinecraftServer server = player.f_8924_;
        if (server == null || server.m_18695_()) {
            return false; // no server to defer to, or already on its thread
        }
        // The task reads its own copy, independent of the arriving buffer.
        final ByteBuf copy = Unpooled.copiedBuffer(buf);
        // compareAndSet lets exactly one thread log, even when several packets race in.
        if (ANNOUNCED.compareAndSet(false, true)) {
            LOGGER.info(
                "Bons and Furious: valkyrien_packets_server_thread runs Valkyrien Skies' player packets on the server thread (first one from {}, received on {})",
                player.m_6302_(), Thread.currentThread().getName()
            );
        }
        // Rejected when the server no longer accepts tasks; counted as dropped.
        try {
            // Runs from the copy made above, so the task does not need the arriving buffer after
            // defer returns.
            server.m_201446_(() -> run(server, in, copy, player));
            QUEUED.incrementAndGet();
        } catch (final RejectedExecutionException e) {
            DROPPED.incrementAndGet();
        }
        // True even when the task was rejected. The caller must not also handle the packet, so a
        // rejected packet is simply gone.
        return true;
    }

    /// Runs the packet on the server thread, or drops it when the player is
    /// gone or no longer connected.
    private static void run(
            final MinecraftServer server, final VsiCoreHooksIn in,
            final ByteBuf buf, final ServerPlayer sender
    ) {
        final ServerGamePacketListenerImpl play = sender.f_8906_;
        // Rechecked when the task runs, because the player may have disconnected between queueing
        // and running.
        if (!server.m_18695_() || sender.m_9232_() || play == null || !play.m_6198_()) {
            DROPPED.incrementAndGet();
            return;
        }
        try {
            in.onReceiveServer(buf, VSGameUtilsKt.getPlayerWrapper(sender));
        } catch (final Throwable e) {
            // Fatal VM errors still propagate; anything else drops the packet
            // and is logged only for the first few failures.
            if (e instanceof VirtualMachineError && !(e instanceof StackOverflowError)) {
                throw (VirtualMachineError) e;
            }
            final long failure = FAILED.incrementAndGet();
            // FAILED keeps counting past five; only the logging stops.
            if (failure <= 5) {
                LOGGER.error(
                    "Bons and Furious: valkyrien_packets_server_thread: Valkyrien Skies could not handle a packet from {} (failure {}); it was dropped",
                    sender.m_6302_(), failure, e
                );
            }
        }
    }

    /// Queued, dropped and failed packets since start.
    public static long[] counts() {
        // A packet dropped in run was already counted as queued, so it appears in both counts. The
        // three reads are not one snapshot.
        return new long[] { QUEUED.get(), DROPPED.get(), FAILED.get() };
    }
}
