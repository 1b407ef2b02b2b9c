package bons.furious.patch.cnc_coo49;

import bons.pure.config.PureConfig;

import net.imasillylittleguy.cnc.init.CncModMobEffects;
import net.imasillylittleguy.cnc.network.CncModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hot-path scans for Critters n' Crawlers. Each one is on unless its system property is set to
 * {@code false}:
 *
 * <ul>
 *   <li>{@code cnc_encounter_flag_first} - the field guide handlers stop at once for animals a
 *       player has met;
 *   <li>{@code cnc_encounter_client_lean} - the same handlers run on the client only for the local
 *       player;
 *   <li>{@code cnc_sasquatch_knock_client_skip} - the sasquatch wood knock scan runs on the server
 *       only;
 *   <li>{@code cnc_sasquatch_texture_scan_interval} - sasquatches choose their texture every
 *       {@link Texture#N} ticks;
 *   <li>{@code cnc_sobbing_shader_own_only} - the Sobbing screen effect follows the local player
 *       and removes only its own effect.
 * </ul>
 */
public final class CncScans {
    /**
     * The logger name is shared with the other patches, so all of their notices come out under one
     * logger.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Only the literal "false", in any case, turns a toggle off. An unset, empty or misspelled
     * value leaves it on. The property read is "bons_and_furious." plus the camel-case name passed
     * in.
     */
    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** Each toggle above. */
    public static volatile boolean flagFirst = flag("cncEncounterFlagFirst");

    public static volatile boolean clientLean = flag("cncEncounterClientLean");

    public static volatile boolean knock = flag("cncSasquatchKnockClientSkip");

    public static volatile boolean texture = flag("cncSasquatchTextureScanInterval");

    public static volatile boolean sobbing = flag("cncSobbingShaderOwnOnly");

    public static final ResourceLocation GIANTBOAR_ADVANCEMENT = new ResourceLocation("cnc:giant_boar_killed");
    public static final ResourceLocation SKINWALKER_ADVANCEMENT = new ResourceLocation("cnc:skinwalkeradvancement");
    public static final ResourceLocation WECHUGE_ADVANCEMENT = new ResourceLocation("cnc:wechuge_killed");
    public static final ResourceLocation WENDIGO_ADVANCEMENT = new ResourceLocation("cnc:wendigo_killed");

    private CncScans() {
    }

    /**
     * The entity's Critters n' Crawlers player variables while flag-first is on, otherwise null.
     */
    public static CncModVariables.PlayerVariables metVariables(Entity receiver) {
        // Null when flag-first is off, when the receiver is null, or when the receiver lacks the
        // capability. Callers must treat null as "run the handler as shipped".
        return (flagFirst && receiver != null) ? receiver.getCapability(CncModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null)
                : null;
    }

    /**
     * Whether a server player's server knows the advancement; true for any other receiver.
     */
    public static boolean advancementLoaded(Entity receiver, ResourceLocation id) {
        // Only a server player in a server level is checked against the server's advancement
        // table. Any other receiver, including null, counts as loaded.
        return !(receiver instanceof ServerPlayer player && player.m_9236_() instanceof ServerLevel)
                || player.f_8924_.m_129889_().m_136041_(id) != null;
    }

    /** Marks the skipped scan in the profiler and reports flag-first once. */
    public static void leftOut(LevelAccessor accessor) {
        if (accessor instanceof Level level) {
            // Records the "getEntities" mark the skipped scan would have left, so profiles keep
            // the same shape.
            level.m_46473_().m_6174_("getEntities");
        }
        // This check is unlocked and cheap. announce re-checks under the class lock, so the notice
        // is still logged only once.
        if (!announcedFlagFirst) {
            announce(1);
        }
    }

    /**
     * Whether the squonk handler is left out: on the client, or for a living entity that is not
     * sobbing; always for a non-living entity.
     */
    public static boolean squonkLeftOut(Entity entity) {
        // With flag-first off or a null entity this returns false, so the handler runs.
        if (flagFirst && entity != null) {
            if (entity instanceof LivingEntity living) {
                return living.m_9236_().m_5776_() || !living.m_21023_((MobEffect) CncModMobEffects.SOBBING.get());
            }
            return true;
        }
        return false;
    }

    /** Whether the handler runs on the client for a player other than the local one. */
    public static boolean remotePlayerOnClient(LevelAccessor accessor, Entity entity) {
        // All four conditions must hold. A local player, a non-player or a server level keeps the
        // handler running.
        if (clientLean && accessor != null && accessor.m_5776_() && entity instanceof Player player && !player.m_7578_()) {
            if (accessor instanceof Level level) {
                level.m_46473_().m_6174_("getEntities");
            }
            if (!announcedClientLean) {
                announce(2);
            }
            return true;
        }
        return false;
    }

    /** Whether the squonk handler runs on the client. */
    public static boolean squonkOnClient(LevelAccessor accessor, Entity entity) {
        // Unlike remotePlayerOnClient, this skips for any entity once the level is a client one,
        // the local player included.
        if (clientLean && entity != null && accessor != null && accessor.m_5776_()) {
            if (accessor instanceof Level level) {
                level.m_46473_().m_6174_("getEntities");
            }
            if (!announcedClientLean) {
                announce(2);
            }
            return true;
        }
        return false;
    }

    /** Whether the sasquatch knock scan runs on the client. */
    public static boolean knockOnClient(LevelAccessor accessor) {
        // No profiler mark is left here, unlike the entity-scan skips.
        if (knock && accessor != null && accessor.m_5776_()) {
            if (!announcedKnock) {
                announce(3);
            }
            return true;
        }
        return false;
    }

    /**
     * Whether the sasquatch keeps its texture this tick; entities are staggered by their id so only
     * one tick in {@link Texture#N} rescans.
     */
    public static boolean textureHeld(Entity entity) {
        if (texture && entity != null) {
            // N is fixed at class initialization of Texture, so changing the setting needs a
            // restart.
            int interval = Texture.N;
            // Any interval of 1 or less means rescan every tick. This also keeps floorMod away
            // from a zero divisor.
            if (interval <= 1) {
                return false;
            }
            if (!announcedTexture) {
                announce(4);
            }
            // floorMod stays non-negative even if the sum overflows. With N = 4, a sum of 10 gives
            // 2 (held) and a sum of 12 gives 0 (rescan). The id offset spreads sasquatches across
            // the four ticks.
            return Math.floorMod(entity.f_19797_ + entity.m_19879_(), interval) != 0;
        }
        return false;
    }

    /**
     * Whether the Sobbing screen effect concerns a player other than the local one on the client.
     */
    public static boolean sobbingOtherPlayer(LevelAccessor accessor, net.minecraft.world.entity.Entity entity) {
        // Same shape as remotePlayerOnClient. Only a non-local player on a client level returns
        // true.
        if (sobbing && accessor != null && accessor.m_5776_() && entity instanceof Player player && !player.m_7578_()) {
            if (!announcedSobbing) {
                announce(5);
            }
            return true;
        }
        return false;
    }

    /**
     * The sasquatch texture cadence {@code N}, resolved once and only read afterwards.
     */
    public static final class Texture {
        private Texture() {
        }

        /**
         * N is not a compile-time constant, so it is resolved when Texture is first touched, not
         * when CncScans loads.
         */
        public static final int N = PureConfig.intValue("cnc_sasquatch_texture_scan_interval", 4, 1, 200);
    }

    /**
     * These are volatile so the unlocked pre-checks in callers see a flag set inside announce.
     */
    private static volatile boolean announcedFlagFirst, announcedClientLean, announcedKnock, announcedTexture,
            announcedSobbing;

    /**
     * Logs each feature's notice once: 1 flag-first, 2 client-lean, 3 knock, 4 texture, anything
     * else sobbing.
     */
    public static void announce(int index) {
        // The lock makes check-then-set atomic, so concurrent callers cannot log the same notice
        // twice.
        synchronized (CncScans.class) {
            switch (index) {
                case 1 -> {
                    if (announcedFlagFirst) {
                        return;
                    }
                    announcedFlagFirst = true;
                    LOGGER.info("Bons and Furious: cnc_encounter_flag_first: Critters n' Crawlers field guide handlers stop at once for animals a player has met");
                }
                case 2 -> {
                    if (announcedClientLean) {
                        return;
                    }
                    announcedClientLean = true;
                    LOGGER.info("Bons and Furious: cnc_encounter_client_lean: Critters n' Crawlers field guide handlers run on the client only for the local player");
                }
                case 3 -> {
                    if (announcedKnock) {
                        return;
                    }
                    announcedKnock = true;
                    LOGGER.info("Bons and Furious: cnc_sasquatch_knock_client_skip: the sasquatch wood knock scan runs on the server only");
                }
                case 4 -> {
                    if (announcedTexture) {
                        return;
                    }
                    announcedTexture = true;
                    LOGGER.info("Bons and Furious: cnc_sasquatch_texture_scan_interval: sasquatches choose their texture every {} ticks", Texture.N);
                }
                // Any index other than 1 to 4 lands here and is treated as sobbing.
                default -> {
                    if (announcedSobbing) {
                        return;
                    }
                    announcedSobbing = true;
                    LOGGER.info("Bons and Furious: cnc_sobbing_shader_own_only: the Sobbing screen effect follows the local player and removes only its own effect");
                }
            }
        }
    }
}
