// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal.target;

public class NearestAttackableTargetGoal extends TargetGoal {
}
