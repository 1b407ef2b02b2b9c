/*
 * Tests a hook that lists a pack folder straight from a generated-data map, and the index that
 * hook builds. `Pack` subclasses the hook class so that it reads the test's shared `generated`
 * map. `list` calls the private handler by reflection, collects every location it reports, and
 * records whether the callback was cancelled. The second test checks that an index belongs only to
 * the exact map instance it was built from. It also checks that comparing the index against a walk
 * of the map adds nothing to the static mismatch counter.
 */
package bons.furious.patch.kubejs_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.kubejs_c49.GeneratedPackIndexMixin;

import dev.latvian.mods.kubejs.script.data.GeneratedData;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class GeneratedPackIndexTest {
    /**
     * A LinkedHashMap keeps insertion order, and the first test expects the listing in exactly
     * that order rather than sorted.
     */
    final Map<ResourceLocation, GeneratedData> generated = new LinkedHashMap<>();

    /**
     * Returns the test's own map, so every entry added with `put` is what the handler sees as
     * generated data.
     */
    final class Pack extends GeneratedPackIndexMixin {
        @Override
        public Map<ResourceLocation, GeneratedData> getGenerated() {
            return generated;
        }
    }

    /**
     * Only the key matters for listing, so the value's stream is empty. Putting an id twice would
     * replace the value but keep the key's first position in the map.
     */
    void put(String id) {
        generated.put(new ResourceLocation(id), new GeneratedData() {
            @Override
            public InputStream get() {
                return InputStream.nullInputStream();
            }
        });
    }

    /**
     * The handler is not public, so it is reached by reflection. The namespace is always "kubejs".
     * The cancelled flag goes out through a one-element array because the return value already
     * carries the list.
     */
    List<String> list(Pack pack, PackType type, String path, boolean[] cancelled) throws Exception {
        List<String> out = new ArrayList<>();
        Method m = GeneratedPackIndexMixin.class.getDeclaredMethod("bons$kubejsC49List", PackType.class, String.class,
                String.class, PackResources.ResourceOutput.class, CallbackInfo.class);
        m.setAccessible(true);
        // Built as cancellable (`true`) so that the handler is allowed to cancel it and take over
        // the listing.
        CallbackInfo ci = new CallbackInfo("m_8031_", true);
        m.invoke(pack, type, "kubejs", path, (PackResources.ResourceOutput) (k, v) -> out.add(k.toString()), ci);
        cancelled[0] = ci.isCancelled();
        return out;
    }

    @Test
    void aFolderIsListedFromTheIndexInMapOrder() throws Exception {
        // Only z and a lie in kubejs:textures/. "other:" has the wrong namespace, and "texturesx"
        // shares the prefix but is not the folder. z comes first because map order, not name
        // order, is expected.
        put("kubejs:textures/z.png");
        put("other:textures/a.png");
        put("kubejs:texturesx/b.png");
        put("kubejs:textures/a.png");
        Pack pack = new Pack();
        // `packType` is set by reflection so that the hook answers for CLIENT_RESOURCES.
        Field type = GeneratedPackIndexMixin.class.getDeclaredField("packType");
        type.setAccessible(true);
        type.set(pack, PackType.CLIENT_RESOURCES);
        boolean[] cancelled = new boolean[1];

        assertEquals(List.of("kubejs:textures/z.png", "kubejs:textures/a.png"),
                list(pack, PackType.CLIENT_RESOURCES, "textures", cancelled));
        assertTrue(cancelled[0]);
        // With a null type the hook lists nothing and leaves the callback uncancelled, so the
        // normal listing runs instead.
        assertEquals(List.of(), list(pack, null, "textures", cancelled), "other pack types list as shipped");
        assertFalse(cancelled[0]);
    }

    @Test
    void theIndexBelongsToItsMapAndAgreesWithAWalk() {
        put("kubejs:a/b");
        put("kubejs:a/c");
        GeneratedPackIndex.Index index = GeneratedPackIndex.build(generated);
        // An index matches by identity: an equal copy of the map is rejected, so a replaced map
        // can never be served from an old index.
        assertTrue(index.of(generated));
        assertFalse(index.of(new LinkedHashMap<>(generated)));
        // The counter is static and shared, so the test compares it before and after rather than
        // against zero.
        long mismatches = GeneratedPackIndex.SHADOW_MISMATCHES.get();
        GeneratedPackIndex.shadow(generated, index, "kubejs", "a/");
        // A namespace with no entries must agree with the walk too.
        GeneratedPackIndex.shadow(generated, index, "none", "a/");
        assertEquals(mismatches, GeneratedPackIndex.SHADOW_MISMATCHES.get());
    }
}
