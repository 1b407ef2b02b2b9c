package bons.furious.patch.l2archery_coo49;

import dev.xkmc.l2archery.content.entity.GenericArrowEntity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Keeps arrow texture locations - <b>l2archery_arrow_texture_memo</b>.</p>
 *
 * <p>The texture location found for an arrow item is kept, and handed back for later arrows of the same
 * item instead of looking it up again.</p>
 */
public final class ArrowTextures {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.l2archeryArrowTextureMemo", "true"));
    static final boolean COUNT = Boolean.getBoolean("bons_and_furious.l2archeryArrowTextureMemo.count");
    public static final AtomicLong HITS = new AtomicLong();

    /**
     * One location per item, never evicted. The first location kept for an item wins.
     */
    private static final ConcurrentHashMap<Item, ResourceLocation> KEPT = new ConcurrentHashMap<>();
    private static volatile boolean announced;

    private ArrowTextures() {}

    private static Item item(final GenericArrowEntity arrow) {
        return arrow.data.arrow().item();
    }

    /** @return the kept location, or null to do the lookup. */
    public static ResourceLocation probe(final GenericArrowEntity arrow) {
        // null tells the caller to do its own lookup, both when the patch is off and when the item
        // is null.
        if (!enabled) return null;
        final Item item = item(arrow);
        if (item == null) return null;
        final ResourceLocation kept = KEPT.get(item);
        if (COUNT && kept != null) HITS.incrementAndGet();
        return kept;
    }

    /** Keeps the found location, and passes it on. */
    public static ResourceLocation fill(final GenericArrowEntity arrow, final ResourceLocation found) {
        // A null result is never kept, so that item keeps being looked up.
        if (!enabled || found == null) return found;
        final Item item = item(arrow);
        // Under a race only one put succeeds. The location found here is passed on even if another
        // was kept. The message is logged on the first successful keep.
        if (item != null && KEPT.putIfAbsent(item, found) == null && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: l2archery_arrow_texture_memo applies (L2 Archery arrows keep their texture location per arrow item)");
        }
        return found;
    }
}
