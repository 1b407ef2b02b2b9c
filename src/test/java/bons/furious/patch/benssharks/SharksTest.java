/*
 * Tests the shark target goals. MergedTargetGoal covers several prey classes with one follow-range
 * scan, and Goals.merge builds such goals from a shark's target selector. The test also checks the
 * values QA.goalShape, QA.plan and QA.status return. Sea returns its pool filtered by class for
 * any box, and Shark exposes its target selector through the accessor, so goals run without a real
 * world. The Stats counters are shared sums, so each test reads them before acting.
 */
package bons.furious.patch.benssharks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.benssharks.MobAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.mcreator.sharks.item.SpetumItem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SharksTest {
    static class Prey extends LivingEntity {
    }

    static class OtherPrey extends LivingEntity {
    }

    /** A level whose follow-range scans find the entities in the pool. */
    static final class Sea extends Level {
        final List<Entity> pool = new ArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
            // Ignores the box and predicate and returns a fresh list of the pool entries of the
            // requested type.
            return (List<T>) new ArrayList<>(pool.stream().filter(type::isInstance).toList());
        }
    }

    /** A shark as the accessor mixin leaves it. */
    static final class Shark extends Mob implements MobAccessor {
        final Sea sea = new Sea();

        @Override
        public Level m_9236_() {
            return sea;
        }

        @Override
        public GoalSelector bons$sharksTargetSelector() {
            return f_21346_;
        }
    }

    @SuppressWarnings("unchecked")
    static MergedTargetGoal merged(Shark shark) {
        // The last array ranks Prey at 1 and OtherPrey at 2, which is why a Prey appearing later
        // replaces an OtherPrey target.
        TargetingConditions any = TargetingConditions.m_148352_();
        return new MergedTargetGoal(shark, true, false, 60, new Class[] {Prey.class, OtherPrey.class},
                new int[] {0, 0}, new TargetingConditions[] {any, any}, new int[] {1, 2});
    }

    @Test
    void aMergedGoalScansOnceForAllItsPreyAndSwitchesToTheHigherPriorityOne() {
        Shark shark = new Shark();
        MergedTargetGoal goal = merged(shark);
        long searches = Stats.MERGED_SEARCHES.sum(), replaced = Stats.GOALS_REPLACED.sum();
        // The pool is empty, so the goal cannot start.
        assertFalse(goal.m_8036_());
        shark.sea.pool.add(new OtherPrey());
        assertTrue(goal.m_8036_());
        // Two m_8036_ calls make two searches, each covering both prey classes with one scan.
        assertEquals(searches + 2, Stats.MERGED_SEARCHES.sum(), "one scan per search, shared by both prey classes");

        goal.m_8056_();
        shark.sea.pool.add(new Prey());
        // This first tick after m_8056_ is skipped, so the new Prey is not taken yet.
        goal.m_8037_();
        assertEquals(replaced, Stats.GOALS_REPLACED.sum(), "the tick right after the start is skipped");
        goal.m_8037_();
        assertEquals(replaced + 1, Stats.GOALS_REPLACED.sum());
    }

    @Test
    void onlyExactNearestAttackableTargetGoalsAreMerged() {
        Shark shark = new Shark();
        // Both goals are anonymous subclasses, not exact NearestAttackableTargetGoal instances, so
        // merge leaves both in place and the shape stays {2, 0}.
        shark.bons$sharksTargetSelector().m_25352_(1, new NearestAttackableTargetGoal<>(shark, Prey.class, true) {
        });
        shark.bons$sharksTargetSelector().m_25352_(2, new NearestAttackableTargetGoal<>(shark, OtherPrey.class, true) {
        });
        Goals.merge(shark);
        assertArrayEquals(new int[] {2, 0}, QA.goalShape(shark));
    }

    @Test
    void theDiagnosticsReportTheMergedGoalsAndTheSpetumHolder() {
        Shark shark = new Shark();
        shark.bons$sharksTargetSelector().m_25352_(1, merged(shark));
        shark.bons$sharksTargetSelector().m_25352_(3, new Goal() {
        });
        // With a merged goal present the shape reads {2, 2}, and the plan names
        // merged_target_goal.
        assertArrayEquals(new int[] {2, 2}, QA.goalShape(shark));
        assertEquals(List.of("merged_target_goal"), QA.plan(shark));

        // A player whose m_21206_ returns a SpetumItem stack gets a plan naming spetum_animation.
        Player holder = new Player() {
            @Override
            public ItemStack m_21206_() {
                return new ItemStack(new SpetumItem());
            }
        };
        assertEquals(List.of("spetum_animation"), QA.plan(holder));
        assertEquals(List.of("living", "level", "setup", "stats"), List.copyOf(QA.status().keySet()));
    }
}
