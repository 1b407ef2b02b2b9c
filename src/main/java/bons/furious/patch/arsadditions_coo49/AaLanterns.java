/*
 * Decides, per magelight block entity on the client, whether its glow bursts are left out, and
 * stores the answer in the public skipFar or skipDistance fields. The far gate needs passed
 * bytecode probes, particles that are not decreased and an unforced glow type before it tests the
 * camera against CULL. The distance gate tests only the configured radius in Value. Both gates use
 * beyond, which measures from the camera and never skips a block in a shipyard, and each gate logs
 * once, on its first skip.
 */
package bons.furious.patch.arsadditions_coo49;

import bons.pure.config.PureConfig;

import com.hollingsworth.arsnouveau.client.registry.ModParticles;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Gates the glow-particle bursts on the magelights. */
public final class AaLanterns {
    static final String FAR_KEY = "arsadditions_magelight_far_burst_skip";
    static final String DISTANCE_KEY = "arsadditions_magelight_particle_distance";

    public static volatile boolean farSkip = flag("arsadditionsMagelightFarBurstSkip");
    public static volatile boolean distanceSkip = flag("arsadditionsMagelightParticleDistance");

    /**
     * These hold only the most recent decision, and a decide call that returns early leaves the
     * previous value in place.
     */
    public static boolean skipFar;
    public static boolean skipDistance;
    public static long particlesSkippedFar;
    public static long particlesSkippedDistance;

    /**
     * This is 32.25 blocks: the 32-block cull named in the log message plus 0.25, compared in
     * beyond as a squared distance.
     */
    static final double CULL = 32.0 + 0.25;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announcedFar;
    private static volatile boolean announcedDistance;
    private static Boolean glowForced;

    private AaLanterns() {}

    /**
     * A missing property reads as true, so only the text false, in any case such as FALSE, turns a
     * gate off; any other text, such as no, leaves it on.
     */
    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    public static void decideFar(BlockEntity entity) {
        Level level = entity.m_58904_();
        // Nothing is decided without a level or when its f_46443_ flag is false, and skipFar then
        // keeps its earlier value.
        if (level == null || !level.f_46443_) {
            return;
        }
        // Only when the probes found the particle path unchanged.
        skipFar = farSkip && AaParticleProbe.ok() && exactPath() && beyond(entity, CULL);
        if (skipFar && !announcedFar) {
            announcedFar = true;
            LOGGER.info("Bons and Furious: {}: magelight lanterns beyond the 32-block particle cull leave their glow bursts out",
                    FAR_KEY);
        }
    }

    public static void decideDistance(BlockEntity entity) {
        Level level = entity.m_58904_();
        if (level == null || !level.f_46443_) {
            return;
        }
        // Unlike the far gate, this needs neither the probes nor the particle setting, only the
        // configured radius.
        skipDistance = distanceSkip && beyond(entity, Value.BLOCKS);
        if (skipDistance && !announcedDistance) {
            announcedDistance = true;
            LOGGER.info("Bons and Furious: {}: magelight lanterns beyond {} blocks leave their glow bursts out",
                    DISTANCE_KEY, Value.BLOCKS);
        }
    }

    /** True when particles are not decreased and the glow type does not override the limiter. */
    static boolean exactPath() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91066_ == null) {
            return false;
        }
        // The decreased setting is not the exact path, so the far gate never skips under it.
        if (minecraft.f_91066_.m_231929_().m_231551_() == ParticleStatus.DECREASED) {
            return false;
        }
        // The glow type's m_123742_ result is read once and cached in glowForced; if reading it
        // throws, true is cached and the far gate stays off from then on.
        Boolean forced = glowForced;
        if (forced == null) {
            try {
                forced = ModParticles.GLOW_TYPE.get().m_123742_();
            } catch (Throwable ignored) {
                forced = Boolean.TRUE;
            }
            glowForced = forced;
        }
        return !forced;
    }

    /**
     * Horizontal distance from the block centre, vertical distance from the band
     * between 0.1 and 0.3 above the block's base.
     */
    static boolean beyond(BlockEntity entity, double radius) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91063_ == null) {
            return false;
        }
        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 eye = camera == null ? null : camera.m_90583_();
        if (eye == null) {
            return false;
        }
        BlockPos pos = entity.m_58899_();
        double dx = pos.m_123341_() + 0.5 - eye.f_82479_;
        double dz = pos.m_123343_() + 0.5 - eye.f_82481_;
        double low = pos.m_123342_() + 0.1;
        double high = pos.m_123342_() + 0.3;
        // dy is zero while the eye is inside the band. For a block at 10,64,10 and an eye at
        // 40.5,64.2,10.5, dx is -30 and dy and dz are 0, so 900 against 32.25² ≈ 1040 is within
        // CULL and nothing is skipped.
        double dy = eye.f_82480_ < low ? low - eye.f_82480_ : (eye.f_82480_ > high ? eye.f_82480_ - high : 0.0);
        if (dx * dx + dy * dy + dz * dz <= radius * radius) {
            return false;
        }
        // Shipyard coordinates say nothing about the distance to the camera.
        return !inShipyard(entity.m_58904_(), pos);
    }

    private static volatile MethodHandle shipyard;
    private static volatile boolean shipyardLooked;

    /** Valkyrien Skies is optional, so its check is looked up reflectively; a failing call counts as in the shipyard. */
    static boolean inShipyard(Level level, BlockPos pos) {
        // The lookup runs once; when the class is absent the handle stays null and every block
        // counts as outside a shipyard.
        if (!shipyardLooked) {
            try {
                Class<?> valkyriens = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
                shipyard = MethodHandles.publicLookup()
                        .findStatic(valkyriens, "isBlockInShipyard", MethodType
                                .methodType(boolean.class, Level.class, BlockPos.class));
            } catch (Throwable ignored) {
                shipyard = null;
            }
            shipyardLooked = true;
        }
        MethodHandle handle = shipyard;
        if (handle == null) {
            return false;
        }
        try {
            // invokeExact needs the exact boolean(Level, BlockPos) type, which the cast and the
            // argument types supply; a throw returns true, so beyond keeps the bursts.
            return (boolean) handle.invokeExact(level, pos);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /** The distance gate's radius in blocks, read on first use. */
    static final class Value {
        /**
         * Because it sits in a nested class, the config is read when decideDistance first touches
         * BLOCKS, not when AaLanterns loads.
         */
        static final int BLOCKS = PureConfig.intValue(DISTANCE_KEY, 32, 1, 1024);
    }
}
