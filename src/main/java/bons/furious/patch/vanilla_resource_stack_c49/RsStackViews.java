package bons.furious.patch.vanilla_resource_stack_c49;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * Views into the resource stack and pack classes that this patch needs,
 * as interfaces implemented on those classes.
 */
public final class RsStackViews {
    private RsStackViews() {}

    /** The fallback stack: its entries, the set of remembered misses and the
     *  stored cacheability verdict. */
    public interface Fallback {
        /**
         * The stack's entries. Elements that do not implement Entry make the stack uncacheable.
         */
        List<?> bons$rsStackC49Entries();

        /**
         * Cleared by cacheable when the entry count moves away from the stored verdict.
         */
        Set<ResourceLocation> bons$rsStackC49Misses();

        /**
         * 0 means not yet computed. Otherwise it holds count << 2, combined with 1 for cacheable
         * or 2 for not.
         */
        int bons$rsStackC49Verdict();

        void bons$rsStackC49SetVerdict(int verdict);
    }

    /** An entry of the stack: its pack and its filter. */
    public interface Entry {
        PackResources bons$rsStackC49Pack();

        /**
         * A non-null filter makes the entry ineligible for remembered misses.
         */
        Object bons$rsStackC49Filter();
    }

    /** A vanilla path pack's root. */
    public interface FolderPack {
        Path bons$rsStackC49Root();
    }

    /** {@code VanillaPackResources}' root paths and per-type paths. */
    public interface VanillaPack {
        List<Path> bons$rsStackC49Roots();

        Map<PackType, List<Path>> bons$rsStackC49TypePaths();
    }
}
