// Stand-in for Celestisynth's org.thecelestialworkshop.celestisynth.api.animation.player.CSAnimator, written from this mod's calls.
package org.thecelestialworkshop.celestisynth.api.animation.player;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class CSAnimator {
    public static final Map<Player, Object> animationData = new IdentityHashMap<>();
    public static final Map<Player, Object> otherAnimationData = new IdentityHashMap<>();
    public static final Map<Player, Object> mirroredAnimationData = new IdentityHashMap<>();
}
