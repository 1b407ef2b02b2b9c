package bons.furious.patch.emf_lean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.resource.DelegatingPackResources;
import net.minecraftforge.resource.PathPackResources;

import org.slf4j.Logger;

import traben.entity_model_features.utils.EMFResourceCaching;

/**
 * <b>emf_listed_resource_misses</b> — answer lookups of EMF model files that do not exist from
 * EMF's own {@code listResources} listing instead of walking the pack stack.
 *
 * <p>A lookup is answered {@code empty} only when both {@code emf/cem} and {@code optifine/cem}
 * have been listed since the last clear, the path is a {@link #candidate}, EMF's existence cache
 * does not mark it as present, and every pack of the manager is of a kind whose listing is
 * complete ({@link #listComplete}). Everything else is delegated.
 *
 * <ul>
 * <li>{@code bons_and_furious.emfListedResourceMisses=false} — disables the patch;</li>
 * <li>{@code bons_and_furious.emfListedResourceMisses.shadow=true} — performs the real lookup
 *     anyway and counts and logs every lookup that would have been answered wrongly.</li>
 * </ul>
 */
public final class EmfListedMisses
{
    /**
     * Shared by lookups and listings; logs the first answered lookup, pack verdicts and the first
     * 20 shadow mismatches.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The enable switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.emfListedResourceMisses", "true"));

    /** With this property the real lookup is still made and compared with the answer. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.emfListedResourceMisses.shadow");

    /** Lookups checked against the real lookup under {@link #SHADOW}. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Checked lookups that the real lookup found. Must be 0. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Lookups answered empty from the listing. */
    public static final AtomicLong ANSWERED = new AtomicLong();

    private static volatile boolean emfListed;    // emf/cem has been listed since the last clear

    private static volatile boolean optifineListed;   // optifine/cem has been listed since the last clear

    private static volatile ResourceManager verdictFor; // the manager listComplete holds for

    /**
     * Only meaningful while verdictFor is the current manager. cleared() does not reset it, but
     * nulling verdictFor forces a fresh decision on the next lookup.
     */
    private static volatile boolean listComplete;

    /**
     * Set once and never reset by cleared(), so the "applies" line is logged at most once per run.
     */
    private static volatile boolean announced;

    private EmfListedMisses()
    {
    }

    /** Forgets both listings and the pack verdict. */
    public static void cleared()
    {
        // Both flags must be set again by fresh listings before any lookup can be answered empty.
        emfListed = false;
        optifineListed = false;
        // Forces listComplete to rescan the packs even if the same manager instance comes back.
        verdictFor = null;
    }

    /**
     * A flag is set only after the original listing returns, so a listing that throws leaves it
     * unset. Starting paths are matched exactly: "emf/cem/" with a trailing slash sets nothing.
     */
    public static Map<ResourceLocation, Resource> listed(
            ResourceManager resourceManager,
            String startingPath,
            Predicate<ResourceLocation> filter,
            Operation<Map<ResourceLocation, Resource>> original)
    {
        Map<ResourceLocation, Resource> listing = original.call(resourceManager, startingPath, filter);
        if ("emf/cem".equals(startingPath))
        {
            emfListed = true;
        }
        else if ("optifine/cem".equals(startingPath))
        {
            optifineListed = true;
        }
        return listing;
    }

    public static Optional<Resource> lookup(
            ResourceManager resourceManager,
            ResourceLocation location,
            Operation<Optional<Resource>> original)
    {
        // Cheap flag and path checks come first; the pack scan in listComplete runs only for
        // candidate paths that EMF's cache does not mark as present.
        if (!enabled || !emfListed || !optifineListed
                || !candidate(location)
                // A path EMF already knows to exist is never answered empty.
                || Boolean.TRUE.equals(EMFResourceCaching.RESOURCE_EXISTENCE_CACHE.get(location.toString()))
                || !listComplete(resourceManager))
        {
            return original.call(resourceManager, location);
        }
        // With SHADOW on, the real result is always returned, so the patch changes no answer;
        // ANSWERED stays 0 and the "applies" line is never logged.
        if (SHADOW)
        {
            Optional<Resource> delegated = original.call(resourceManager, location);
            SHADOW_CHECKS.incrementAndGet();
            if (delegated.isPresent())
            {
                long mismatches = SHADOW_MISMATCHES.incrementAndGet();
                // Logging stops after 20, but the counter keeps counting.
                if (mismatches <= 20)
                {
                    LOGGER.warn("Bons and Furious: emf_listed_resource_misses shadow mismatch #{}: {} is not in EMF's listing but exists", mismatches, location);
                }
            }
            return delegated;
        }
        if (!announced)
        {
            announced = true;
            LOGGER.info(
                    "Bons and Furious: emf_listed_resource_misses applies (EMF model files that do not exist are answered from EMF's own listing)");
        }
        ANSWERED.incrementAndGet();
        return Optional.empty();
    }

    /**
     * @return whether the path lies under {@code emf/cem/} or {@code optifine/cem/}, is not a
     *         {@code .mcmeta} and has a file name with an extension
     */
    static boolean candidate(ResourceLocation location)
    {
        String path = location.m_135815_();
        if (!(path.startsWith("emf/cem/") || path.startsWith("optifine/cem/")) || path.endsWith(".mcmeta"))
        {
            return false;
        }
        // Worked examples: "emf/cem/zombie.jem" gives slash 7 and dot 14, and 14 > 8 and 14 < 17,
        // so it is a candidate. "emf/cem/.jem" (dot = slash + 1) is not. Neither is
        // "emf/cem/zombie.", nor "emf/cem/a.b/file", where the dot lies before the slash.
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash + 1 && dot < path.length() - 1;
    }

    /**
     * Decides once per manager whether every pack is a zip, mod-jar or vanilla pack.
     *
     * @return whether the listing of this manager is complete
     */
    static boolean listComplete(ResourceManager resourceManager)
    {
        // The cache is keyed on manager identity. listComplete is written before verdictFor, so a
        // thread that sees the new manager also sees its verdict.
        if (verdictFor == resourceManager)
        {
            return listComplete;
        }
        String unknown = null;
        try
        {
            Iterator<PackResources> packs = resourceManager.m_7536_().iterator();
            // The scan stops at the first pack of an unknown kind.
            while (packs.hasNext() && unknown == null)
            {
                unknown = unknownPack(packs.next());
            }
        }
        catch (Throwable t)
        {
            // Any failure, including errors, counts as incomplete, so lookups are delegated rather
            // than answered.
            unknown = "(pack list unavailable: " + t + ")";
        }
        boolean complete = unknown == null;
        if (!complete)
        {
            LOGGER.debug("Bons and Furious: emf_listed_resource_misses stands aside this reload: {} is not a zip, mod-jar or vanilla pack", unknown);
        }
        listComplete = complete;
        verdictFor = resourceManager;
        return complete;
    }

    /**
     * @return a description of the pack when it is of an unknown kind, or {@code null}
     */
    private static String unknownPack(PackResources pack)
    {
        // Exact class match: subclasses of the accepted kinds count as unknown.
        Class<?> kind = pack.getClass();
        if (kind == VanillaPackResources.class || kind == FilePackResources.class)
        {
            return null;
        }
        if (kind == DelegatingPackResources.class)
        {
            // A delegating pack is complete only if every child is, checked recursively.
            for (PackResources child : ((DelegatingPackResources) pack).getChildren())
            {
                String reason = unknownPack(child);
                if (reason != null)
                {
                    return reason;
                }
            }
            return null;
        }
        // Forge's mod pack is accepted only when its source is a jar file.
        if (kind.getName().equals("net.minecraftforge.resource.ResourcePackLoader$1"))
        {
            Path source = ((PathPackResources) pack).getSource();
            // A missing source or a directory source, such as an exploded mod, is rejected. If the
            // cast fails, the exception reaches the catch in listComplete.
            return source != null && Files.isRegularFile(source) ? null : kind.getName() + " (" + source + ", not a jar)";
        }
        // Every other kind is reported by its class name and makes the manager incomplete.
        return kind.getName();
    }
}
