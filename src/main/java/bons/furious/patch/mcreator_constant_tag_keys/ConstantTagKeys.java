package bons.furious.patch.mcreator_constant_tag_keys;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the TagKey / ResourceLocation for a (registry, id) pair once each, and returns the cached
 * one on every later call. Both are immutable value objects, so sharing one instance between
 * callers is the same as handing out fresh ones. Each caller has its own flag; when it is off, the
 * original call is made.
 */
public final class ConstantTagKeys
{
    static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Keyed by the exact string given to location(). Two strings naming the same ResourceLocation
     * get separate entries and separate instances.
     */
    private static final ConcurrentHashMap<String, ResourceLocation> IDS = new ConcurrentHashMap<>();

    /*
     * Keyed by registry, then id.
     */
    private static final ConcurrentHashMap<ResourceKey<?>, ConcurrentHashMap<ResourceLocation, TagKey<?>>> TAGS = new ConcurrentHashMap<>();

    public static long idsMade;
    public static long keysMade;

    /*
     * Per caller: its key, its flag, and a one-shot note naming it when it first builds a tag
     * through here.
     */
    public static final class Caller
    {
        public final String key;
        public final String flag;

        public volatile boolean enabled;

        private volatile boolean announced;

        private final String what;

        Caller(String key, String flagName, String what)
        {
            this.key = key;

            this.flag = "bons_and_furious." + flagName;

            // A caller is on unless its property is "false" in any letter case. An unset property
            // counts as on.
            this.enabled = !"false".equalsIgnoreCase(System.getProperty(this.flag, "true"));

            this.what = what;
        }

        public ResourceLocation location(String namespaceAndPath)
        {
            if (!this.enabled)
            {
                // When the caller is off, a new ResourceLocation is built on every call, with no
                // caching.
                return new ResourceLocation(namespaceAndPath);
            }

            // A plain get comes first, so cached keys skip putIfAbsent.
            ResourceLocation result = IDS.get(namespaceAndPath);

            if (result == null)
            {
                result = new ResourceLocation(namespaceAndPath);

                /*
                 * The put happens once per key, so whoever wins it gets counted.
                 */
                ResourceLocation raced = IDS.putIfAbsent(namespaceAndPath, result);

                if (raced != null)
                {
                    result = raced;
                }
                else
                {
                    ++idsMade;
                }
            }

            return result;
        }

        public <T> TagKey<T> tag(ResourceKey<? extends Registry<T>> registry, ResourceLocation id)
        {
            if (!this.enabled)
            {
                return TagKey.m_203882_(registry, id);
            }

            // All callers share one TAGS cache. Only the on/off switch and the note belong to each
            // caller.
            return kept(registry, id, this);
        }

        public TagKey<Item> itemTag(ResourceLocation id)
        {
            if (!this.enabled)
            {
                return ItemTags.create(id);
            }

            // Uses the same row as tag(Registries.f_256913_, id), so both return one instance for
            // the same id.
            return kept(Registries.f_256913_, id, this);
        }

        public TagKey<Block> blockTag(ResourceLocation id)
        {
            if (!this.enabled)
            {
                return BlockTags.create(id);
            }

            return kept(Registries.f_256747_, id, this);
        }

        private void announce()
        {
            this.announced = true;

            LOGGER.info("Bons and Furious: {} applies ({})", this.key, this.what);
        }
    }

    private ConstantTagKeys()
    {
    }

    public static Caller caller(String key, String flagName, String what)
    {
        return new Caller(key, flagName, what);
    }

    /*
     * Neither the map nor the TagKey is built again for a key that was already built. When two
     * threads race, the one that loses the putIfAbsent takes the winner's TagKey.
     */
    @SuppressWarnings("unchecked")
    static <T> TagKey<T> kept(ResourceKey<? extends Registry<T>> registry, ResourceLocation id, Caller caller)
    {
        ConcurrentHashMap<ResourceLocation, TagKey<?>> row = TAGS.get(registry);

        // computeIfAbsent is reached only on the first use of a registry. It gives every thread
        // the same row, so no entry lands in a row that is later replaced.
        if (row == null)
        {
            row = TAGS.computeIfAbsent(registry, r -> new ConcurrentHashMap<>());
        }

        TagKey<T> result = (TagKey<T>) row.get(id);

        if (result == null)
        {
            // Racing threads may each build a TagKey here, but only one of them is kept.
            result = TagKey.m_203882_(registry, id);

            TagKey<?> raced = row.putIfAbsent(id, result);

            /*
             * Return what the map holds, not what was built.
             */
            result = (TagKey<T>) (raced != null ? raced : result);

            if (raced == null)
            {
                ++keysMade;
            }

            // The note fires only when this call found no cached key. A caller that only ever hits
            // keys built by another caller never logs its note.
            if (!caller.announced)
            {
                caller.announce();
            }
        }

        return result;
    }
}
