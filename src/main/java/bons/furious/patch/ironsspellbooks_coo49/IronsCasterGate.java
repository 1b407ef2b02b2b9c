package bons.furious.patch.ironsspellbooks_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Irons Spellbooks: the client-side spell caster particle search is answered with an empty list, without walking
 * the entity sections, while no magic entity is present and no player inside the search box casts or spin-attacks.
 *
 * <p>Shadow mode: {@code -Dbons_and_furious.ironsSpellbooksCasterScanGate.shadow=true} runs the full search on
 * every gated call as well, removes nothing and counts the disagreements.
 *
 * <p>Off-switch: {@code -Dbons_and_furious.ironsSpellbooksCasterScanGate=false}.
 */
public final class IronsCasterGate {

  public static final String KEY = "irons_spellbooks_caster_scan_gate";

  // Binary names as plain strings, resolved by the presence link
  static final String IMAGIC = "io.redspace.ironsspellbooks.api.entity.IMagicEntity";
  static final String PLAYER = "net.minecraft.world.entity.player.Player";
  static final String CLIENT_PLAYER = "net.minecraft.client.player.AbstractClientPlayer";

  /** The global off-switch. */
  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ironsSpellbooksCasterScanGate", "true"));

  public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.ironsSpellbooksCasterScanGate.shadow");

  /** Shadow mode bookkeeping, not used by the normal path. */
  public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
  public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

  /** Invocations answered empty without walking the sections. */
  public static long answered;

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  /** Bit per announcement: shadow mode, and the first gated search. */
  private static volatile int announced;

  private IronsCasterGate() {}

  /** Tracked indices from the {@link EntityPresenceLink}, resolved once on first use. */
  private static final class Index {
    /**
     * Held in a nested class, so the lookups run on first use of Index, not when the gate loads.
     * After that they never change: a -1 found then stays -1, and the gate keeps running the stock
     * search.
     */
    static final int MAGIC = EntityPresenceLink.trackedIndex(IMAGIC);
    static final int PLAYERS = EntityPresenceLink.trackedIndex(PLAYER);
    static final int CLIENT_PLAYERS = EntityPresenceLink.trackedIndex(CLIENT_PLAYER);
  }

  private static void announce(final int bit, final String message) {
    synchronized (IronsCasterGate.class) {
      // The bit is tested and set under the lock, so each message is logged once. The log call
      // itself stays outside the lock.
      if ((announced & 1 << bit) != 0) return;
      announced |= 1 << bit;
    }
    LOGGER.info("Bons and Furious: {}: {}", KEY, message);
  }

  /**
   * Whether the entity is spin-attacking or casting according to the client's synced spell data. Missing data
   * counts as not casting.
   */
  static boolean active(final LivingEntity entity) {
    if (entity.m_21209_()) {
      return true;
    }
    SyncedSpellData data = ClientMagicData.getSyncedSpellData(entity);
    return data != null && data.isCasting();
  }

  /** A player that overlaps the search box and is casting or spin-attacking. */
  static boolean canAct(final AbstractClientPlayer player, final AABB effectBB) {
    return player.m_20191_().m_82381_(effectBB) && active(player);
  }

  // The last player found acting, checked first on the next call
  private static final WeakReference<AbstractClientPlayer> NONE = new WeakReference<>(null);
  /**
   * Held weakly, so a remembered player does not stay reachable after it leaves.
   */
  private static WeakReference<AbstractClientPlayer> lastActive = NONE;

  /**
   * True only when no magic entity is present, the player counts agree, no client player inside the box acts, and
   * no part entity is a magic entity.
   */
  static boolean nobodyActs(final ClientLevel level, final AABB effectBB) {
    int magic = Index.MAGIC;
    int players = Index.PLAYERS;
    int clientPlayers = Index.CLIENT_PLAYERS;
    // Any untracked class makes the counts useless, so the real search runs.
    if (magic < 0 || players < 0 || clientPlayers < 0) {
      return false; // the classes are not tracked, nothing can be answered
    }
    if (!EntityPresenceLink.none(level, magic)) {
      return false;
    }
    int playerCount = EntityPresenceLink.count(level, players);
    // Every player must be a client player, otherwise the walk below does not cover them all
    if (playerCount < 0 || playerCount != EntityPresenceLink.count(level, clientPlayers)) {
      return false;
    }
    AbstractClientPlayer seed = lastActive.get();
    // The seed is used only if it is in this level and passes the m_213877_ check.
    if (seed != null && seed.m_9236_() == level && !seed.m_213877_() && canAct(seed, effectBB)) {
      return false;
    }
    // A found caster becomes the next seed; if nobody is found the seed is dropped
    for (AbstractClientPlayer candidate : level.m_6907_()) {
      // The seed was already tested above, so it is skipped here.
      if (candidate != seed && canAct(candidate, effectBB)) {
        lastActive = new WeakReference<>(candidate);
        return false;
      }
    }
    if (seed != null) {
      // Cleared only when a seed existed, so the field is not rewritten on every call.
      lastActive = NONE;
    }
    // Part entities are not covered by the class counts
    for (PartEntity<?> part : level.getPartEntities()) {
      if (part instanceof IMagicEntity) {
        return false;
      }
    }
    return true;
  }

  /**
   * Wraps the caster entity search: answers an empty list while {@link #nobodyActs} holds, otherwise runs the real
   * search.
   */
  public static List search(
      final ClientLevel level,
      final Entity caster,
      final AABB box,
      final Predicate match,
      final Operation<List> operation) {
    // A null level or box skips the gate and goes straight to the real search.
    if (!enabled || level == null || box == null || !nobodyActs(level, box)) {
      return operation.call(level, caster, box, match);
    }
    if (SHADOW) {
      announce(0, "SHADOW MODE: the caster searches run in full and are checked");
      List result = operation.call(level, caster, box, match);
      SHADOW_CHECKS.incrementAndGet();
      for (Object entity : result) {
        // Uses the same test as the gate: a magic entity, or a player that is casting or
        // spin-attacking. Only the first hit per call counts, because of the break.
        if (entity instanceof IMagicEntity || (entity instanceof Player player && active(player))) {
          long count = SHADOW_MISMATCHES.incrementAndGet();
          // The counter keeps rising, but only the first 20 mismatches are logged.
          if (count <= 20) {
            LOGGER.warn(
                "Bons and Furious: {} SHADOW MISMATCH {}: the gate would answer empty, but the search lists {}",
                KEY,
                count,
                entity);
          }
          break;
        }
      }
      return result;
    }
    // Keeps the profiler entry of the skipped search
    level.m_46473_().m_6174_("getEntities");
    // A plain long with no synchronisation, meant only as a rough counter.
    answered++;
    // Bit 1 has mask 2. This unlocked pre-check stops every answered call from taking the lock
    // once the message is out.
    if ((announced & 2) == 0) {
      announce(
          1,
          "the spell-caster particle search walks no entity sections while nobody nearby casts or spin-attacks");
    }
    // A new mutable list on every call, so a caller that adds to it affects no other call.
    return new ArrayList<>();
  }
}
