/*
 * Tests ResourceStackMisses. hit answers a remembered miss with a new empty list and never calls
 * the walk. cacheable decides whether a fallback stack may remember misses: it needs at least one
 * entry, and every entry must be an entry view with no filter and a pack that immutable accepts.
 * When the decision turns from yes to no, the misses are cleared. immutable accepts archive-backed
 * packs and delegating packs whose children all qualify, up to four levels of nesting. The
 * RsStackViews interfaces expose stack internals through bons$ accessors.
 */
package bons.furious.patch.vanilla_resource_stack_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.resource.DelegatingPackResources;
import net.minecraftforge.resource.PathPackResources;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceStackMissesTest {
    /**
     * The id passed to hit.
     */
    private static final ResourceLocation ID = new ResourceLocation("minecraft", "models/block/absent.json");

    /** A stack entry as the mixin views it. */
    private static RsStackViews.Entry entry(PackResources pack, Predicate<ResourceLocation> filter) {
        // Exposes a pack and a filter object as an entry view.
        return new RsStackViews.Entry() {
            @Override
            public PackResources bons$rsStackC49Pack() {
                return pack;
            }

            @Override
            public Object bons$rsStackC49Filter() {
                return filter;
            }
        };
    }

    /** A fallback stack as the mixin views it. */
    private static final class Stack implements RsStackViews.Fallback {
        final List<Object> entries = new ArrayList<>();
        final Set<ResourceLocation> misses = new HashSet<>();
        int verdict;

        @Override
        public List<?> bons$rsStackC49Entries() {
            return entries;
        }

        @Override
        public Set<ResourceLocation> bons$rsStackC49Misses() {
            return misses;
        }

        @Override
        public int bons$rsStackC49Verdict() {
            return verdict;
        }

        @Override
        public void bons$rsStackC49SetVerdict(int verdict) {
            this.verdict = verdict;
        }
    }

    @Test
    void aRememberedMissIsAnsweredEmptyWithoutWalkingTheStack() {
        AtomicInteger walks = new AtomicInteger();
        Operation<List<Resource>> walk = args -> {
            walks.incrementAndGet();
            return List.of();
        };
        // The walk is never called, and each answer is a distinct empty list.
        List<Resource> first = ResourceStackMisses.hit(walk, ID);
        assertTrue(first.isEmpty());
        assertNotSame(first, ResourceStackMisses.hit(walk, ID));
        assertEquals(0, walks.get());
    }

    @Test
    void aStackIsCacheableWhileEveryEntryIsAnUnfilteredImmutablePack() {
        Stack stack = new Stack();
        // A stack with no entries is not cacheable.
        assertFalse(ResourceStackMisses.cacheable(stack), "an empty stack");

        // One unfiltered FilePackResources is enough.
        stack.entries.add(entry(new FilePackResources(), null));
        assertTrue(ResourceStackMisses.cacheable(stack));
        stack.misses.add(ID);
        // A stack that stays cacheable keeps its remembered misses.
        assertTrue(ResourceStackMisses.cacheable(stack));
        assertEquals(Set.of(ID), stack.misses);

        // A filtered entry makes the stack uncacheable and clears the misses kept under the
        // earlier decision.
        stack.entries.add(entry(new FilePackResources(), id -> true));
        assertFalse(ResourceStackMisses.cacheable(stack));
        assertTrue(stack.misses.isEmpty(), "the misses go with the old verdict");

        // An entry that is not an entry view also makes the stack uncacheable.
        stack.entries.set(1, "not an entry view");
        assertFalse(ResourceStackMisses.cacheable(stack));
    }

    @Test
    void onlyArchiveBackedPacksAreImmutable(@TempDir Path dir) throws Exception {
        // A PathPackResources rooted inside a zip file system counts as immutable.
        try (FileSystem zip = FileSystems.newFileSystem(dir.resolve("pack.zip"), Map.of("create", "true"))) {
            assertTrue(ResourceStackMisses.immutable(new PathPackResources("zipped", false, zip.getPath("/")), 0));
        }
        // A plain folder does not.
        assertFalse(ResourceStackMisses.immutable(new PathPackResources("folder", false, dir), 0));
        assertFalse(ResourceStackMisses.immutable(new VanillaPackResources(), 0), "no view of its paths");

        // A FilePackResources wrapped in four DelegatingPackResources still qualifies, but a fifth
        // level is refused.
        PackResources four = new FilePackResources();
        for (int i = 0; i < 4; i++) four = new DelegatingPackResources(List.of(four));
        assertTrue(ResourceStackMisses.immutable(four, 0));
        assertFalse(ResourceStackMisses.immutable(new DelegatingPackResources(List.of(four)), 0), "five levels deep");
        // A delegating pack with no children is refused.
        assertFalse(ResourceStackMisses.immutable(new DelegatingPackResources(List.of()), 0));
        // One mutable child, here a folder, makes the whole delegating pack mutable.
        assertFalse(ResourceStackMisses.immutable(
                new DelegatingPackResources(List.of(new FilePackResources(), new PathPackResources("folder", false, dir))), 0));
    }
}
