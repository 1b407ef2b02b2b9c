/*
 * Checks ZipListings, which answers a pack's folder listing from an index of the zip's entries.
 * The index groups entries by their name up to the third slash, is built once per open ZipFile,
 * and is stored on the pack through the Holder interface. A zip that repeats a name, or the
 * enabled switch being off, falls back to the enumeration given by the caller's function. The file
 * also covers the shadow comparison counter and Neighbours, which turns a class name and its
 * ClassNode into a reason to stand down or recognises this project's own mixin. zip() writes empty
 * entries with the given names into a temporary file.
 */
package bons.furious.patch.vanilla_zip_index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.minecraft.server.packs.PackType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

class ZipListingsTest {
    @TempDir
    Path dir;

    static final class Pack implements ZipListings.Holder {
        /**
         * Starts null; ZipListings stores the index it builds here, and the tests read it back to
         * check reuse.
         */
        ZipListings.Index index;
        /**
         * One lock object per pack, handed out through bons$zipIndexLock.
         */
        final Object lock = new Object();

        public ZipListings.Index bons$zipIndex() {
            return index;
        }

        public void bons$zipIndex(ZipListings.Index index) {
            this.index = index;
        }

        public Object bons$zipIndexLock() {
            return lock;
        }
    }

    File zip(String... names) throws IOException {
        File file = Files.createTempFile(dir, "pack", ".zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        return file;
    }

    static List<String> names(Enumeration<? extends ZipEntry> e) {
        return Collections.list(e).stream().map(ZipEntry::getName).toList();
    }

    static Enumeration<? extends ZipEntry> list(Pack pack, ZipFile zip, String namespace, String path) {
        // The fallback receives an argument array whose first element is the zip and returns that
        // zip's own entry walk.
        return ZipListings.entries(pack, zip, PackType.CLIENT_RESOURCES, namespace, path, z -> ((ZipFile) z[0]).entries());
    }

    @Test
    void aFolderIsListedFromTheIndexBuiltOnceForTheZip() throws IOException {
        try (ZipFile zip = new ZipFile(zip("pack.mcmeta", "assets/", "assets/ns/textures/a.png", "assets/ns/models/m.json",
                "assets/ns/textures/block/b.png", "assets/other/textures/c.png", "data/ns/textures/d.json"))) {
            Pack pack = new Pack();
            // The answer is the whole "assets/ns/textures/" bucket, a.png included, even though
            // the request was for textures/block.
            assertEquals(List.of("assets/ns/textures/a.png", "assets/ns/textures/block/b.png"), names(list(pack, zip, "ns", "textures/block")));
            ZipListings.Index index = pack.index;
            // The count covers all seven names, including pack.mcmeta and the bare "assets/"
            // folder entry.
            assertEquals(7, index.entries());
            assertEquals(List.of("assets/ns/models/m.json"), names(list(pack, zip, "ns", "models")));
            assertSame(index, pack.index, "the index serves every later listing");
            // An unknown namespace gives an empty enumeration, not null.
            assertEquals(List.of(), names(list(pack, zip, "absent", "textures")));
            // The same file opened as a new ZipFile does not reuse the old index: the index
            // rebuilt for it records the new zip.
            try (ZipFile reopened = new ZipFile(zip.getName())) {
                list(pack, reopened, "ns", "models");
                assertSame(reopened, pack.index.zip, "a reopened zip gets its own index");
            }
        }
    }

    @Test
    void theBucketIsTheNameUpToItsThirdSlash() {
        assertEquals("assets/ns/textures/", ZipListings.key("assets/ns/textures/a/b.png"));
        String exact = "assets/ns/textures/";
        // A name that already ends at its third slash comes back as the same String instance.
        assertSame(exact, ZipListings.key(exact));
        // A name with fewer than three slashes has no bucket.
        assertNull(ZipListings.key("assets/ns"));
        assertNull(ZipListings.key("pack.mcmeta"));
    }

    @Test
    void aZipThatRepeatsANameOrADisabledSwitchIsListedByVanilla() throws IOException {
        File file = zip("assets/ns/textures/a.png", "assets/ns/textures/b.png");
        try (ZipFile twice = new ZipFile(file) {
            @Override
            public Enumeration<? extends ZipEntry> entries() {
                List<ZipEntry> all = new ArrayList<>();
                super.entries().asIterator().forEachRemaining(all::add);
                // Repeats the first entry, so the walk yields a.png twice.
                all.add(all.get(0));
                return Collections.enumeration(all);
            }
        }) {
            Pack pack = new Pack();
            long duplicates = ZipListings.DUPLICATE_ZIPS.sum();
            // The repeat makes ZipListings hand back the fallback walk with all three names, count
            // one DUPLICATE_ZIPS, and keep an index with no buckets.
            assertEquals(3, names(list(pack, twice, "ns", "textures")).size(), "vanilla's walk, repeat included");
            assertEquals(duplicates + 1, ZipListings.DUPLICATE_ZIPS.sum());
            assertEquals(0, pack.index.buckets());
        }
        try (ZipFile zip = new ZipFile(file)) {
            Pack pack = new Pack();
            // With the switch off, the fallback's enumeration object is returned as is and no
            // index is stored; finally restores the static flag.
            ZipListings.enabled = false;
            Enumeration<? extends ZipEntry> vanilla = zip.entries();
            assertSame(vanilla, ZipListings.entries(pack, zip, PackType.CLIENT_RESOURCES, "ns", "textures", z -> vanilla));
            assertNull(pack.index);
        } finally {
            ZipListings.enabled = true;
        }
    }

    @Test
    void shadowCountsAnIndexThatMissesAFile() throws IOException {
        try (ZipFile zip = new ZipFile(zip("assets/ns/textures/a.png", "assets/ns/textures/b.png"))) {
            long mismatches = ZipListings.SHADOW_MISMATCHES.get();
            // shadow compares the given entries with what the zip holds under the prefix; leaving
            // out b.png is counted as one mismatch.
            ZipListings.shadow(zip, "assets/ns/textures/", new ZipEntry[] {zip.getEntry("assets/ns/textures/a.png"), zip.getEntry("assets/ns/textures/b.png")});
            assertEquals(mismatches, ZipListings.SHADOW_MISMATCHES.get());
            ZipListings.shadow(zip, "assets/ns/textures/", new ZipEntry[] {zip.getEntry("assets/ns/textures/a.png")});
            assertEquals(mismatches + 1, ZipListings.SHADOW_MISMATCHES.get());
        }
    }

    @Test
    void anUntestedOrChangedNeighbourIsAReasonToStandDownAndOursAreNot() throws IOException {
        ClassNode node = new ClassNode();
        // This test's own class bytes serve as a ClassNode that matches no recorded neighbour.
        try (InputStream in = ZipListingsTest.class.getResourceAsStream("ZipListingsTest.class")) {
            new ClassReader(in).accept(node, 0);
        }
        // An unknown class name is reported as untested.
        assertTrue(Neighbours.problem("org.example.PackMixin", node).contains("was not tested"));
        String fusion = "com.supermartijn642.fusion.mixin.FilePackResourcesMixin";
        // For a known neighbour name, a missing node means it could not be read, and a node other
        // than the expected one is reported as differing.
        assertTrue(Neighbours.problem(fusion, null).contains("could not be read"));
        assertTrue(Neighbours.problem(fusion, node).contains("differs from the build"));
        assertNotNull(Neighbours.print(node));
        assertTrue(Neighbours.ours("bons.furious.mixin.vanilla_zip_index.FilePackResourcesZipIndexMixin"));
    }
}
