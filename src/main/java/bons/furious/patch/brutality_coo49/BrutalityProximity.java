package bons.furious.patch.brutality_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.goo.brutality.entity.projectile.generic.BlackHole;
import net.goo.brutality.entity.projectile.ray.ExplosionRay;
import net.goo.brutality.registry.BrutalityModEntities;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Brutality's sky colour proximity walks skip the level's entities while no black hole or
 * explosion ray exists, and walk only the level's players where players are looked for.
 */
public final class BrutalityProximity {
  public static final String KEY = "brutality_proximity_scan_presence_gate";

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.brutalityProximityScanPresenceGate", "true"));

  public static final boolean SHADOW =
      Boolean.getBoolean("bons_and_furious.brutalityProximityScanPresenceGate.shadow");

  public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
  public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

  private static volatile boolean announced;

  private BrutalityProximity() {}

  // Indexes from the vanilla layer, -1 (layer missing) disables the owning subhook below.
  private static final class Idx {
    static final int BLACK_HOLE = EntityPresenceLink.trackedIndex(
        "net.goo.brutality.entity.projectile.generic.BlackHole");
    static final int RAY = EntityPresenceLink.trackedIndex(
        "net.goo.brutality.entity.projectile.ray.ExplosionRay");
    static final int PLAYER = EntityPresenceLink.trackedIndex(
        "net.minecraft.world.entity.player.Player");
  }

  /**
   * An empty iterable while the level holds no instance of the watched type (explosion ray or
   * black hole). In shadow the real walk comes back and the hits are counted.
   */
  public static Iterable<Entity> typeWalk(ClientLevel level, boolean ray,
      Operation<Iterable<Entity>> walk) {
    int index = ray ? Idx.RAY : Idx.BLACK_HOLE;
    // none answers false for index -1 and on any layer trouble, so the real walk runs then.
    if (enabled && EntityPresenceLink.none(level, index)) {
      if (SHADOW) {
        Iterable<Entity> real = walk.call(level);
        for (Entity entity : real) {
          SHADOW_CHECKS.incrementAndGet();
          // A hit is matched both by class and by the registered entity type.
          boolean hit = ray
              ? (entity instanceof ExplosionRay
                  || entity.m_6095_() == BrutalityModEntities.EXPLOSION_RAY.get())
              : (entity instanceof BlackHole
                  || entity.m_6095_() == BrutalityModEntities.BLACK_HOLE_ENTITY.get());
          if (hit) {
            mismatch((ray ? "an explosion ray " : "a black hole ") + entity
                + " while the layer counted none");
          }
        }
        // Shadow mode hands back the real walk, so behaviour never changes while it measures.
        return real;
      }
      announce();
      return Collections.emptyList();
    }
    return walk.call(level);
  }

  /**
   * The level's players when the layer's player count agrees with them, the original walk on any
   * disagreement (and on any layer trouble).
   */
  public static Iterable<Entity> playerWalk(ClientLevel level, Operation<Iterable<Entity>> walk) {
    if (!enabled) {
      return walk.call(level);
    }
    List<AbstractClientPlayer> players = level.m_6907_();
    int count = EntityPresenceLink.count(level, Idx.PLAYER);
    // A negative count covers an untracked Player slot and a failed call. Example: the layer
    // counts 3 while players() holds 2, so the original walk runs.
    if (count < 0 || count != players.size()) {
      return walk.call(level);
    }
    if (SHADOW) {
      Iterable<Entity> real = walk.call(level);
      // Keyed by identity, so an entity that merely equals an indexed player is still reported.
      Map<Entity, Boolean> indexed = new IdentityHashMap<>();
      for (AbstractClientPlayer player : players) {
        indexed.put(player, Boolean.TRUE);
      }
      int[] found = new int[1];
      for (Entity entity : real) {
        if (!(entity instanceof Player)) {
          continue;
        }
        SHADOW_CHECKS.incrementAndGet();
        found[0]++;
        if (!indexed.containsKey(entity)) {
          mismatch("player " + entity + " is not in ClientLevel.players() while the counts matched");
        }
      }
      if (found[0] != players.size()) {
        mismatch("the level holds " + found[0] + " players, players() " + players.size());
      }
      return real;
    }
    announce();
    // Raw cast; every element is an AbstractClientPlayer and so an Entity.
    return (Iterable) players;
  }

  private static void mismatch(String detail) {
    // The counter keeps growing past 20; only the first 20 mismatches are logged.
    if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
      LOGGER.warn("Bons and Furious: {} shadow mismatch: {}", KEY, detail);
    }
  }

  private static void announce() {
    if (!announced) {
      announced = true;
      LOGGER.info("Bons and Furious: {} applies (Brutality's sky colour proximity walks skip"
          + " the level's entities while no black hole or explosion ray exists, and look at its"
          + " players only)", KEY);
    }
  }
}
