/*
 * Lists, for one entity, the names of the sharks rules that currently act on it, by inspecting its
 * target goals and its held items. Each call returns a fresh list, empty when no rule applies.
 */
package bons.furious.patch.benssharks;

import bons.furious.mixin.benssharks.MobAccessor;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.sharks.item.SpetumItem;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Which of the sharks rules act on an entity, for {@link QA#plan}. */
final class Dispatch {
    private Dispatch() {
    }

    /** The rules that act on the entity now: a merged target goal it runs, a spetum animation it gets. */
    static List<String> planFor(LivingEntity entity) {
        List<String> plan = new ArrayList<>();
        if (entity instanceof Mob mob && mob instanceof MobAccessor selector) {
            // Walks the target selector's goal wrappers through MobAccessor and stops at the first
            // MergedTargetGoal, so the name is added at most once.
            for (var g : selector.bons$sharksTargetSelector().m_148105_()) {
                if (g.m_26015_() instanceof MergedTargetGoal) {
                    plan.add("merged_target_goal");
                    break;
                }
            }
        }
        // Either of the two held stacks holding a SpetumItem adds the name, once.
        if (entity instanceof Player player && ((Object) player.m_21205_().m_41720_() instanceof SpetumItem
                || (Object) player.m_21206_().m_41720_() instanceof SpetumItem)) {
            plan.add("spetum_animation");
        }
        return plan;
    }
}
