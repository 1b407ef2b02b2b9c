/*
 * Checks OwnerWalk, which follows owner links from pets and projectiles up to a player and stops
 * on cycles. It also decides whether two entities share an owner on either chain. Pets look up
 * their owner through a Level whose m_6907_ returns the test's player list, and player() registers
 * every player there.
 */
package bons.furious.patch.companions_owner_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class OwnerWalkTest {
    final List<Player> players = new ArrayList<>();
    final Level level = new Level() {
        @Override
        public List<Player> m_6907_() {
            return players;
        }
    };

    /**
     * The constructor passes the owner's m_20148_() value to m_21816_; m_9236_ gives the test
     * level, where that owner is listed.
     */
    final class Pet extends TamableAnimal {
        Pet(Entity owner) {
            m_21816_(owner.m_20148_());
        }

        @Override
        public Level m_9236_() {
            return level;
        }
    }

    /**
     * m_5602_ sets the projectile's owner; null leaves it without one.
     */
    static Projectile shot(Entity owner) {
        Projectile arrow = new Projectile() {
        };
        arrow.m_5602_(owner);
        return arrow;
    }

    Player player() {
        Player player = new Player() {
        };
        players.add(player);
        return player;
    }

    @Test
    void theOwnerChainIsWalkedUpToThePlayer() {
        Player player = player();
        assertSame(player, OwnerWalk.player(shot(player)));
        // Two steps, shot to pet to player, still reach the player.
        assertSame(player, OwnerWalk.player(shot(new Pet(player))));
        // Past eight nodes the walk keeps its UUIDs in a set.
        Entity chain = player;
        for (int i = 0; i < 12; i++) chain = shot(chain);
        assertSame(player, OwnerWalk.player(chain));
        // A chain that ends without an owner gives null.
        assertNull(OwnerWalk.player(shot(null)));
    }

    @Test
    void aCyclicChainEndsWithoutAPlayer() {
        // A two-node cycle: first owns second and second owns first.
        Projectile first = shot(null), second = shot(first);
        first.m_5602_(second);
        assertNull(OwnerWalk.player(first));
        Projectile last = shot(null), chain = last;
        for (int i = 0; i < 12; i++) chain = shot(chain);
        // A thirteen-node cycle, long enough to pass eight nodes, also ends with null.
        last.m_5602_(chain);
        assertNull(OwnerWalk.player(chain));
    }

    @Test
    void entitiesAreLinkedThroughAnOwnerOnEitherChain() {
        Player owner = player(), stranger = player();
        Pet pet = new Pet(owner), other = new Pet(owner);
        assertTrue(OwnerWalk.linked(pet, owner));
        assertTrue(OwnerWalk.linked(owner, shot(pet)));
        // Two pets of one owner are linked through that owner, and an entity is linked to itself.
        assertTrue(OwnerWalk.linked(pet, other));
        assertTrue(OwnerWalk.linked(pet, pet));
        assertFalse(OwnerWalk.linked(pet, stranger));
        // A stranger's pet and the owner's arrow lead to different players.
        assertFalse(OwnerWalk.linked(new Pet(stranger), shot(owner)));
        assertFalse(OwnerWalk.linked(pet, null));
    }
}
