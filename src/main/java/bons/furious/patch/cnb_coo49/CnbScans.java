package bons.furious.patch.cnb_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets how often CnB Coo-49 cactems and sporelings scan for entities. Flags (system properties
 * under {@code bons_and_furious.}, on unless set to "false"):
 * <ul>
 *   <li>"cnbCactemBecomeElderScanInterval" -
 *       {@code PureConfig.intValue("cnb_cactem_become_elder_scan_interval", 20)}.
 *   <li>"cnbCactemFollowElderScanInterval" -
 *       {@code PureConfig.intValue("cnb_cactem_follow_elder_scan_interval", 10)}.
 *   <li>"cnbCactemHealScanReuse" - an elder's heal search reuses a kept result;
 *       {@code PureConfig.intValue("cnb_cactem_heal_scan_reuse", 10)}.
 *   <li>"cnbCactemTradeScanInterval" -
 *       {@code PureConfig.intValue("cnb_cactem_trade_scan_interval", 10)}.
 *   <li>"cnbSporelingConvertScanInterval" -
 *       {@code PureConfig.intValue("cnb_sporeling_convert_scan_interval", 10)}.
 * </ul>
 *
 * <p>Each value is clamped to 1..200. Setting a flag off puts that one search back the way it
 * was.</p>
 */
public final class CnbScans {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Whether each scan patch is on. Turning it off puts that search back the way it was.
     */
    public static volatile boolean becomeElder = flag("cnbCactemBecomeElderScanInterval");

    public static volatile boolean followElder = flag("cnbCactemFollowElderScanInterval");

    public static volatile boolean heal = flag("cnbCactemHealScanReuse");

    public static volatile boolean trade = flag("cnbCactemTradeScanInterval");

    public static volatile boolean convert = flag("cnbSporelingConvertScanInterval");

    private CnbScans() {
    }

    /**
     * Defaults on; only "false" turns a flag off.
     */
    private static boolean flag(String key) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + key, "true"));
    }

    public static final class BecomeElder {
        /**
         * Each N sits in its own holder class, so its config value is read when that N is first
         * used, not when CnbScans loads, and stays fixed until restart.
         */
        public static final int N = PureConfig.intValue("cnb_cactem_become_elder_scan_interval", 20, 1, 200);

        private BecomeElder() {
        }
    }

    public static final class FollowElder {
        public static final int N = PureConfig.intValue("cnb_cactem_follow_elder_scan_interval", 10, 1, 200);

        private FollowElder() {
        }
    }

    public static final class Heal {
        public static final int N = PureConfig.intValue("cnb_cactem_heal_scan_reuse", 10, 1, 200);

        private Heal() {
        }
    }

    public static final class Trade {
        public static final int N = PureConfig.intValue("cnb_cactem_trade_scan_interval", 10, 1, 200);

        private Trade() {
        }
    }

    public static final class Convert {
        public static final int N = PureConfig.intValue("cnb_sporeling_convert_scan_interval", 10, 1, 200);

        private Convert() {
        }
    }

    /**
     * Counts a skipped scan on the level's profiler under "getEntities".
     */
    public static void countSkipped(Level level) {
        if (level != null) {
            level.m_46473_().m_6174_("getEntities");
        }
    }

    /**
     * A cactem elder's heal search. The last result is reused for up to {@code Heal.N - 1} further
     * calls in the same level, as long as none of the kept entities was removed or left the level.
     */
    public static List<?> healMembers(CactemHealScanHolder holder, Level level, Class<?> type, AABB area,
                                      Operation<List<?>> search) {
        // N is at least 1 after clamping; at 1 there is nothing to reuse, so every call searches.
        if (!CnbScans.heal || Heal.N <= 1) {
            return search.call(level, type, area);
        }
        List< ?> cached = holder.bons$cnbCoo49HealList();
        // Uses counts reuses since the last fresh search. With N = 10, a fresh search sets 0,
        // reuses take it to 1..9, and the next call searches again: one search and 9 reuses, 10
        // calls per cycle.
        if (cached != null && holder.bons$cnbCoo49HealLevel() == level
                && holder.bons$cnbCoo49HealUses() < Heal.N - 1) {
            // The kept entities move on, and a fresh scan would only see the ones still inside
            // the search area: out-of-date entries must drop out the same way.
            List<Object> members = new ArrayList<>(cached.size());
            boolean live = true;
            for (Object m : cached) {
                Entity e = (Entity) m;
                // One removed or moved entity discards the whole kept result and forces a fresh
                // search, rather than dropping just that entity.
                if (e.m_213877_() || e.m_9236_() != level) {
                    live = false;
                    break;
                }
                if (e.m_20191_().m_82381_(area)) {
                    members.add(e);
                }
            }
            if (live) {
                // The full kept list is stored again, not the filtered members, so an entity
                // outside this call's area is returned by a later reuse if it is inside that
                // call's area.
                holder.bons$cnbCoo49KeepHeal(cached, level, holder.bons$cnbCoo49HealUses() + 1);
                countSkipped(level);
                return members;
            }
        }
        List<?> fresh = search.call(level, type, area);
        // A fresh result restarts the use count at 0.
        holder.bons$cnbCoo49KeepHeal(fresh, level, 0);
        // Unlocked read as a fast path; announce checks again under the lock.
        if (!announcedHeal) {
            announce(3);
        }
        return fresh;
    }

    /**
     * Logs, once per scan, what the patch changes: 1 become elder, 2 follow elder, 3 heal,
     * 4 trade, anything else convert.
     */
    public static void announce(int which) {
        // The lock makes each check and set happen once across threads; the flags are volatile, so
        // the getters and healMembers read them without it.
        synchronized (CnbScans.class) {
            switch (which) {
                case 1:
                    if (announcedElder) return;
                    announcedElder = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_become_elder_scan_interval: cactems look for an elder every {} goal checks after finding one", BecomeElder.N);
                    break;
                case 2:
                    if (announcedFollow) return;
                    announcedFollow = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_follow_elder_scan_interval: cactems look for an elder to follow every {} goal checks while none is to be followed", FollowElder.N);
                    break;
                case 3:
                    if (announcedHeal) return;
                    announcedHeal = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_heal_scan_reuse: cactem elders reuse their heal search for {} calls", Heal.N);
                    break;
                case 4:
                    if (announcedTrade) return;
                    announcedTrade = true;
                    LOGGER.info("Bons and Furious: cnb_cactem_trade_scan_interval: cactem elders look for a dropped totem every {} goal checks while none is found", Trade.N);
                    break;
                default:
                    if (announcedConvert) return;
                    announcedConvert = true;
                    LOGGER.info("Bons and Furious: cnb_sporeling_convert_scan_interval: friendly sporelings look for items to convert every {} goal checks while none is found", Convert.N);
                    break;
            }
        }
    }

    public static boolean announcedElder() {
        return announcedElder;
    }

    public static boolean announcedFollow() {
        return announcedFollow;
    }

    public static boolean announcedTrade() {
        return announcedTrade;
    }

    public static boolean announcedConvert() {
        return announcedConvert;
    }

    private static volatile boolean announcedElder;
    private static volatile boolean announcedFollow;
    private static volatile boolean announcedHeal;
    private static volatile boolean announcedTrade;
    private static volatile boolean announcedConvert;
}
