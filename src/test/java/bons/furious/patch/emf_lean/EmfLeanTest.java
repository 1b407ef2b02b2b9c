/*
 * Tests two lean helpers. EmfListedMisses answers model-file lookups from earlier listings of the
 * packs and calls the wrapped probe only when the listings cannot settle the answer. Its memory is
 * reset together with EMF's existence cache. EmfNbtTickMemo keeps an NBT condition's result per
 * mob for a single tick. Static state of both is reset after each test.
 */
package bons.furious.patch.emf_lean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import traben.entity_model_features.utils.EMFResourceCaching;
import traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

class EmfLeanTest {
    /**
     * Overrides only the method that streams the packs, which is all the listing code needs to
     * learn what kinds of pack are loaded.
     */
    static ResourceManager packs(PackResources... packs) {
        return new ResourceManager() {
            @Override
            public Stream<PackResources> m_7536_() {
                return Stream.of(packs);
            }
        };
    }

    static final ResourceLocation ZOMBIE = new ResourceLocation("minecraft", "emf/cem/zombie.jem");
    final AtomicInteger probes = new AtomicInteger();
    /**
     * The probe always reports the file as present. An empty answer can therefore only come from
     * the listings, and probes counts how often they were bypassed.
     */
    final Operation<Optional<Resource>> probe = args -> {
        probes.incrementAndGet();
        return Optional.of(new Resource());
    };

    @AfterEach
    void clear() {
        EmfListedMisses.cleared();
        EMFResourceCaching.RESOURCE_EXISTENCE_CACHE.clear();
        EmfNbtTickMemo.testLevel = null;
    }

    static void list(ResourceManager manager, String path) {
        // The filter accepts every id and the wrapped listing returns an empty map, so each listed
        // folder shows no files at all.
        EmfListedMisses.listed(manager, path, id -> true, args -> Map.of());
    }

    @Test
    void aMissingModelFileIsAnsweredFromBothListings() {
        ResourceManager manager = packs(new FilePackResources());
        list(manager, "emf/cem");
        // With only emf/cem listed, the lookup still probes (probes becomes 1). After optifine/cem
        // is listed too, the lookup answers empty without probing, so probes stays 1.
        assertTrue(EmfListedMisses.lookup(manager, ZOMBIE, probe).isPresent(), "one listing is not enough");
        list(manager, "optifine/cem");
        assertFalse(EmfListedMisses.lookup(manager, ZOMBIE, probe).isPresent());
        assertEquals(1, probes.get());
        // A true entry in EMF's existence cache wins over the listings.
        EMFResourceCaching.RESOURCE_EXISTENCE_CACHE.put(ZOMBIE.toString(), true);
        assertTrue(EmfListedMisses.lookup(manager, ZOMBIE, probe).isPresent(), "known to exist");
        // Clearing both forgets the listings, so the lookup is answered present by the probe
        // again.
        EmfListedMisses.cleared();
        EMFResourceCaching.RESOURCE_EXISTENCE_CACHE.clear();
        assertTrue(EmfListedMisses.lookup(manager, ZOMBIE, probe).isPresent(), "cleared with EMF's cache");
    }

    @Test
    void aPackOfAnUnknownKindLeavesEveryLookupToThePacks() {
        // An anonymous PackResources is not a FilePackResources, so the listings cannot prove a
        // file absent and the lookup goes to the probe.
        ResourceManager manager = packs(new FilePackResources(), new PackResources() {
        });
        list(manager, "emf/cem");
        list(manager, "optifine/cem");
        assertTrue(EmfListedMisses.lookup(manager, ZOMBIE, probe).isPresent());
    }

    @Test
    void onlyNamedFilesUnderTheModelFoldersAreCandidates() {
        assertTrue(EmfListedMisses.candidate(ZOMBIE));
        assertTrue(EmfListedMisses.candidate(new ResourceLocation("m", "optifine/cem/a/b.properties")));
        // These paths are rejected in turn for an empty name, an empty extension, a dot in a
        // folder name, two extensions, and a folder outside the model folders.
        for (String path : new String[] {"emf/cem/.jem", "emf/cem/zombie.", "emf/cem/a.b/file", "emf/cem/z.png.mcmeta", "textures/zombie.jem"}) {
            assertFalse(EmfListedMisses.candidate(new ResourceLocation("m", path)), path);
        }
    }

    @Test
    void anNbtConditionIsEvaluatedOncePerTickPerMob() {
        NBTProperty property = new NBTProperty();
        ETFEntityRenderState mob = new ETFEntityRenderState(UUID.randomUUID());
        AtomicInteger tests = new AtomicInteger();
        // Odd calls answer true and even calls answer false. A kept result therefore shows as true
        // repeated without the count rising.
        Operation<Boolean> test = args -> tests.incrementAndGet() % 2 == 1;
        // testLevel and testTick fix the level and the tick that the memo keys on.
        EmfNbtTickMemo.testLevel = new Object();
        EmfNbtTickMemo.testTick = 5;
        assertTrue(EmfNbtTickMemo.test(property, mob, false, test));
        assertTrue(EmfNbtTickMemo.test(property, mob, false, test));
        assertEquals(1, tests.get());
        // An explicit call is evaluated anyway: it is call 2, so it answers false.
        assertFalse(EmfNbtTickMemo.test(property, mob, true, test), "explicit calls are never kept");
        // States with a null uuid are evaluated every time (calls 3 and 4), giving 4.
        EmfNbtTickMemo.test(property, new ETFEntityRenderState(null), false, test);
        EmfNbtTickMemo.test(property, new ETFEntityRenderState(null), false, test);
        assertEquals(4, tests.get(), "a state without a uuid is never kept");
        EmfNbtTickMemo.testTick = 6;
        // At tick 6 the condition is evaluated again: call 5 is odd, so the answer is true.
        assertTrue(EmfNbtTickMemo.test(property, mob, false, test));
        assertEquals(5, tests.get(), "a new tick evaluates again");
    }
}
