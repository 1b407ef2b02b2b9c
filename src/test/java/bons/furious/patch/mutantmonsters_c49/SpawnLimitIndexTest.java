/*
 * Tests SpawnLimitIndex and TypeCount, which let a spawn limit count the entities of one type from
 * a per-type tally kept on the level's EntityLookup instead of walking every entity. Lookup and
 * Adapter implement the mixin interfaces by hand so that a ServerLevel can expose the tally
 * through m_142646_, and the second test drives the add and remove handlers of
 * EntityLookupTypeCountMixin reflectively against a byId map it owns. A tally reads -1 until the
 * first query builds it, then follows adds and removes, and a size check against byId rebuilds it
 * after a change it missed.
 */
package bons.furious.patch.mutantmonsters_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.mixin.mutantmonsters_c49.EntityLookupTypeCountMixin;
import bons.furious.mixin.mutantmonsters_c49.LevelEntityGetterAdapterAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;

import org.junit.jupiter.api.Test;

class SpawnLimitIndexTest {
    /**
     * Two distinct types: MUTANT is the one counted, COW only sits beside it.
     */
    static final EntityType<?> MUTANT = new EntityType<>(Set.of()), COW = new EntityType<>(Set.of());

    static Entity of(EntityType<?> type) {
        return new Entity(type) {
        };
    }

    /** An entity whose class answers its own type. */
    static class Shifting extends Entity {
        /**
         * m_6095_ answers MUTANT whatever type the constructor got, and the expected count of 3
         * includes this entity.
         */
        @Override
        public EntityType<?> m_6095_() {
            return MUTANT;
        }
    }

    /**
     * bons$mutantTypeCount always returns the same TypeCount and ignores create, while
     * bons$mutantById reads the private f_156807_ map of EntityLookup reflectively.
     */
    static final class Lookup extends EntityLookup<Entity> implements TypeCountHolder {
        final TypeCount count = new TypeCount();

        public TypeCount bons$mutantTypeCount(boolean create) {
            return count;
        }

        public Int2ObjectMap<?> bons$mutantById() {
            try {
                Field byId = EntityLookup.class.getDeclaredField("f_156807_");
                byId.setAccessible(true);
                return (Int2ObjectMap<?>) byId.get(this);
            } catch (ReflectiveOperationException e) {
                // A failed reflective read ends the test with an AssertionError.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Hands the Lookup behind the adapter to SpawnLimitIndex through the accessor method.
     */
    static final class Adapter extends LevelEntityGetterAdapter<Entity> implements LevelEntityGetterAdapterAccessor {
        final Lookup lookup;

        Adapter(Lookup lookup) {
            super(lookup);
            this.lookup = lookup;
        }

        public EntityLookup<?> bons$mutantVisibleEntities() {
            return lookup;
        }
    }

    @Test
    void spawnLimitsCountFromTheTypeIndexInsteadOfTheWholeLevel() {
        Lookup lookup = new Lookup();
        ServerLevel level = new ServerLevel() {
            @Override
            public LevelEntityGetter<Entity> m_142646_() {
                return new Adapter(lookup);
            }
        };
        Entity mutant = of(MUTANT);
        // Each entity goes into the lookup through m_156814_: two built as MUTANT, one COW and a
        // Shifting that reports MUTANT.
        for (Entity e : List.of(mutant, of(MUTANT), of(COW), new Shifting())) lookup.m_156814_(e);
        AtomicInteger scans = new AtomicInteger();
        Operation<Iterable<?>> scan = args -> {
            scans.incrementAndGet();
            return List.of();
        };
        // entities answers from the tally, so count gives 3 and the scan never runs.
        assertEquals(3, SpawnLimitIndex.count(SpawnLimitIndex.entities(level, mutant, scan), mutant));
        assertEquals(0, scans.get());
        // a level without the index scans as before
        SpawnLimitIndex.entities(new ServerLevel(), mutant, scan);
        // The plain level took the scan path exactly once.
        assertEquals(1, scans.get());
    }

    @Test
    void theTallyFollowsAddsAndRemovesAndRebuildsAfterAMissedChange() throws Exception {
        // The test owns byId and plants it in the mixin's f_156807_ field, so the put and drop
        // originals below change exactly the map query compares against.
        Int2ObjectMap<EntityAccess> byId = new Int2ObjectOpenHashMap<>();
        EntityLookupTypeCountMixin lookup = new EntityLookupTypeCountMixin() {
        };
        Field field = EntityLookupTypeCountMixin.class.getDeclaredField("f_156807_");
        field.setAccessible(true);
        field.set(lookup, byId);
        // Both handlers are private; each takes the entity and the wrapped original, which here
        // updates byId under the entity's m_19879_ value.
        Method add = EntityLookupTypeCountMixin.class.getDeclaredMethod("bons$typeCountAdd", EntityAccess.class, Operation.class);
        Method remove = EntityLookupTypeCountMixin.class.getDeclaredMethod("bons$typeCountRemove", EntityAccess.class, Operation.class);
        add.setAccessible(true);
        remove.setAccessible(true);
        Operation<Void> put = args -> {
            byId.put(((Entity) args[0]).m_19879_(), (Entity) args[0]);
            return null;
        }, drop = args -> {
            byId.remove(((Entity) args[0]).m_19879_());
            return null;
        };
        Entity first = of(COW);
        add.invoke(lookup, first, put);
        TypeCount count = lookup.bons$mutantTypeCount(true);
        // The tally is lazy: before any query sizeOf reports -1 for COW although one was added.
        assertEquals(-1, count.sizeOf(COW));
        count.query(COW, byId);
        // query builds the COW entry from byId, giving 1; from then on it follows adds and
        // removes, so a second COW and a MUTANT make it 2, and removing first brings it to 1.
        assertEquals(1, count.sizeOf(COW));
        Entity second = of(COW);
        add.invoke(lookup, second, put);
        add.invoke(lookup, of(MUTANT), put);
        assertEquals(2, count.sizeOf(COW));
        remove.invoke(lookup, first, drop);
        assertEquals(1, count.sizeOf(COW));
        // a change the tally did not see is caught by the size check
        byId.put(first.m_19879_(), first);
        // byId again holds two COW while the tally says 1; query sees the sizes differ and
        // rebuilds to 2.
        count.query(COW, byId);
        assertEquals(2, count.sizeOf(COW));
    }
}
