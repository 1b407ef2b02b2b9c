package bons.furious.patch.goal_presence_gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GoalPresenceGatesTest {
    /** A goal as the goal mixins make it. */
    static final class Goal implements GoalPresenceGates.Vouched {
        int presence;

        @Override
        public int bons$presence() {
            return presence;
        }

        @Override
        public void bons$presence(int value) {
            presence = value;
        }
    }

    /** The Sheepman's avoided class is counted with Primitive Mobs loaded (the group's entity_classes.json). */
    @BeforeAll
    static void loaded() throws Exception {
        LoadingModList.standIn(List.of("minecraft", "primitive_mobs"));
        TestSupport.countClassesFrom(null);
    }

    @AfterAll
    static void unloaded() throws Exception {
        LoadingModList.standIn(null);
        TestSupport.countClassesFrom(null);
    }

    static int vouched(boolean watched, Class<?> target) {
        return GoalPresenceGates.vouch(watched, new Goal(), target).presence;
    }

    @Test
    void onlyWatchedGoalsOfTrackedConcreteClassesAreVouched() {
        assertEquals(EntityClassCounts.trackedIndex(ZombifiedPiglin.class.getName()) + 1, vouched(true, ZombifiedPiglin.class));
        assertTrue(vouched(true, ZombifiedPiglin.class) > 0);
        assertEquals(0, vouched(false, ZombifiedPiglin.class));
        assertEquals(0, vouched(true, LivingEntity.class), "untracked");
        assertEquals(0, vouched(true, Runnable.class), "an interface");
    }

    /** The target search, noting whether its walk is left out. */
    static Operation<Void> search(Level level, List<Boolean> leftOut) {
        return args -> {
            leftOut.add(TestSupport.walkLeftOut(level, ZombifiedPiglin.class));
            return null;
        };
    }

    @Test
    void aVouchedSearchWalksNoSectionsWhileItsLevelHoldsNoneOfItsClass() {
        int slot = vouched(true, ZombifiedPiglin.class);
        Level empty = TestSupport.countedLevel(), held = TestSupport.countedLevel();
        EntityClassCounts.changed(null, new ZombifiedPiglin() {
            @Override
            public Level m_9236_() {
                return held;
            }
        });
        List<Boolean> leftOut = new ArrayList<>();
        for (Level level : List.of(empty, held, new Level() {
        })) {
            GoalPresenceGates.findTarget(slot, level, ZombifiedPiglin.class, () -> null, search(level, leftOut));
        }
        GoalPresenceGates.findTarget(0, empty, ZombifiedPiglin.class, () -> null, search(empty, leftOut));
        assertEquals(List.of(true, false, false, false), leftOut);
    }

    @Test
    void theAvoidGateAnswersWhatTheGoalAnswersAndClearsItsMark() {
        int slot = vouched(true, ZombifiedPiglin.class);
        Level empty = TestSupport.countedLevel();
        assertEquals(true, GoalPresenceGates.avoidCanUse(slot, empty, ZombifiedPiglin.class, () -> null, args -> true));
        assertEquals(false, TestSupport.walkLeftOut(empty, ZombifiedPiglin.class), "the mark is gone after canUse");
        GoalPresenceGates.enabled = false;
        try {
            assertEquals(false, GoalPresenceGates.avoidCanUse(slot, empty, ZombifiedPiglin.class, () -> null,
                    args -> TestSupport.walkLeftOut(empty, ZombifiedPiglin.class)));
        } finally {
            GoalPresenceGates.enabled = true;
        }
    }
}
