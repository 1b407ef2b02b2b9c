/*
 * Finds the player at the end of an entity's owner chain and decides whether two entities are
 * linked through teammates or shared owners, tracking UUIDs already seen so that a cyclic chain
 * ends the walk. Both walks keep their first eight UUIDs in locals or small arrays and only move
 * to the open-addressing UuidSet past that count. linked() runs one Walk over the source's chain
 * to record owners, then switches it to the second side and walks the target's chain, checking
 * each owner against the recorded ones.
 */
package bons.furious.patch.companions_owner_coo49;

import dev.xylonity.companions.common.entity.CompanionSummonEntity;
import dev.xylonity.companions.common.util.Util;
import dev.xylonity.companions.mixin.LevelAccessor;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class OwnerWalk {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch, read from a system property; "false" turns the patch off. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.companionsOwnerWalk", "true"));

    /** First-use announcement only. */
    private static volatile boolean announced;

    private OwnerWalk() {}

    /**
     * Null-safe equality: two nulls count as the same UUID.
     */
    private static boolean same(UUID a, UUID b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Small linear-probing UUID set.
     */
    static final class UuidSet {

        /**
         * The capacity stays a power of two so that "& mask" can stand in for a modulo; a null
         * slot marks an empty one.
         */
        private UUID[] table = new UUID[64];
        private int size;
        /** UUID.equals can never match null, so a null entry needs its own flag. */
        private boolean hasNull;

        /**
         * Returns false when the UUID is already present, which callers read as "seen before".
         */
        boolean add(UUID uuid) {
            if (uuid == null) {
                if (hasNull) return false;
                hasNull = true;
                return true;
            }
            UUID[] table = this.table;
            int mask = table.length - 1;
            int i = spread(uuid.hashCode()) & mask;
            for (UUID existing; (existing = table[i]) != null; i = (i + 1) & mask) {
                if (uuid.equals(existing)) return false;
            }
            table[i] = uuid;
            // Keeps the table at most half full, so probing always reaches an empty slot: the 33rd
            // entry makes 66 > 64 and doubles the table to 128.
            if (++size * 2 > table.length) grow();
            return true;
        }

        boolean contains(UUID uuid) {
            if (uuid == null) return hasNull;
            UUID[] table = this.table;
            int mask = table.length - 1;
            // Probing stops at the first empty slot, since add() places each UUID before any gap
            // in its probe run.
            for (int i = spread(uuid.hashCode()) & mask; table[i] != null; i = (i + 1) & mask) {
                if (uuid.equals(table[i])) return true;
            }
            return false;
        }

        private void grow() {
            UUID[] old = table;
            UUID[] grown = new UUID[old.length * 2];
            int mask = grown.length - 1;
            for (UUID uuid : old) {
                if (uuid == null) continue;
                // Entries are already distinct, so reinsertion skips the equality check and only
                // finds a free slot.
                int i = spread(uuid.hashCode()) & mask;
                while (grown[i] != null) i = (i + 1) & mask;
                grown[i] = uuid;
            }
            table = grown;
        }

        /**
         * Folds the high hash bits into the low ones, because the mask keeps only the low bits.
         */
        private static int spread(int h) {
            return h ^ (h >>> 16);
        }
    }

    /** Walks the owner chain from the entity up to the first player, stopping on a cycle. */
    public static Player player(Entity entity) {
        // Holds the first eight chain UUIDs; count says how many are valid.
        UUID u0 = null, u1 = null, u2 = null, u3 = null, u4 = null, u5 = null, u6 = null, u7 = null;
        UuidSet overflow = null;
        int count = 0;
        Player found = null;
        Entity current = entity;
        while (current != null) {
            UUID id = current.m_20148_();
            if (overflow != null) {
                // A failed add means this UUID was already on the chain.
                if (!overflow.add(id)) break;
            } else if ((count > 0 && same(id, u0)) || (count > 1 && same(id, u1))
                    || (count > 2 && same(id, u2)) || (count > 3 && same(id, u3))
                    || (count > 4 && same(id, u4)) || (count > 5 && same(id, u5))
                    || (count > 6 && same(id, u6)) || (count > 7 && same(id, u7))) {
                break; // cyclic owner chain
            } else {
                // The first eight UUIDs live in locals; after that, a set.
                switch (count++) {
                    case 0: u0 = id; break;
                    case 1: u1 = id; break;
                    case 2: u2 = id; break;
                    case 3: u3 = id; break;
                    case 4: u4 = id; break;
                    case 5: u5 = id; break;
                    case 6: u6 = id; break;
                    case 7: u7 = id; break;
                    // Reached only on the ninth UUID, after it was checked against all eight
                    // locals, so the set starts with nine distinct entries.
                    default:
                        overflow = new UuidSet();
                        overflow.add(u0); overflow.add(u1); overflow.add(u2); overflow.add(u3);
                        overflow.add(u4); overflow.add(u5); overflow.add(u6); overflow.add(u7);
                        overflow.add(id);
                        break;
                }
            }

            // The UUID is recorded before this check, so a player that repeats an earlier UUID
            // ends the walk as a cycle and is not returned.
            if (current instanceof Player p) {
                found = p;
                break;
            }
            if (current instanceof Projectile projectile) {
                current = projectile.m_19749_();
                continue;
            }
            if (current instanceof OwnableEntity ownable) {
                current = ownable.m_269323_();
                continue;
            }
            // Neither a projectile nor ownable: the chain ends here and found stays null.
            break;
        }
        // Unsynchronized read; announce() checks again under its lock, so the message is logged
        // once.
        if (!announced) announce();
        return found;
    }

    /**
     * True when both entities are the same, are teammates, or share an owner UUID along
     * their owner chains.
     */
    public static boolean linked(Entity src, Entity trg) {
        if (src == null || trg == null) return false;
        if (src == trg) return true;
        // Teammates count as linked without walking either chain.
        if (Util.areTeammates(src, trg)) return true;

        // One Walk serves both sides: the owners recorded from src stay in place while trg's chain
        // is checked against them.
        Walk walk = new Walk();
        walk.collect(src);
        walk.secondSide();
        walk.collect(trg);
        return walk.common;
    }

    private static final class Walk {

        /**
         * Up to eight entries are kept in each array; the UuidSet fields take over past that.
         */
        private final UUID[] visited = new UUID[8];
        private final UUID[] owners = new UUID[8];
        private int visitedCount;
        private int ownerCount;
        private UuidSet moreVisited;
        private UuidSet moreOwners;
        private boolean second;
        private boolean common;

        /** Records the entity's own UUID and its owners, recursing up the owner chain. */
        void collect(Entity entity) {
            if (entity == null) return;
            if (!visit(entity.m_20148_())) return; // cyclic owner chain
            // The entity's own UUID counts as an owner, so trg is linked when its chain reaches
            // src itself or any of src's owners.
            owner(entity.m_20148_());
            if (entity instanceof TamableAnimal animal) {
                UUID ownerUUID = animal.m_21805_();
                if (ownerUUID != null) owner(ownerUUID);
                if (entity instanceof CompanionSummonEntity ce) {
                    UUID secondOwner = ce.getSecondOwnerUUID();
                    if (secondOwner != null) owner(secondOwner);
                }
                // A repeated UUID stops at visit(), so an entity reached by several branches is
                // walked only once per side.
                collect(animal.m_269323_());
            }
            if (entity instanceof Projectile projectile) collect(projectile.m_19749_());
            if (entity instanceof OwnableEntity ownable) {
                UUID ownerUUID = ownable.m_21805_();
                if (ownerUUID != null) {
                    owner(ownerUUID);
                    // The owner is looked up in the entity's level, with the companions accessor
                    // as a fallback; an owner that neither finds ends the recursion at the null
                    // check.
                    Entity owner = entity.m_9236_().m_46003_(ownerUUID);
                    if (owner == null && entity.m_9236_() instanceof LevelAccessor access) {
                        owner = access.companions$getEntities().m_142694_(ownerUUID);
                    }
                    collect(owner);
                }
            }
        }

        /** Switches from collecting the first side's chain to walking the second side. */
        void secondSide() {
            // Only the visited record is cleared, so the target's chain may pass through entities
            // the source's chain already visited; the owner record is kept for comparison.
            second = true;
            visitedCount = 0;
            moreVisited = null;
        }

        private boolean visit(UUID uuid) {
            if (moreVisited != null) return moreVisited.add(uuid);
            for (int i = 0; i < visitedCount; i++) {
                if (same(uuid, visited[i])) return false;
            }
            // On the ninth distinct UUID the eight array entries and the new one move into a set.
            if (visitedCount < visited.length) {
                visited[visitedCount++] = uuid;
            } else {
                // More than eight nodes: move to a set.
                moreVisited = new UuidSet();
                for (UUID u : visited) moreVisited.add(u);
                moreVisited.add(uuid);
            }
            return true;
        }

        private void owner(UUID uuid) {
            if (second) {
                // Second side: only look for an owner shared with the first side.
                if (!common && isFirstSideOwner(uuid)) common = true;
                return;
            }
            // Skip owners already recorded.
            if (isFirstSideOwner(uuid)) return;
            if (moreOwners != null) {
                moreOwners.add(uuid);
            } else if (ownerCount < owners.length) {
                owners[ownerCount++] = uuid;
            } else {
                moreOwners = new UuidSet();
                for (UUID u : owners) moreOwners.add(u);
                moreOwners.add(uuid);
            }
        }

        private boolean isFirstSideOwner(UUID uuid) {
            if (moreOwners != null) return moreOwners.contains(uuid);
            for (int i = 0; i < ownerCount; i++) {
                if (same(uuid, owners[i])) return true;
            }
            return false;
        }
    }

    /**
     * Synchronized so concurrent first calls log only one message.
     */
    private static synchronized void announce() { // double-checked in player()
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: companions_owner_walk: Companions walks owner chains without building new sets");
    }
}
