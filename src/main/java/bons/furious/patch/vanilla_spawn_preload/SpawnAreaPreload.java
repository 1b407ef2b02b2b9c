/*
 * Loads the chunk rectangle around the spawn position of the level the server returns, before
 * players are accepted, and holds each chunk with its own ticket type. prepare takes a block
 * radius from the level's rules and world border, caps it at MAX_RADIUS, widens it by 33 blocks
 * and turns it into chunk bounds. It places a ticket on every chunk first, then loads them one by
 * one while a daemon keeper thread rewrites the server's next-tick field each second through
 * reflection. The keeper is always stopped in a finally block, and the field is written once more
 * afterwards.
 */
package bons.furious.patch.vanilla_spawn_preload;

import java.lang.reflect.Field;
import java.util.Comparator;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SpawnAreaPreload {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final int MAX_RADIUS = 64;
    private static final TicketType<ChunkPos> SPAWN = TicketType.m_9462_("bons_and_furious_spawn",
            Comparator.comparingLong(ChunkPos::m_45588_));

    // The server's next tick time, reflected once so the loading thread can keep the watchdog fed
    // during a long preparation. A failure only logs a warning and disables the keeper.
    private static final Field NEXT_TICK_TIME = nextTickTime();

    private static Field nextTickTime() {
        try {
            java.lang.reflect.Field field = MinecraftServer.class.getDeclaredField("f_129726_");
            field.setAccessible(true);
            return field;
        } catch (Throwable error) {
            LOGGER.warn("Bons and Furious: spawn preparation cannot reach the server's next tick time ({}); a long preparation may trip the watchdog", error.toString());
            return null;
        }
    }

    /**
     * Any failure to write is ignored, so neither the keeper loop nor prepare can be broken by it.
     */
    private static void keepWatchdogInformed(MinecraftServer server) {
        if (NEXT_TICK_TIME == null) return;
        try {
            NEXT_TICK_TIME.setLong(server, Util.m_137550_());
        } catch (Throwable ignored) {
        }
    }

    private static final long KEEPER_LIMIT_NANOS = 900_000_000_000L; // 15 minutes

    /**
     * Returns null when the field could not be reached; stopKeeper treats null as nothing to stop.
     */
    private static Thread startKeeper(MinecraftServer server) {
        if (NEXT_TICK_TIME == null) return null;
        Thread keeper = new Thread(() -> {
            long deadline = System.nanoTime() + KEEPER_LIMIT_NANOS;
            while (System.nanoTime() < deadline) {
                keepWatchdogInformed(server);
                try {
                    Thread.sleep(1_000L);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }, "Bons and Furious spawn preparation");
        keeper.setDaemon(true);
        keeper.start();
        return keeper;
    }

    /**
     * The interrupt wakes the keeper from its sleep so it returns at once; the join waits at most
     * two seconds, and if this thread is itself interrupted while waiting, its interrupt flag is
     * set again.
     */
    private static void stopKeeper(Thread keeper) {
        if (keeper == null) return;
        keeper.interrupt();
        try {
            keeper.join(2_000L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private SpawnAreaPreload() {
    }

    public static void prepare(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        if (level == null) {
            return;
        }
        BlockPos spawn = level.m_220360_();
        int radius = 0;
        // The radius stays 0 unless the dimension check passes and the game type is not adventure.
        // Example: configured 10 and border value 30.7 give immediate 30 and radius 10; an
        // immediate value of 0 or 1 forces radius 1.
        if (level.m_6042_().f_223549_() && server.m_129910_().m_5464_() != GameType.ADVENTURE) {
            int configured = Math.max(0, server.m_129803_(level));
            double functional = level.m_6857_().m_61941_(spawn.m_123341_(), spawn.m_123343_());
            int immediate = Mth.m_14107_(functional);
            radius = immediate <= 1 ? 1 : Math.min(configured, immediate);
        }
        if (radius > MAX_RADIUS) {
            LOGGER.warn("Bons and Furious: spawn preparation: spawn radius {} exceeds the {}-block preparation limit; distant spawn candidates may still need terrain generation", radius, MAX_RADIUS);
            radius = MAX_RADIUS;
        }
        // Shift binds more loosely than plus and minus, so the whole sum is shifted, and the
        // arithmetic shift rounds negatives down. Example: spawn x 100, radius 10 gives
        // targetRadius 43, minX 57>>4 = 3, maxX 143>>4 = 8; spawn x 0 gives minX -43>>4 = -3.
        int targetRadius = radius + 32 + 1;
        int minX = spawn.m_123341_() - targetRadius >> 4;
        int maxX = spawn.m_123341_() + targetRadius >> 4;
        int minZ = spawn.m_123343_() - targetRadius >> 4;
        int maxZ = spawn.m_123343_() + targetRadius >> 4;

        long start = System.nanoTime();
        // With the six by six chunk example this gives 36.
        int total = (maxX - minX + 1) * (maxZ - minZ + 1);
        LOGGER.info("Bons and Furious: spawn preparation: preparing {} spawn chunks before accepting players", total);
        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                ChunkPos pos = new ChunkPos(x, z);
                level.m_7726_().m_8387_(SPAWN, pos, 0, pos);
            }
        }
        // While the chunks load, a keeper thread touches the server's next-tick field every second
        // (for at most KEEPER_LIMIT_NANOS) so the watchdog stays fed; it is stopped as soon as the
        // loading is done.
        Thread keeper = startKeeper(server);
        try {
            for (int x = minX; x <= maxX; ++x) {
                for (int z = minZ; z <= maxZ; ++z) {
                    // Loading sits inside the try, so the keeper is stopped and the field is
                    // written again even if a load throws.
                    level.m_6325_(x, z);
                }
            }
        } finally {
            stopKeeper(keeper);
            keepWatchdogInformed(server);
        }
        LOGGER.info("Bons and Furious: spawn preparation complete: {} chunks retained without ticking in {} ms; startup may now finish", total, (System.nanoTime() - start) / 1_000_000L);
    }
}
