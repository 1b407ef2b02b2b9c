/*
 * Checks four CognitionTest targets against a Level whose m_7465_ and m_6907_ return the test's
 * own recipe manager and player list. TooltipOwner.foreign flags tooltips of items from other
 * creators. InfectingMemo keeps one infection answer per block state until the recipe tags are
 * rebound. PlayerScan answers player-only box scans from the player list. InfectionSkip skips
 * client levels.
 */
package bons.furious.patch.cognition_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.vanilla_cooking_recipe_index.RecipeGenerationToken;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

class CognitionTest {
    final RecipeManager recipes = new RecipeManager();
    final List<Player> players = new ArrayList<>();
    final Level level = new Level() {
        @Override
        public RecipeManager m_7465_() {
            return recipes;
        }

        @Override
        public List<Player> m_6907_() {
            return players;
        }
    };

    @Test
    void tooltipsOfOtherModsItemsSkipCognitionsHandler() {
        Item own = new Item() {
            @Override
            public String getCreatorModId(ItemStack stack) {
                return "experienceobelisk";
            }
        };
        // foreign is true for an item whose creator mod id is not "experienceobelisk" and false
        // for one whose id is; when switched off it is always false.
        assertTrue(TooltipOwner.foreign(new ItemTooltipEvent(new ItemStack(new Item()))));
        assertFalse(TooltipOwner.foreign(new ItemTooltipEvent(new ItemStack(own))));
        TooltipOwner.enabled = false;
        try {
            assertFalse(TooltipOwner.foreign(new ItemTooltipEvent(new ItemStack(new Item()))));
        } finally {
            TooltipOwner.enabled = true;
        }
    }

    @Test
    void anInfectingAnswerIsKeptPerBlockUntilTheRecipesChange() {
        BlockState state = new BlockState(false), infected = new BlockState(false);
        int[] asked = {0};
        // Counts lookups and always returns infected, so asked shows when the memo was bypassed.
        Operation<BlockState> lookup = args -> {
            asked[0]++;
            return infected;
        };
        assertSame(infected, InfectingMemo.infected(level, state, lookup));
        assertSame(infected, InfectingMemo.infected(level, state, lookup));
        assertEquals(1, asked[0]);
        // tagsRebound clears the memo, so the next call asks again.
        RecipeGenerationToken.tagsRebound();
        InfectingMemo.infected(level, state, lookup);
        assertEquals(2, asked[0]);
        // An anonymous Level without the m_7465_ override has no recipe manager to key the memo,
        // so it asks each time.
        assertSame(infected, InfectingMemo.infected(new Level() {
        }, state, lookup), "a level without recipes asks every time");
        assertEquals(3, asked[0]);
    }

    @Test
    void aPlayerScanIsAnsweredFromThePlayerListWithoutSpectators() {
        // The spectator's m_5833_ returns true; it and inside share the same box within the scan
        // area, while outside is at x = 10, past the box edge at 4.
        Player inside = new Player() {
        }, spectator = new Player() {
            @Override
            public boolean m_5833_() {
                return true;
            }
        }, outside = new Player() {
        };
        AABB box = new AABB(-4, -4, -4, 4, 4, 4);
        inside.m_20011_(new AABB(0, 0, 0, 1, 2, 1));
        spectator.m_20011_(new AABB(0, 0, 0, 1, 2, 1));
        outside.m_20011_(new AABB(10, 0, 0, 11, 2, 1));
        players.addAll(List.of(inside, spectator, outside));
        List<Object> scanned = List.of();
        Operation<List> scan = args -> scanned;

        // A Player.class scan comes from the level's player list, keeping inside and dropping the
        // spectator and outside; scan is never called.
        assertEquals(List.of(inside), PlayerScan.players(level, Player.class, box, scan));
        // Any other class goes through to the original scan, whose exact list object comes back.
        assertSame(scanned, PlayerScan.players(level, Entity.class, box, scan));
    }

    @Test
    void infectionIsSkippedOnClientLevelsOnly() {
        assertTrue(InfectionSkip.skip(new ClientLevel()));
        assertFalse(InfectionSkip.skip(new ServerLevel()));
        // Null is not a client level and is not skipped.
        assertFalse(InfectionSkip.skip(null));
    }
}
