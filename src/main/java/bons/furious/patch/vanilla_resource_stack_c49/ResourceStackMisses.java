package bons.furious.patch.vanilla_resource_stack_c49;

import com.google.common.collect.Lists;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.resource.DelegatingPackResources;
import net.minecraftforge.resource.PathPackResources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ResourceStackMisses {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaResourceStackMissCache", "true"));

    /** Debug gate: re-run the walk for every remembered miss and warn when it
     *  finds something. Off by default. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.vanillaResourceStackMissCache.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    private static volatile boolean announced;

    /** Class name of Forge's mod file pack, matched by name. */
    private static final String MOD_FILE_PACK = "net.minecraftforge.resource.ResourcePackLoader$1";

    private ResourceStackMisses() {}

    /**
     * May a miss remembered against {@code fallback} ever be replayed?
     *
     * <p>Only if every entry has no filter and an immutable pack. The verdict
     * is stored together with the entry count (count in the upper bits, 1 for
     * cacheable and 2 for not) and is recomputed when the count changes.
     */
    public static boolean cacheable(final RsStackViews.Fallback fallback) {
        final List<?> base = fallback.bons$rsStackC49Entries();
        final int count = base.size();
        final int verdict = fallback.bons$rsStackC49Verdict();
        // A verdict of 0 means none has been computed yet. For example, 3 eligible entries store
        // (3 << 2) | 1 = 13; then 13 >>> 2 = 3 matches the count, and 13 & 3 = 1 means cacheable.
        if (verdict != 0 && verdict >>> 2 == count) {
            return (verdict & 3) == 1;
        }
        final boolean eligible = entriesImmutable(base);
        if (verdict != 0) {
            // The count moved: the verdict is recomputed, so the misses
            // remembered under the old one are dropped with it.
            fallback.bons$rsStackC49Misses().clear();
        }
        fallback.bons$rsStackC49SetVerdict((count << 2) | (eligible ? 1 : 2));
        return eligible;
    }

    private static boolean entriesImmutable(final List<?> base) {
        // An empty stack is never cacheable.
        if (base.isEmpty()) {
            return false;
        }
        for (final Object entry : base) {
            // Any entry lacking the Entry view, or carrying a filter, makes the whole stack
            // uncacheable.
            if (!(entry instanceof RsStackViews.Entry e)
                    || e.bons$rsStackC49Filter() != null
                    || !immutable(e.bons$rsStackC49Pack(), 0)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the pack's contents cannot change: only known pack types backed
     *  by archives (or, for mod file packs, a regular file) qualify. Delegating
     *  packs are followed at most four levels deep. */
    static boolean immutable(final PackResources pack, final int hops) {
        // The entry pack starts at 0, so delegating children are followed down to hops 4 and no
        // further. A null pack never qualifies.
        if (pack == null || hops > 4) {
            return false;
        }
        // The class must match exactly, so subclasses of the listed types fall through to false.
        final Class<?> type = pack.getClass();
        if (type == FilePackResources.class) {
            // Zip-backed pack.
            return true;
        }
        // A delegating pack with no children does not qualify; otherwise every child must.
        if (type == DelegatingPackResources.class) {
            final Collection<PackResources> children = ((DelegatingPackResources) pack).getChildren();
            if (children == null || children.isEmpty()) {
                return false;
            }
            for (final PackResources child : children) {
                if (!immutable(child, hops + 1)) {
                    return false;
                }
            }
            return true;
        }
        // The pack is matched by class name and cast to Forge's PathPackResources. Its source must
        // be a regular file on the default file system, which excludes folders.
        if (type.getName().equals(MOD_FILE_PACK)) {
            // A mod jar: its source must be a regular file on the default file system.
            final Path source = ((PathPackResources) pack).getSource();
            return source != null && source.getFileSystem() == FileSystems.getDefault()
                    && Files.isRegularFile(source);
        }
        // A Forge path pack qualifies only when its source lives on a non-default file system,
        // such as a zip file system.
        if (type == PathPackResources.class) {
            return inArchive(((PathPackResources) pack).getSource());
        }
        if (type == net.minecraft.server.packs.PathPackResources.class) {
            return pack instanceof RsStackViews.FolderPack f && inArchive(f.bons$rsStackC49Root());
        }
        if (type == VanillaPackResources.class) {
            // Every root and every per-type path must lie in an archive. A single path on disk
            // disqualifies the whole pack.
            if (!(pack instanceof RsStackViews.VanillaPack v)) {
                return false;
            }
            final List<Path> roots = v.bons$rsStackC49Roots();
            final Map<PackType, List<Path>> typePaths = v.bons$rsStackC49TypePaths();
            if (roots == null || typePaths == null) {
                return false;
            }
            for (final Path root : roots) {
                if (!inArchive(root)) {
                    return false;
                }
            }
            for (final List<Path> paths : typePaths.values()) {
                for (final Path path : paths) {
                    if (!inArchive(path)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    private static boolean inArchive(final Path path) {
        // Any file system other than the default one counts as an archive here.
        return path != null && path.getFileSystem() != FileSystems.getDefault();
    }

    /** Answers a remembered miss with a new empty list; in shadow mode the
     *  walk is run again and its result returned if it found anything. */
    public static List<Resource> hit(final Operation<List<Resource>> original, final ResourceLocation id) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_resource_stack_miss_cache applies (resource lookups that found nothing in archive packs are remembered){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        if (!SHADOW) {
            // Each call returns a new empty list, so no two callers share one list.
            return Lists.reverse(new ArrayList<>());
        }
        SHADOW_CHECKS.incrementAndGet();
        // In shadow mode every remembered miss walks the stack again. A non-empty result is
        // returned, but this method leaves the remembered miss in place.
        final List<Resource> fresh = original.call(id);
        if (!fresh.isEmpty()) {
            final long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting past that.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_resource_stack_miss_cache shadow mismatch #{}: "
                        + "{} was remembered as missing but the walk found {}", n, id, fresh.size());
            }
            return fresh;
        }
        return Lists.reverse(new ArrayList<>());
    }
}
