package bons.furious.patch.l2archery_coo49;

import dev.xkmc.l2archery.content.config.BowArrowStatConfig;
import dev.xkmc.l2archery.content.feature.core.PotionArrowFeature;
import dev.xkmc.l2archery.content.item.BowData;
import dev.xkmc.l2archery.content.item.GenericBowItem;
import dev.xkmc.l2archery.content.item.IBowConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Keeps the bow FOV's numbers for the held bow - <b>l2archery_fov_config_memo</b>.</p>
 *
 * <p>The FOV time and FOV of the held bow's configuration are kept while the bow's item, upgrades and
 * enchantments and the global stat configuration stay the same, and read back without building the
 * configuration again.</p>
 */
public final class BowFov {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.l2archeryFovConfigMemo", "true"));
    /** Shadow verification - the configuration is still built and checked against the kept numbers. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.l2archeryFovConfigMemo.shadow");
    static final boolean COUNT = Boolean.getBoolean("bons_and_furious.l2archeryFovConfigMemo.count");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong HITS = new AtomicLong();

    /**
     * A single entry: only one bow's numbers are kept, and switching bows rebuilds them.
     */
    private static volatile Kept kept;
    private static volatile boolean announced;

    private BowFov() {}

    /**
     * Keeps the FOV numbers of a configuration, under the stat configuration and the bow data that produced
     * them; everything else is read through to the configuration.
     */
    static final class Kept implements IBowConfig {
        final BowData data;
        final Object config;
        final IBowConfig from;
        final int fovTime;
        final float fov;

        Kept(final BowData data, final Object config, final IBowConfig from) {
            this.data = data;
            this.config = config;
            this.from = from;
            // fov_time and fov are read once, here. Every other stat is read live from the
            // configuration.
            final IBowConfig c = from;
            fovTime = c.fov_time();
            fov = c.fov();
        }

        @Override
        public int fov_time() {
            return fovTime;
        }

        @Override
        public float fov() {
            return fov;
        }

        @Override
        public float speed() {
            return from.speed();
        }

        @Override
        public int pull_time() {
            return from.pull_time();
        }

        @Override
        public PotionArrowFeature getEffects() {
            return from.getEffects();
        }

        @Override
        public float damage() {
            return from.damage();
        }

        @Override
        public int punch() {
            return from.punch();
        }

        @Override
        public void addStatTooltip(List<Component> tooltip) {
            from.addStatTooltip(tooltip);
        }
    }

    static boolean same(final BowData a, final BowData b) {
        // Upgrades are compared by identity, position by position, so the same upgrades in another
        // order count as different.
        if (a.item() != b.item()) return false;
        final var ga = a.upgrade();
        final var gb = b.upgrade();
        final int n = ga.size();
        if (n != gb.size()) return false;
        for (int i = 0; i < n; i++) if (ga.get(i) != gb.get(i)) return false;
        final var ea = a.ench();
        final var eb = b.ench();
        if (ea.size() != eb.size()) return false;
        // Both maps are empty, because their sizes already matched.
        if (ea.isEmpty()) return true;
        // Enchantments are compared in iteration order, keys by identity and values by equals.
        // itb.next() cannot run out because the sizes are equal.
        final Iterator<? extends Map.Entry<?, ?>> ita = ea.entrySet().iterator();
        final Iterator<? extends Map.Entry<?, ?>> itb = eb.entrySet().iterator();
        while (ita.hasNext()) {
            final var x = ita.next();
            final var y = itb.next();
            if (x.getKey() != y.getKey() || !java.util.Objects.equals(x.getValue(), y.getValue())) return false;
        }
        return true;
    }

    /** @return the bow's data, or the kept data when it matches the bow and the configuration has not changed. */
    public static BowData data(final GenericBowItem item, final ItemStack bow) {
        final BowData data = BowData.of(item, bow);
        if (!enabled) return data;

        final Object config = BowArrowStatConfig.get();
        final Kept c = kept;
        // Rebuilt on the first call, when the stat configuration object changes, or when the bow
        // data differs.
        if (c == null || c.config != config || !same(c.data, data)) {
            kept = new Kept(data, config, data.getConfig());
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: l2archery_fov_config_memo applies (the bow FOV keeps the numbers of the held bow's upgrades and enchantments)");
            }
            return data;
        }
        if (SHADOW) {
            final IBowConfig r = data.getConfig();
            final int ft = r.fov_time();
            final float fv = r.fov();
            SHADOW_CHECKS.incrementAndGet();
            // Raw bits are compared, so 0.0 and -0.0 differ and NaNs compare by bit pattern.
            if (ft != c.fovTime || Float.floatToRawIntBits(fv) != Float.floatToRawIntBits(c.fov)) {
                final long n = SHADOW_MISMATCHES.incrementAndGet();
                if (n <= 20) LOGGER.warn("Bons and Furious: l2archery_fov_config_memo shadow mismatch: kept fov_time {} fov {}, the shipped code {} {}", c.fovTime, c.fov, ft, fv);
            }
            // In shadow mode the fresh data is returned, and config() also bypasses the kept
            // numbers.
            return data;
        }
        if (COUNT) HITS.incrementAndGet();
        // Handing back the kept object lets config() recognise it by identity and serve the kept
        // numbers.
        return c.data;
    }

    /** @return the kept numbers for the kept data, otherwise the data's own configuration. */
    public static IBowConfig config(final BowData data) {
        final Kept c = kept;
        // Only data returned by data() as the kept object matches this check.
        if (c != null && data == c.data && enabled && !SHADOW) return c;
        return data.getConfig();
    }
}
