package bons.furious.patch.duplicationless_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntitySection;
import net.minecraft.world.level.entity.Visibility;

import org.junit.jupiter.api.Test;

class LazyTrackerTest {
    /** A tracker as the tracker mixin makes it. */
    static final class Tracker implements LazyTracker.Host {
        int mode;
        final Set<ResourceLocation> built = new HashSet<>();
        final List<Entity> added = new ArrayList<>();
        final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        int queuedAtDrain = -1;

        public int bons$duplicationlessMode() {
            return mode;
        }

        public void bons$duplicationlessSetMode(int mode) {
            this.mode = mode;
        }

        public Set<ResourceLocation> bons$duplicationlessBuilt() {
            return built;
        }

        public void bons$duplicationlessAdd(Entity entity, Level level, ObjectList<ResourceLocation> matches) {
            added.add(entity);
        }

        public ConcurrentLinkedQueue<Runnable> bons$duplicationlessTasks() {
            return tasks;
        }

        public void bons$duplicationlessDrain() {
            queuedAtDrain = tasks.size();
        }
    }

    @SuppressWarnings("unchecked")
    static <L extends Level> L withEntities(L level, int count) throws Exception {
        EntitySection<Entity> section = new EntitySection<>(Entity.class, Visibility.HIDDEN);
        for (int i = 0; i < count; i++) section.m_188346_(new LivingEntity() {});
        ((Map<Long, EntitySection<Entity>>) LazyTracker.Storage.sections(level)).put(0L, section);
        return level;
    }

    @Test
    void aDimensionIsSkippedUntilItsFirstQuestionBuildsItsMap() throws Exception {
        Tracker tracker = new Tracker();
        ServerLevel level = withEntities(new ServerLevel(), 3);
        Runnable queued = () -> { };
        tracker.tasks.add(queued);
        assertTrue(LazyTracker.skipUpdate(tracker, level));
        assertEquals(LazyTracker.LAZY, tracker.mode);
        LazyTracker.beforeQuestion(tracker, level);
        assertEquals(3, tracker.added.size());
        assertEquals(0, tracker.queuedAtDrain, "queued tasks wait while the map is built");
        assertEquals(List.of(queued), new ArrayList<>(tracker.tasks));
        assertFalse(LazyTracker.skipUpdate(tracker, level));
        LazyTracker.beforeQuestion(tracker, level);
        assertEquals(3, tracker.added.size(), "built once");
        LazyTracker.reset(tracker);
        assertEquals(LazyTracker.UNDECIDED, tracker.mode);
        assertTrue(LazyTracker.skipUpdate(tracker, level));
    }

    @Test
    void clientLevelsAreBuiltFromTheirOwnSections() throws Exception {
        Tracker tracker = new Tracker();
        ClientLevel level = withEntities(new ClientLevel(), 2);
        LazyTracker.beforeQuestion(tracker, level);
        assertEquals(2, tracker.added.size());
    }

    @Test
    void switchedOffTheTrackerKeepsItsMapsAsShipped() {
        LazyTracker.enabled = false;
        try {
            Tracker tracker = new Tracker();
            ServerLevel level = new ServerLevel();
            assertFalse(LazyTracker.skipUpdate(tracker, level));
            LazyTracker.beforeQuestion(tracker, level);
            assertEquals(LazyTracker.STOCK, tracker.mode);
            assertTrue(tracker.built.isEmpty());
            assertFalse(LazyTracker.skipUpdate(tracker, null));
        } finally {
            LazyTracker.enabled = true;
        }
    }
}
