// Stand-in for Ribbits' com.yungnickyoung.minecraft.ribbits.entity.goal.RibbitPlayMusicGoal, written from this mod's calls.
package com.yungnickyoung.minecraft.ribbits.entity.goal;

public class RibbitPlayMusicGoal {
}
