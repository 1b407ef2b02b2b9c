/*
 * Tests two helpers. CandlePlayerScan answers a player search from the level's own player list
 * when it can, and otherwise passes the arguments on to the wrapped search. NetherExpFixes reads a
 * stack's tag without attaching one, and decides whether an effect already on a player is still
 * fresh enough not to be added again. Each wrapped search is a lambda that records its arguments,
 * so a test can count how often the stock path ran.
 */
package bons.furious.patch.netherexp_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class NetherExpTest {
    /**
     * Builds a player at the given point with a box 0.6 wide and 1.8 tall standing on that point,
     * so a search box either holds it or misses it.
     */
    static ServerPlayer at(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer();
        player.m_6034_(x, y, z);
        player.m_20011_(new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3));
        return player;
    }

    @Test
    void theCandlesPlayerSearchIsAnsweredFromTheLevelsPlayers() {
        ServerLevel level = new ServerLevel();
        // at(5, 64, 5) spans x 4.7 to 5.3 and y 64 to 65.8, which is inside the box 0–10, 60–70,
        // 0–10. at(40, 64, 5) lies far outside it on x.
        ServerPlayer inside = at(5, 64, 5), outside = at(40, 64, 5);
        level.m_6907_().add(inside);
        level.m_6907_().add(outside);
        List<Object[]> searches = new ArrayList<>();
        Operation<List<?>> search = args -> {
            searches.add(args);
            return List.of();
        };
        AABB box = new AABB(0, 60, 0, 10, 70, 10);

        // Only a ServerPlayer search on a ServerLevel is answered from the level's list, filtered
        // by the box, and the recorded search stays empty. Asking for Player, or passing a plain
        // Level, falls back to the wrapped search, which gives two recorded calls.
        assertEquals(List.of(inside), CandlePlayerScan.players(level, ServerPlayer.class, box, search));
        assertTrue(searches.isEmpty());
        CandlePlayerScan.players(level, Player.class, box, search);
        CandlePlayerScan.players(new net.minecraft.world.level.Level() {
        }, ServerPlayer.class, box, search);
        assertEquals(2, searches.size());
    }

    @Test
    void anUntaggedCompassIsReadThroughATagNeverAttached() {
        // An untagged stack must read as a tag equal to a new empty one, while its own tag stays
        // null. Once a tag is set, the very same instance comes back.
        ItemStack compass = new ItemStack(new Item());
        CompoundTag read = NetherExpFixes.readOnlyTag(compass);
        assertTrue(read.equals(new CompoundTag()));
        assertNull(compass.m_41783_());
        CompoundTag own = new CompoundTag();
        compass.m_41751_(own);
        assertSame(own, NetherExpFixes.readOnlyTag(compass));
    }

    @Test
    void betrayedIsReAddedOnlyWhenLessThanAHundredTicksAreLeft() {
        MobEffect betrayed = new MobEffect(MobEffectCategory.HARMFUL, 0) {
        };
        ServerPlayer player = new ServerPlayer();
        // The offer lasts 200 ticks at amplifier 0 and is not ambient. With no current effect,
        // stillFresh is false. With 100 ticks left it is true, so the offer is not re-added. With
        // 99 ticks left it is false. A current effect at amplifier 1 also gives false, and so does
        // an ambient offer checked against that effect.
        MobEffectInstance offered = new MobEffectInstance(betrayed, 200, 0, false, true);
        assertFalse(NetherExpFixes.stillFresh(player, offered));
        player.m_7292_(new MobEffectInstance(betrayed, 100, 0, false, true));
        assertTrue(NetherExpFixes.stillFresh(player, offered));
        player.m_7292_(new MobEffectInstance(betrayed, 99, 0, false, true));
        assertFalse(NetherExpFixes.stillFresh(player, offered));
        player.m_7292_(new MobEffectInstance(betrayed, 300, 1, false, true));
        assertFalse(NetherExpFixes.stillFresh(player, offered));
        assertFalse(NetherExpFixes.stillFresh(player, new MobEffectInstance(betrayed, 200, 0, true, true)));
    }
}
