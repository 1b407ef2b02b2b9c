/*
 * Drives EntityLookupMixin's index hooks reflectively on an anonymous instance whose id map field
 * is replaced by a test map. add and remove pass an Operation that performs the map change, so the
 * index is updated alongside it, and scan calls the indexed scan with a collecting consumer and a
 * walk operation that records which test fell through. Scans by single type, type-first option and
 * tag are checked, and TypeIndex is also tested directly for aborting and for a non-entity entry.
 */
package bons.furious.patch.datapack_selectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.mixin.datapack_selectors.EntityLookupMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.Test;

class TypeIndexTest {
    /**
     * ZOMBIE carries the UNDEAD tag and COW has none, so tag scans and type scans select different
     * entities.
     */
    static final TagKey<EntityType<?>> UNDEAD = new TagKey<>(null, new ResourceLocation("undead"));
    static final EntityType<?> ZOMBIE = new EntityType<>(Set.of(UNDEAD));
    static final EntityType<?> COW = new EntityType<>(Set.of());

    final Int2ObjectLinkedOpenHashMap<EntityAccess> byId = new Int2ObjectLinkedOpenHashMap<>();
    final EntityLookupMixin lookup = new EntityLookupMixin() {
    };
    final List<Object> seen = new ArrayList<>();
    /**
     * Records every visited entity and always asks to continue.
     */
    final AbortableIterationConsumer<Object> collect = e -> {
        seen.add(e);
        return AbortableIterationConsumer.Continuation.CONTINUE;
    };
    final AtomicReference<Object> walked = new AtomicReference<>();
    /**
     * Takes the place of the full walk; storing args[0] shows which test was passed on, and null
     * means the index answered.
     */
    final Operation<Void> walk = args -> {
        walked.set(args[0]);
        return null;
    };

    static Entity of(EntityType<?> type) {
        return new Entity(type) {
        };
    }

    /**
     * Invokes every declared method with this name on lookup; setAccessible lets reflection reach
     * them whatever their access.
     */
    void call(String name, Object... args) throws Exception {
        for (Method method : EntityLookupMixin.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(lookup, args);
            }
        }
    }

    void add(Entity entity) throws Exception {
        call("bons$addToIndex", entity, (Operation<Void>) args -> {
            byId.put(entity.m_19879_(), entity);
            return null;
        });
    }

    void remove(Entity entity) throws Exception {
        call("bons$removeFromIndex", entity, (Operation<Void>) args -> {
            byId.remove(entity.m_19879_());
            return null;
        });
    }

    /**
     * seen is cleared first so each assertion sees one scan's output only.
     */
    void scan(EntityTypeTest<?, ?> test) throws Exception {
        seen.clear();
        call("bons$indexedScan", test, collect, walk);
    }

    @Test
    void typeScansAreAnsweredFromTheIndexKeptInStepWithTheMap() throws Exception {
        // f_156807_ is pointed at byId so the mixin's scans read the same map that add and remove
        // change.
        Field map = EntityLookupMixin.class.getDeclaredField("f_156807_");
        map.setAccessible(true);
        map.set(lookup, byId);
        Entity zombie = of(ZOMBIE), cow = of(COW), other = of(ZOMBIE);
        add(zombie);
        add(cow);
        scan(new SelectorPrefilter.TypeFirstOption(ZOMBIE));
        assertEquals(List.of(zombie), seen);
        add(other);
        // other was added after the first scan, so an index kept in step yields both zombies in
        // insertion order.
        scan(new SingleTypeTest(ZOMBIE));
        assertEquals(List.of(zombie, other), seen);
        remove(zombie);
        // After zombie is removed, only other remains under the UNDEAD tag.
        scan(new TagIndex.TagScanTest((EntityTypeTest<Entity, Entity>) () -> Entity.class, UNDEAD));
        assertEquals(List.of(other), seen);
        // a map change the index did not see is caught by the size check
        byId.put(zombie.m_19879_(), zombie);
        scan(new SelectorPrefilter.TypeFirstOption(ZOMBIE));
        // The answer now follows the map's order, other then zombie, and walked still being null
        // shows none of these scans fell back to the walk.
        assertEquals(List.of(other, zombie), seen);
        assertEquals(null, walked.get());
    }

    @Test
    void otherTestsAndSwitchedOffScansTakeTheWalkWithTheInnerTest() throws Exception {
        EntityTypeTest<Entity, Entity> inner = () -> Entity.class;
        // A plain EntityTypeTest is not one the index handles, so it is handed to the walk
        // unchanged.
        scan(inner);
        assertSame(inner, walked.get());
        TagIndex.enabled = false;
        try {
            // With TagIndex off, the walk receives the inner test rather than the TagScanTest
            // wrapper.
            scan(new TagIndex.TagScanTest(inner, UNDEAD));
            assertSame(inner, walked.get());
        } finally {
            TagIndex.enabled = true;
        }
        SelectorPrefilter.typeIndexEnabled = false;
        try {
            SingleTypeTest single = new SingleTypeTest(COW);
            // With the type index off, the SingleTypeTest itself goes to the walk.
            scan(single);
            assertSame(single, walked.get());
        } finally {
            SelectorPrefilter.typeIndexEnabled = true;
        }
    }

    @Test
    void aScanStopsWhenTheConsumerAborts() {
        Int2ObjectLinkedOpenHashMap<Object> entities = new Int2ObjectLinkedOpenHashMap<>();
        entities.put(1, of(COW));
        entities.put(2, of(COW));
        entities.put(3, "not an entity");
        // The map given to build also holds a non-entity value under id 3.
        TypeIndex index = TypeIndex.build(entities);
        List<Object> visited = new ArrayList<>();
        // The consumer aborts on the first cow, so the second cow is never visited.
        index.forEachSingle(new SingleTypeTest(COW), e -> {
            visited.add(e);
            return AbortableIterationConsumer.Continuation.ABORT;
        });
        assertEquals(1, visited.size());
        // an entry without a type: the tag scan is left to the walk
        assertEquals(false, index.forEachTagged(new TagIndex.TagScanTest((EntityTypeTest<Entity, Entity>) () -> Entity.class, UNDEAD), collect, entities));
    }
}
