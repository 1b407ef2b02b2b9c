/*
 * Checks the Faunify patches that replace box searches. ParentLookup finds a segment's parent by
 * UUID through the level's entity getter on client levels. It returns null wherever the box search
 * must run instead, and it can shadow-compare both results. PlayerScan answers player searches
 * from the level's player list.
 */
package bons.furious.patch.faunify_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bons.furious.mixin.faunify_coo49.LevelEntityGetterAccessor;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class FaunifyScansTest {
    static final UUID PARENT = UUID.randomUUID();
    static final AABB SEGMENT = new AABB(0, 0, 0, 1, 1, 1);

    /** A level whose entity getter knows the entities by UUID. */
    static final class World extends Level implements LevelEntityGetterAccessor {
        /**
         * The getter looks entities up here, so a UUID absent from the map finds nothing.
         */
        final Map<UUID, Entity> entities;
        final List<Player> players;

        World(boolean client, Map<UUID, Entity> entities, List<Player> players) {
            super(client);
            this.entities = entities;
            this.players = players;
        }

        @Override
        public LevelEntityGetter<Entity> bons$entityGetter() {
            // A method reference to Map.get serves as the entity getter.
            return entities::get;
        }

        @Override
        public List<? extends Player> m_6907_() {
            return players;
        }
    }

    /**
     * The block position and the box are set separately, so tests can place them apart.
     */
    static Entity at(BlockPos pos, AABB box) {
        Entity entity = new Entity() {
            @Override
            public BlockPos m_20183_() {
                return pos;
            }
        };
        entity.m_20011_(box);
        return entity;
    }

    static World client(Entity parent) {
        return new World(true, Map.of(PARENT, parent), List.of());
    }

    @Test
    void aSegmentFindsItsParentByUuidWhereTheBoxSearchWouldReachIt() {
        Entity near = at(new BlockPos(1, 0, 0), new AABB(0.5, 0, 0, 1.5, 1, 1));
        // The parent's box overlaps the segment and its block is next to it, so it comes back as a
        // one-entry list.
        assertEquals(List.of(near), ParentLookup.find(client(near), SEGMENT, PARENT));
        assertEquals(List.of(), ParentLookup.find(client(near), SEGMENT, UUID.randomUUID()), "unknown: none, no search");
        Entity apart = at(new BlockPos(5, 0, 0), new AABB(5, 0, 0, 6, 1, 1));
        // Five blocks away the parent is out of reach, so the result is an empty list, not null.
        assertEquals(List.of(), ParentLookup.find(client(apart), SEGMENT, PARENT));
        Entity above = at(new BlockPos(0, 20, 0), new AABB(0, 0.5, 0, 1, 40, 1));
        // Its box reaches down into the segment, but its block position at y 20 decides the
        // outcome.
        assertEquals(List.of(), ParentLookup.find(client(above), SEGMENT, PARENT), "its section lies above the search");
    }

    @Test
    void serverLevelsMissingUuidsAndTheSwitchKeepTheBoxSearch() {
        Entity near = at(BlockPos.f_121853_, SEGMENT);
        // A server level returns null, which keeps the box search.
        assertNull(ParentLookup.find(new World(false, Map.of(PARENT, near), List.of()), SEGMENT, PARENT));
        // A segment with no parent UUID also returns null.
        assertNull(ParentLookup.find(client(near), SEGMENT, null));
        ParentLookup.enabled = false;
        try {
            assertNull(ParentLookup.find(client(near), SEGMENT, PARENT));
        } finally {
            ParentLookup.enabled = true;
        }
    }

    @Test
    void shadowModeCountsADifferentFirstEntity() {
        Entity a = at(BlockPos.f_121853_, SEGMENT), b = at(BlockPos.f_121853_, SEGMENT);
        long before = ParentLookup.SHADOW_MISMATCHES.get();
        // The first entities match, so the extra one is ignored. Two empty lists also match.
        ParentLookup.shadow(List.of(a), List.of(a, b), PARENT);
        ParentLookup.shadow(List.of(), List.of(), PARENT);
        assertEquals(before, ParentLookup.SHADOW_MISMATCHES.get());
        // Different first entities add one mismatch.
        ParentLookup.shadow(List.of(a), List.of(b), PARENT);
        assertEquals(before + 1, ParentLookup.SHADOW_MISMATCHES.get());
    }

    @Test
    void playerSearchesReadThePlayerListAndSkipSpectators() {
        Player inside = new Player() {
        }, watching = new Player() {
            @Override
            public boolean m_5833_() {
                return true;
            }
        }, away = new Player() {
        };
        inside.m_20011_(SEGMENT);
        watching.m_20011_(SEGMENT);
        away.m_20011_(new AABB(9, 9, 9, 10, 10, 10));
        // This is a server level, yet the player list is still read directly.
        World level = new World(false, Map.of(), List.of(away, watching, inside));
        // The player search ignores the stock result. away lies outside the box and watching
        // reports spectator, so only inside remains.
        assertEquals(List.of(inside), PlayerScan.players(level, Player.class, SEGMENT, args -> List.of()));
        // For any other entity class the stock result is returned.
        assertEquals(List.of(away), PlayerScan.players(level, Entity.class, SEGMENT, args -> List.of(away)), "other kinds");
    }
}
