package bons.furious.patch.iceandfire_c49;

import com.github.alexthe666.iceandfire.entity.props.EntityData;
import com.github.alexthe666.iceandfire.entity.props.EntityDataProvider;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps Ice and Fire's entity data answer on the entity itself, so repeated
 * lookups skip Ice and Fire's cache until the entity's id leaves that cache.
 * <p>
 * Every memo handed out is also registered per side, so removing an id from, or
 * clearing, Ice and Fire's cache invalidates the memos that came from it.
 * <p>
 * With shadow verification on, the original call is always made and compared
 * against the memo; mismatches are counted and the first few logged.
 */
public final class EntityDataMemo
{
    public static final String KEY = "iceandfire_entity_data_memo";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.iceandfireEntityDataMemo", "true"));

    /**
     * Check the memo against the original call.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.iceandfireEntityDataMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * One registry per side, matching {@code EntityDataProvider.SERVER_CACHE} and
     * {@code EntityDataProvider.CLIENT_CACHE}.
     */
    private static final Int2ObjectOpenHashMap<Memo> SERVER = new Int2ObjectOpenHashMap<>();
    private static final Int2ObjectOpenHashMap<Memo> CLIENT = new Int2ObjectOpenHashMap<>();

    private static volatile boolean announced;

    private EntityDataMemo()
    {
    }

    /**
     * What the call answered, for which id, and from which side's cache.
     */
    public static final class Memo
    {
        final Map<?, ?> map;
        final int id;
        final LazyOptional<EntityData> value;

        /**
         * Cleared when this entry leaves its registry, so a holder still pointing at
         * it falls back to the original call.
         */
        volatile boolean valid = true;

        Memo(Map<?, ?> map, int id, LazyOptional<EntityData> value)
        {
            this.map = map;
            this.id = id;
            this.value = value;
        }
    }

    private static Int2ObjectOpenHashMap<Memo> registry(Map<?, ?> map)
    {
        // Sides are told apart by reference identity with Ice and Fire's two cache maps; any other
        // map yields null, meaning no registry.
        return map == EntityDataProvider.CLIENT_CACHE ? CLIENT : map == EntityDataProvider.SERVER_CACHE ? SERVER : null;
    }

    public static LazyOptional<EntityData> lookup(Entity entity, Operation<LazyOptional<EntityData>> original)
    {
        if (!enabled || !(entity instanceof EntityDataMemoHolder holder))
        {
            return original.call(entity);
        }

        int id = entity.m_19879_();
        // The side follows the entity's level: a client level reads the client cache, any other
        // the server cache.
        Map<?, ?> map = entity.m_9236_().m_5776_() ? EntityDataProvider.CLIENT_CACHE : EntityDataProvider.SERVER_CACHE;
        Memo memo = holder.bons$iafDataMemo();

        // A memo is reused only while it is still registered and was made for this id and side; an
        // entity whose id changed or which moved sides takes the original path again.
        if (memo == null || !memo.valid || memo.id != id || memo.map != map)
        {
            LazyOptional<EntityData> value = original.call(entity);

            // Only an answer that is the cache's own entry for this id is kept.
            if (value != null && map.get(id) == value)
            {
                // memo() returns null for an unknown map, which clears the holder's memo so the
                // next lookup calls the original again.
                holder.bons$iafDataMemo(memo(map, id, value));

                if (!announced)
                {
                    announced = true;
                    LOGGER.info("Bons and Furious: {} applies (Ice and Fire's entity data is answered from a per-entity memo until the entity's id leaves Ice and Fire's cache){}", KEY, SHADOW ? " - shadow verification on" : "");
                }
            }

            // The original's answer is returned whether or not it was kept.
            return value;
        }

        if (SHADOW)
        {
            // In shadow mode the original call is always made and its answer returned, so the memo
            // is only compared, never answered from.
            return shadow(entity, original, memo);
        }

        return memo.value;
    }

    private static LazyOptional<EntityData> shadow(Entity entity, Operation<LazyOptional<EntityData>> original, Memo memo)
    {
        LazyOptional<EntityData> truth = original.call(entity);

        // A reference compare only.
        SHADOW_CHECKS.incrementAndGet();

        if (truth != memo.value)
        {
            long n = SHADOW_MISMATCHES.incrementAndGet();

            // Only the first 20 mismatches are logged; the counter keeps counting past that.
            if (n <= 20)
            {
                LOGGER.warn("Bons and Furious: {} shadow mismatch for {} (id {}): the memo holds {}, Ice and Fire answers {}", KEY, entity, memo.id, memo.value, truth);
            }
        }

        return truth;
    }

    private static Memo memo(Map<?, ?> map, int id, LazyOptional<EntityData> value)
    {
        Int2ObjectOpenHashMap<Memo> registry = registry(map);

        if (registry == null)
        {
            // Not one of the two known caches: no memo.
            return null;
        }

        // Both the lookup path and the removal hooks reach the registry, and fastutil's map has no
        // locking of its own.
        synchronized (registry)
        {
            Memo current = registry.get(id);

            // Reuse an entry that already holds this answer.
            if (current != null && current.valid && current.value == value)
            {
                return current;
            }

            // The entry being replaced stops being answered from.
            if (current != null)
            {
                // Holders still pointing at the old entry see it invalid and fall back to the
                // original call.
                current.valid = false;
            }

            Memo memo = new Memo(map, id, value);
            registry.put(id, memo);

            return memo;
        }
    }

    /**
     * Called when a key is removed from one of Ice and Fire's caches.
     *
     * @param key the id when it is an {@code Integer}; anything else invalidates the whole side
     */
    public static void removed(Map<?, ?> map, Object key)
    {
        Int2ObjectOpenHashMap<Memo> registry = registry(map);

        if (registry == null)
        {
            return;
        }

        synchronized (registry)
        {
            // An Integer key drops only that id's entry; its holders then fall back to the
            // original call.
            if (key instanceof Integer id)
            {
                Memo memo = registry.remove(id);

                if (memo != null)
                {
                    memo.valid = false;
                }
            }
            else
            {
                // A key that is not an id: drop every memo of this side.
                for (Memo memo : registry.values())
                {
                    memo.valid = false;
                }

                registry.clear();
            }
        }
    }

    /**
     * Called when one of Ice and Fire's caches is cleared.
     */
    public static void cleared(Map<?, ?> map)
    {
        Int2ObjectOpenHashMap<Memo> registry = registry(map);

        if (registry == null)
        {
            return;
        }

        synchronized (registry)
        {
            // Every memo is marked invalid before the registry is emptied, so holders that keep a
            // reference stop answering from it.
            for (Memo memo : registry.values())
            {
                memo.valid = false;
            }

            registry.clear();
        }
    }

    /**
     * How many entries a side has.
     */
    public static int memoCount(boolean client)
    {
        Int2ObjectOpenHashMap<Memo> registry = client ? CLIENT : SERVER;

        synchronized (registry)
        {
            return registry.size();
        }
    }
}
