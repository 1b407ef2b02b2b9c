package bons.furious.patch.benssharks;

import bons.furious.guard.Guards;
import bons.furious.mixin.benssharks.MobAccessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/** Diagnostic helpers for the sharks patch. */
public final class QA {
    private QA() {}

    /** Rule states, shared state and stats. */
    public static Map<String, Object> status() {
        Map<String, Object> m = new LinkedHashMap<>();
        // Rule states come first, in SharksSetup.KEYS order, followed by the shared state and
        // stats.
        for (String key : SharksSetup.KEYS) m.put(key, Guards.decide(key).state().name());
        m.put("living", SharkState.LIVING);
        m.put("level", SharkState.LEVEL);
        m.put("setup", SharksSetup.summary);
        m.put("stats", Stats.snapshot());
        return m;
    }

    /** Dispatch plan for one entity. */
    public static List<String> plan(LivingEntity entity) {
        return Dispatch.planFor(entity);
    }

    /**
     * Differential check for a mob's goals: for every {@link MergedTargetGoal}, compares the result of
     * its shared scan with a per-class scan for each prey class. Returns {@code {checks, mismatches, hits}},
     * where hits counts per-class scans that found a target.
     */
    public static int[] goalOracle(Mob mob) {
        // Each loop pass compares one prey class of one merged goal.
        int checks = 0, mismatch = 0, hits = 0;
        var goals = ((MobAccessor) mob).bons$sharksTargetSelector().m_148105_();
        for (var g : goals) {
            if (!(g.m_26015_() instanceof MergedTargetGoal merged)) continue;
            double range = merged.followDistance();
            // Uses the same box as MergedTargetGoal's search so that both scans see the same area.
            AABB box = mob.m_20191_().m_82377_(range, 4.0D, range);
            // unfiltered scan, as the merged goal does
            List<LivingEntity> world = mob.m_9236_()
                    .m_6443_(LivingEntity.class, box, e -> true);
            for (int i = 0; i < merged.types.length; i++) {
                checks++;
                // The reference scan filters by class at query time instead of from the shared
                // pool.
                List<? extends LivingEntity> own = mob.m_9236_()
                        .m_6443_(merged.types[i], box, e -> true);
                LivingEntity expected = mob.m_9236_().m_45982_(new ArrayList<>(own),
                        merged.conds[i], mob, mob.m_20185_(), mob.m_20188_(), mob.m_20189_());
                LivingEntity actual = MergedTargetGoal.nearest(mob, world, merged.types[i], merged.conds[i]);
                // Compares by identity. A null on only one side also counts as a mismatch.
                if (expected != actual) mismatch++;
                // Hits are counted from the reference result, whether or not it matched.
                if (expected != null) hits++;
            }
        }
        return new int[]{checks, mismatch, hits};
    }

    /** Goal-set shape {@code {total, merged}}. */
    public static int[] goalShape(Mob mob) {
        int total = 0, merged = 0;
        var goals = ((MobAccessor) mob).bons$sharksTargetSelector().m_148105_();
        for (var g : goals) {
            total++;
            // merged counts prey classes while total counts wrappers. Five wrappers, one of them a
            // 3-class merged goal, give {5, 3}.
            if (g.m_26015_() instanceof MergedTargetGoal m) merged += m.size();
        }
        return new int[]{total, merged};
    }
}
