package bons.furious.patch.benssharks;

import bons.furious.mixin.benssharks.MobAccessor;
import bons.furious.mixin.benssharks.NatgAccessor;
import bons.furious.mixin.benssharks.TargetGoalAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/**
 * Collapse runs of adjacent TARGET-flagged {@link NearestAttackableTargetGoal} wrappers in one
 * mob's target selector into a single {@link net.minecraft.world.entity.ai.goal.WrappedGoal} wrapping
 * a {@link MergedTargetGoal}.
 *
 * <p>A run is merged only when no other TARGET goal sits inside the run's priority span, every run
 * member shares the see/reach/memory flags, and no player class is among the prey classes.
 */
public final class Goals {
    private Goals() {}

    /** Merge in place. Rebuilds the goal set around the replacements, keeping the original order. */
    public static void merge(Mob mob) {
        var set = ((MobAccessor) mob).bons$sharksTargetSelector().m_148105_();
        // The set is copied so that it can be cleared and refilled later while this snapshot keeps
        // the original goals and their order.
        var all = new ArrayList<>(set);

        List<WrappedGoal> targets = new ArrayList<>();
        for (WrappedGoal g : all) {
            // Only TARGET-flagged goals form runs and take part in the span check, including
            // TARGET goals that can never be merged.
            if (g.m_26015_().m_7684_().contains(Goal.Flag.TARGET)) targets.add(g);
        }

        // runs of adjacent (in selector order) mergeable TARGET goals with identical see/reach/memory
        List<List<WrappedGoal>> runs = new ArrayList<>();
        List<WrappedGoal> cur = new ArrayList<>();
        for (WrappedGoal g : targets) {
            // A goal that can't be merged ends the current run. A mergeable goal that doesn't
            // match the previous member starts a new run. For example, priorities 1, 2 with the
            // same flags and then 3 with a different mustSee give run [1,2] and a new run starting
            // at 3.
            if (mergeable(g) && (cur.isEmpty() || compatible(cur.get(cur.size() - 1), g))) {
                cur.add(g);
            } else {
                // A run with only one member is dropped because there is nothing to merge.
                if (cur.size() >= 2) runs.add(cur);
                cur = new ArrayList<>();
                if (mergeable(g)) cur.add(g);
            }
        }
        // Flushes the run that was still open when the loop ended.
        if (cur.size() >= 2) runs.add(cur);
        if (runs.isEmpty()) return;

        // a run is only kept when no other TARGET goal's priority lies inside its span
        List<List<WrappedGoal>> safe = new ArrayList<>();
        for (List<WrappedGoal> run : runs) {
            // The first and last members bound the span, because compatible() keeps runs in
            // non-decreasing priority. The span is inclusive, so a run over 2..4 is rejected by
            // another TARGET goal at 2, 3 or 4.
            int lo = run.get(0).m_26012_();
            int hi = run.get(run.size() - 1).m_26012_();
            boolean clean = true;
            for (WrappedGoal g : targets) {
                if (run.contains(g)) continue;
                int p = g.m_26012_();
                if (p >= lo && p <= hi) { clean = false; break; }
            }
            if (clean) safe.add(run);
        }
        if (safe.isEmpty()) return;

        List<WrappedGoal> rebuilt = new ArrayList<>(all.size());
        for (WrappedGoal g : all) {
            List<WrappedGoal> owner = null;
            // Runs are disjoint, so each goal has at most one owner.
            for (List<WrappedGoal> run : safe) if (run.contains(g)) owner = run;
            if (owner == null) {
                rebuilt.add(g);
            } else if (owner.get(0) == g) {
                // The replacement takes the first member's priority and position.
                rebuilt.add(new WrappedGoal(g.m_26012_(), build(mob, owner)));
            }
            // remaining members are dropped
        }
        set.clear();
        set.addAll(rebuilt);
        // Counts one per mob per call that replaced at least one run, not one per run.
        Stats.GOALS_MERGED.increment();
    }

    private static MergedTargetGoal build(Mob mob, List<WrappedGoal> run) {
        int n = run.size();
        // All four arrays share the run's index order, so priorities are non-decreasing by index.
        Class[] types = new Class[n];
        int[] intervals = new int[n];
        TargetingConditions[] conds = new TargetingConditions[n];
        int[] prios = new int[n];
        for (int i = 0; i < n; i++) {
            var g = run.get(i);
            var acc = (NatgAccessor) g.m_26015_();
            types[i] = acc.bons$sharksPreyType();
            intervals[i] = acc.bons$sharksPreyInterval();
            conds[i] = acc.bons$sharksPreyConditions();
            prios[i] = g.m_26012_();
        }
        // Flags are read from the first member only. compatible() made them equal across the run.
        var tgAcc = (TargetGoalAccessor) run.get(0).m_26015_();
        return new MergedTargetGoal(mob, tgAcc.bons$sharksMustSee(), tgAcc.bons$sharksMustReach(),
                tgAcc.bons$sharksUnseenMemory(), types, intervals, conds, prios);
    }

    /** Exactly NearestAttackableTargetGoal as runtime class; subclasses are never merged. */
    private static boolean mergeable(WrappedGoal g) {
        Goal goal = g.m_26015_();
        // This is an exact class match, so subclasses that may change the search are excluded.
        if (goal.getClass() != NearestAttackableTargetGoal.class) return false;
        Class<?> prey = ((NatgAccessor) goal).bons$sharksPreyType();
        return prey != Player.class && prey != ServerPlayer.class; // player prey is never merged
    }

    private static boolean compatible(WrappedGoal a, WrappedGoal b) {
        // run members must be in non-decreasing priority order
        if (b.m_26012_() < a.m_26012_()) return false;
        var ta = (TargetGoalAccessor) a.m_26015_();
        var tb = (TargetGoalAccessor) b.m_26015_();
        return ta.bons$sharksMustSee() == tb.bons$sharksMustSee()
                && ta.bons$sharksMustReach() == tb.bons$sharksMustReach()
                && ta.bons$sharksUnseenMemory() == tb.bons$sharksUnseenMemory();
    }
}
