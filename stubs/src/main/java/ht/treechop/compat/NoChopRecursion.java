// Stand-in for TreeChop's ht.treechop.compat.NoChopRecursion, written from this mod's calls.
package ht.treechop.compat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class NoChopRecursion {
    private static final Map<Player, Long> lastChopTickByPlayers = new HashMap<>();
}
