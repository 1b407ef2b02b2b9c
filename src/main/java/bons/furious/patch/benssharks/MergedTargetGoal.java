package bons.furious.patch.benssharks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * One {@link TargetGoal} standing in for several adjacent NearestAttackableTargetGoals with the same
 * see/reach/memory flags. Each search pass scans the mob's follow-range box once for all living
 * entities, then filters that single list per prey class, keeping each class's interval roll and
 * {@link TargetingConditions}.
 */
public final class MergedTargetGoal extends TargetGoal {
    /**
     * These are parallel arrays of equal length, at least 2, in non-decreasing priority order, so
     * prios[0] is the smallest.
     */
    final Class<? extends LivingEntity>[] types;
    final int[] intervals;
    final TargetingConditions[] conds;
    final int[] prios;

    private LivingEntity found;
    /**
     * -1 until the first successful find.
     */
    private int rank = -1;
    private boolean justStarted;

    MergedTargetGoal(Mob mob, boolean mustSee, boolean mustReach, int unseenMemory,
            Class<? extends LivingEntity>[] types, int[] intervals, TargetingConditions[] conds, int[] prios) {
        super(mob, mustSee, mustReach);
        m_26146_(unseenMemory);
        // Only TARGET is claimed, matching the goals it replaces.
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
        this.types = types;
        this.intervals = intervals;
        this.conds = conds;
        this.prios = prios;
    }

    @Override
    public boolean m_8036_() {
        // An unbounded limit lets every prey class be tried.
        return find(Integer.MAX_VALUE);
    }

    /** Scan prey classes in order while their priority is below the bound; records the first hit. */
    private boolean find(int maxPrioExclusive) {
        Mob mob = this.f_26135_;
        RandomSource rand = mob.m_217043_();
        List<LivingEntity> pool = null;
        for (int i = 0; i < types.length; i++) {
            // Breaking instead of skipping is valid because priorities don't decrease. With prios
            // {1,1,3} and a bound of 3, only indices 0 and 1 are tried, so prey of equal priority
            // never displaces the current one.
            if (prios[i] >= maxPrioExclusive) break;
            int interval = intervals[i];
            // rand is rolled only when interval > 0; a nonzero roll skips this class
            if (interval > 0 && rand.m_188503_(interval) != 0) continue;
            // The pool is built lazily, at most once per call. If every class is skipped by its
            // roll, there is no scan and MERGED_SEARCHES does not move.
            if (pool == null) {
                double range = m_7623_();
                // one follow-range scan shared by all classes
                pool = mob.m_9236_().m_6443_(LivingEntity.class,
                        mob.m_20191_().m_82377_(range, 4.0D, range), e -> true);
                Stats.MERGED_SEARCHES.increment();
            }
            LivingEntity target = nearest(mob, pool, types[i], conds[i]);
            if (target != null) {
                found = target;
                rank = i;
                return true;
            }
        }
        return false;
    }

    /** Nearest entity of the given class in a pre-scanned pool that passes the conditions. */
    static LivingEntity nearest(Mob mob, List<LivingEntity> pool, Class<? extends LivingEntity> type,
            TargetingConditions conditions) {
        List<LivingEntity> matching = null;
        for (LivingEntity e : pool) {
            if (type.isInstance(e)) {
                if (matching == null) matching = new ArrayList<>();
                matching.add(e);
            }
        }
        // When no entity matches, null is returned without calling the nearest-entity lookup.
        if (matching == null) return null;
        return mob.m_9236_().m_45982_(matching, conditions, mob, mob.m_20185_(), mob.m_20188_(), mob.m_20189_());
    }

    @Override
    public void m_8056_() {
        // found was set by the canUse pass just before.
        this.f_26135_.m_6710_(found);
        super.m_8056_();
        justStarted = true;
    }

    /**
     * While running, switch to a target of a higher-priority prey class as soon as one is found.
     */
    @Override
    public void m_8037_() {
        if (justStarted) {
            // skip the tick right after start
            justStarted = false;
            return;
        }
        int r = rank;
        // nothing to do for the first class or when no class has a lower priority value
        if (r <= 0 || prios[0] >= prios[r]) return;
        LivingEntity previous = found;
        int previousRank = rank;
        if (find(prios[r])) {
            LivingEntity better = found;
            int betterRank = rank;
            // The stop and start calls run the parent's bookkeeping for the switch.
            super.m_8041_();
            found = better;
            rank = betterRank;
            f_26135_.m_6710_(better);
            super.m_8056_();
            Stats.GOALS_REPLACED.increment();
        } else {
            // no better prey this tick; restore the previous selection
            found = previous;
            rank = previousRank;
        }
    }

    /** Number of per-class searches merged into this goal. */
    public int size() {
        return types.length;
    }

    public double followDistance() {
        return m_7623_();
    }

    @Override
    public String toString() {
        // Indexing prios[0] relies on the non-empty arrays that build() provides.
        return "BonsAndFurious.MergedTargetGoal[" + types.length + " prey classes, priorities "
                + prios[0] + ".." + prios[prios.length - 1] + "]";
    }

}
