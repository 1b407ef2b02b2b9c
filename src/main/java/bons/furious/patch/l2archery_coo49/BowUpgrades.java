package bons.furious.patch.l2archery_coo49;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Keeps parsed upgrade ids - <b>l2archery_bow_upgrades_memo</b>.</p>
 *
 * <p>Each upgrade id string is parsed into a {@code ResourceLocation} once and the result handed back for
 * later reads of the same id, up to a fixed number of kept ids.</p>
 */
public final class BowUpgrades {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.l2archeryBowUpgradesMemo", "true"));
    /** Shadow verification - the id is still parsed and checked against the kept one. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.l2archeryBowUpgradesMemo.shadow");
    static final boolean COUNT = Boolean.getBoolean("bons_and_furious.l2archeryBowUpgradesMemo.count");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong HITS = new AtomicLong();

    /** Cap on the number of kept ids; ids past it are parsed each time. */
    static final int MAX_IDS = 4096;

    private static final ConcurrentHashMap<String, ResourceLocation> IDS = new ConcurrentHashMap<>();
    private static volatile boolean announced;

    private BowUpgrades() {}

    /** @return the resource location for this upgrade id, kept or freshly parsed. */
    public static ResourceLocation id(final String upgrade) {
        // With the patch off, every call parses anew.
        if (!enabled) return new ResourceLocation(upgrade);
        // On a miss, the fresh parse is returned. Under a race another thread's parse may be the
        // one kept, so the first calls for an id can return different objects.
        final ResourceLocation cached = IDS.get(upgrade);
        if (cached == null) {
            final ResourceLocation parsed = new ResourceLocation(upgrade);
            // Ids that arrive once the cap is reached are never kept, and entries are never
            // removed. The size check and the put are separate steps, so concurrent callers can
            // push the count slightly past MAX_IDS.
            if (IDS.size() < MAX_IDS) IDS.putIfAbsent(upgrade, parsed);
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: l2archery_bow_upgrades_memo applies (L2 Archery bows keep their parsed upgrade ids)");
            }
            return parsed;
        }
        if (SHADOW) {
            final ResourceLocation parsed = new ResourceLocation(upgrade);
            SHADOW_CHECKS.incrementAndGet();
            // Checks equals and also both parts compared separately.
            if (!parsed.equals(cached) || !parsed.m_135827_().equals(cached.m_135827_()) || !parsed.m_135815_().equals(cached.m_135815_())) {
                final long n = SHADOW_MISMATCHES.incrementAndGet();
                if (n <= 20) LOGGER.warn("Bons and Furious: l2archery_bow_upgrades_memo shadow mismatch for id {}: kept {}, parsed {}", upgrade, cached, parsed);
            }
            // Shadow mode returns the fresh parse, not the kept one.
            return parsed;
        }
        if (COUNT) HITS.incrementAndGet();
        return cached;
    }
}
