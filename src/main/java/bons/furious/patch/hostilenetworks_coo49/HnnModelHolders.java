package bons.furious.patch.hostilenetworks_coo49;

import dev.shadowsoffire.hostilenetworks.data.DataModelRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HnnModelHolders {
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.hostilenetworksModelHolderMemo", "true"));
    /**
     * Off by default. When on, every memo hit resolves the id through the registry again and
     * reports when the memo disagrees. It is meant for verification runs only.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.hostilenetworksModelHolderMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** A cap instead of an eviction. Above it the holder is still resolved, just not memoized. */
    static final int CAP = 4096;

    /**
     * Keyed by the raw id string. Entries are never removed, so the map only grows, up to about
     * CAP.
     */
    private static final ConcurrentHashMap<String, DynamicHolder<?>> MEMO = new ConcurrentHashMap<>();
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private HnnModelHolders() {
    }

    /**
     * The holder a data model stack points at. Null means "not handled here": either the stack
     * holds no model id, or the patch is off.
     */
    public static DynamicHolder<?> stored(ItemStack stack) {
        if (!enabled) {
            return null;
        }
        CompoundTag tag = stack.m_41737_("data_model");
        // Only a non-empty stack with a stored id is handled here.
        if (stack.m_41619_() || tag == null || !tag.m_128441_("id")) {
            return null;
        }
        String id = tag.m_128461_("id");

        // A hit returns the holder stored at the first resolution, without parsing the id again.
        DynamicHolder<?> hit = MEMO.get(id);
        if (hit != null) {
            if (SHADOW) {
                shadow(id, hit);
            }
            return hit;
        }

        // An exception from parsing or resolving the id reaches the caller, and nothing is
        // memoized.
        DynamicHolder<?> resolved = DataModelRegistry.INSTANCE.holder(new ResourceLocation(id));
        // The size check and the insert are separate steps, so concurrent misses can leave the map
        // slightly above CAP. If another thread stored the id first, its holder stays, and this
        // call still returns its own.
        if (MEMO.size() < CAP) {
            MEMO.putIfAbsent(id, resolved);
        }
        // Logged on the first miss, not on hits.
        if (!announced) {
            announced = true;
            LOGGER.info(
                    "Bons and Furious: {} applies (data model items find their model by the stored id without parsing it again){}",
                    "hostilenetworks_model_holder_memo",
                    SHADOW ? " - shadow verification on" : "");
        }
        return resolved;
    }

    private static void shadow(String id, DynamicHolder<?> cached) {
        SHADOW_CHECKS.incrementAndGet();
        Object fresh;
        try {
            fresh = DataModelRegistry.INSTANCE.holder(new ResourceLocation(id));
        } catch (RuntimeException e) {
            // A throwing lookup is kept as the answer, so it always counts as a mismatch and shows
            // in the warning.
            fresh = e;
        }
        // Identity, not equals: the memo has to return the same holder the registry returns.
        if (fresh != cached) {
            long count = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps rising.
            if (count <= 20) {
                LOGGER.warn(
                        "Bons and Furious: hostilenetworks_model_holder_memo shadow mismatch #{} for id '{}': kept {}, the registry answers {}",
                        count, id, cached, fresh);
            }
        }
    }

    public static int size() {
        return MEMO.size();
    }
}
