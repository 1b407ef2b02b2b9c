/*
 * Answers whether an entity capability attach should be skipped, counting each skip and logging
 * once on the first one. A skip needs the switch on, an Entity that is not a LivingEntity, and a
 * non-null level whose f_46443_ flag is set; any other case leaves the attach alone.
 */
package bons.furious.patch.brutalbosses_coo49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps Brutal Bosses from attaching its boss capability to non-living entities on the client.
 */
public final class BossCaps {
  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  /**
   * Read once at class load: any value but "false" (in any case) keeps it on, so an unset property
   * means on.
   */
  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty(
          "bons_and_furious.brutalbossesLivingBossCapability", "true"));

  public static final AtomicLong CLIENT_SKIPS = new AtomicLong();
  private static volatile boolean announced;

  private BossCaps() {}

  /** True when the attach has to be skipped: a non-living entity in a client level. */
  public static boolean skipOnClient(AttachCapabilitiesEvent<Entity> event) {
    if (!enabled) {
      return false;
    }
    Object holder = event.getObject();
    // Non-entities and every living entity fall through here, so players and mobs keep the
    // capability.
    if (!(holder instanceof Entity) || holder instanceof LivingEntity) {
      return false;
    }
    Level level = ((Entity) holder).m_9236_();
    // A null level also leaves the attach alone.
    if (level == null || !level.f_46443_) {
      return false;
    }
    CLIENT_SKIPS.incrementAndGet();
    if (!announced) {
      announced = true;
      LOGGER.info("Bons and Furious: brutalbosses_living_boss_capability applies"
          + " (no boss capability on non-living client entities)");
    }
    return true;
  }
}
