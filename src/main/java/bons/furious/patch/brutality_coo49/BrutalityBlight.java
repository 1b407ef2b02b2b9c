package bons.furious.patch.brutality_coo49;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.goo.brutality.entity.capabilities.EntityCapabilities;
import net.goo.brutality.registry.BrutalityCapabilities;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips Brutality's miracle blight particle search while no entity is blighted. The blighted
 * entities are kept in a weak set fed through {@link #watch}.
 */
public final class BrutalityBlight {
  public static final String KEY = "brutality_blight_scan_idle_skip";

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.brutalityBlightScanIdleSkip", "true"));

  /**
   * Read once when the class loads, unlike enabled, so shadow mode cannot be switched on or off at
   * runtime.
   */
  public static final boolean SHADOW =
      Boolean.getBoolean("bons_and_furious.brutalityBlightScanIdleSkip.shadow");

  public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
  public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

  /**
   * Weak keys let an entity that is never unwatched drop out once it is collected, so it cannot
   * hold the skip off forever. WeakHashMap is not thread-safe, hence the lock on every access.
   */
  private static final Map<Object, Boolean> BLIGHTED = new WeakHashMap<>();

  private static volatile boolean announced;

  private BrutalityBlight() {}

  /** Adds the entity to the blighted set, or removes it. */
  public static void watch(Object entity, boolean blighted) {
    synchronized (BLIGHTED) {
      if (blighted) {
        BLIGHTED.put(entity, Boolean.TRUE);
      } else {
        BLIGHTED.remove(entity);
      }
    }
  }

  public static boolean anyBlighted() {
    synchronized (BLIGHTED) {
      return !BLIGHTED.isEmpty();
    }
  }

  /**
   * True skips the particle search while no entity is blighted; the profiler still counts the
   * skipped getEntities call.
   */
  public static boolean skip(Player player, Level level) {
    // Any watched entity means the real search has to run.
    if (!enabled || anyBlighted()) {
      return false;
    }
    if (SHADOW) {
      shadow(player, level);
      // Shadow mode never skips: the original search still runs after this extra one.
      return false;
    }
    level.m_46473_().m_6174_("getEntities");
    if (!announced) {
      announced = true;
      LOGGER.info("Bons and Furious: {} applies (Brutality's miracle blight particle search is"
          + " left out while no entity is blighted)", KEY);
    }
    return true;
  }

  /** Shadow: run the search and count blighted hits the set would have missed. */
  private static void shadow(Player player, Level level) {
    List<LivingEntity> found = level.m_45976_(
        LivingEntity.class, player.m_20191_().m_82400_(50.0D));
    for (LivingEntity entity : found) {
      SHADOW_CHECKS.incrementAndGet();
      boolean real = entity.getCapability(BrutalityCapabilities.ENTITY_EFFECT_CAP)
          .orElse(null) instanceof EntityCapabilities.EntityEffectCap cap
          && cap.isMiracleBlighted();
      // Every blighted hit is counted, but only the first 20 are logged.
      if (real && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
        LOGGER.warn("Bons and Furious: {} shadow mismatch: {} is blighted while the watch set"
            + " was empty", KEY, entity);
      }
    }
  }
}
