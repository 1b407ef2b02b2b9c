/*
 * Builds Duplicationless's per-dimension entity map only when a dimension is first asked about,
 * instead of keeping every map updated all the time. Each tracker, seen through Host, keeps a mode
 * that is decided once and a set of dimensions already built. skipUpdate lets the update loop skip
 * any lazy dimension that has not been built yet. beforeQuestion builds that dimension once,
 * reading its entities by reflection from the level's section storage. reset clears the mode and
 * the built set, so the next call decides again.
 */
package bons.furious.patch.duplicationless_coo49;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.kall.duplicationless.data.ClientEntityTracker;
import me.kall.duplicationless.data.EntityTracker;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntitySection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Duplicationless skip updating its entity map for a dimension until something first asks
 * about that dimension; at that first question the map is built from the level's entity sections.
 *
 * <p>Switch: {@code bons_and_furious.duplicationlessLazyTracker} (default {@code true}). Where the
 * entity sections cannot be read, Duplicationless keeps its maps as shipped.
 */
public final class LazyTracker {

  /**
   * Read once, when the class loads, and consulted only while a tracker's mode is UNDECIDED;
   * changing it later affects a tracker only after reset.
   */
  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.duplicationlessLazyTracker", "true"));

  // Mode of a tracker: not decided yet, building lazily, or left as shipped.
  public static final int UNDECIDED = 0;

  public static final int LAZY = 1;

  public static final int STOCK = 2;

  /** The tracker state this class works on. */
  public interface Host {

    int bons$duplicationlessMode();

    void bons$duplicationlessSetMode(int mode);

    /**
     * Holds the dimension ids whose map has been built; its add result is what stops a second
     * build.
     */
    Set<ResourceLocation> bons$duplicationlessBuilt();

    void bons$duplicationlessAdd(Entity entity, Level level, ObjectList<ResourceLocation> matches);

    /**
     * Tasks that build holds back while it adds entities.
     */
    ConcurrentLinkedQueue<Runnable> bons$duplicationlessTasks();

    /**
     * Called after all entities are added, while the held-back tasks are out of the queue.
     */
    void bons$duplicationlessDrain();
  }

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  private static volatile boolean announced;

  /**
   * Counts update passes that were skipped; builds and builtEntities grow only on a successful
   * build.
   */
  public static long skipped;

  public static long builds;

  public static long builtEntities;

  private LazyTracker() {}

  @SuppressWarnings({ "RedundantSuppression", "All" })
  static final class Storage {

    static final Field SERVER_MANAGER;

    static final Field SERVER_STORAGE;

    static final Field SECTIONS;

    static {
      // The lookups run in order, so a failure at any step leaves SECTIONS null, and readable then
      // reports false.
      Field m = null;
      Field s = null;
      Field x = null;
      try {
        m = field(ServerLevel.class, "f_143244_"); // persistent entity manager
        s =
            field(
                Class.forName("net.minecraft.world.level.entity.PersistentEntitySectionManager"),
                "f_157495_"); // section storage
        x =
            field(Class.forName("net.minecraft.world.level.entity.EntitySectionStorage"),
                "f_156852_"); // sections
      } catch (Throwable t) {
        LOGGER.warn(
            "Bons and Furious: duplicationless_lazy_tracker cannot reach the entity sections"
                + " ({}); Duplicationless keeps its maps as shipped",
            t.toString());
      }
      SERVER_MANAGER = m;
      SERVER_STORAGE = s;
      SECTIONS = x;
    }

    // setAccessible can throw; each static block catches whatever this throws.
    static Field field(Class<?> type, String searge) throws NoSuchFieldException {
      Field f = type.getDeclaredField(searge);
      f.setAccessible(true);
      return f;
    }

    /** @return whether this level's sections can be enumerated. */
    static boolean readable(Level level) {
      try {
        // For a non-server level this is the first use of ClientStorage, so its client class
        // lookups happen only then; a failure there surfaces as an exception caught below.
        return SECTIONS != null && sections(level) != null;
      } catch (Throwable t) {
        LOGGER.warn(
            "Bons and Furious: duplicationless_lazy_tracker cannot read the entity sections of "
                + "{} ({}); Duplicationless keeps its maps as shipped",
            level,
            t.toString());
        return false;
      }
    }

    static Map<?, ?> sections(Level level) throws Exception {
      // A server level goes from its entity manager to that manager's section storage; any other
      // level goes through the client manager.
      Object storage =
          level instanceof ServerLevel
              ? SERVER_STORAGE.get(SERVER_MANAGER.get(level))
              : ClientStorage.of(level);
      // The values of this map are EntitySection objects, which entities casts each one to.
      return (Map<?, ?>) SECTIONS.get(storage);
    }

    static List<Entity> entities(Level level) throws Exception {
      List<Entity> entities = new ArrayList<>();
      for (Object value : sections(level).values()) {
        EntitySection<?> section = (EntitySection<?>) value;
        // Every entity is copied into one list first, so the build loop works on a fixed snapshot.
        section.m_156845_().forEach(e -> entities.add((Entity) e));
      }
      return entities;
    }
  }

  @SuppressWarnings({ "RedundantSuppression", "All" })
  static final class ClientStorage {

    static final Field LEVEL_STORAGE;

    static final Field MANAGER_STORAGE;

    static {
      Field c = null;
      Field m = null;
      try {
        c =
            Storage.field(
                Class.forName("net.minecraft.client.multiplayer.ClientLevel"), "f_171631_");
        m =
            Storage.field(
                Class.forName(
                    "net.minecraft.world.level.entity.TransientEntitySectionManager"),
                "f_157638_");
      } catch (Throwable t) {
        LOGGER.warn(
            "Bons and Furious: duplicationless_lazy_tracker cannot reach the client's entity"
                + " sections ({})",
            t.toString());
      }
      LEVEL_STORAGE = c;
      MANAGER_STORAGE = m;
    }

    static Object of(Level level) throws Exception {
      return MANAGER_STORAGE.get(LEVEL_STORAGE.get(level));
    }
  }

  /** Client-side match lookup, used for levels that are not server levels. */
  static final class ClientMatches {

    /**
     * Kept in its own class so the client tracker is referenced only when a non-server level is
     * built.
     */
    static ObjectList<ResourceLocation> of(Entity entity) {
      return ClientEntityTracker.ClientFilterable.getMatched(entity);
    }
  }

  /**
   * The mode is fixed by the first level passed in. For example, with enabled true and readable
   * sections the stored mode is LAZY (1); otherwise it is STOCK (2), and later calls reuse that
   * value without checking again.
   */
  static int mode(Host host, Level level) {
    int mode = host.bons$duplicationlessMode();
    if (mode == UNDECIDED) {
      mode = enabled && Storage.readable(level) ? LAZY : STOCK;
      host.bons$duplicationlessSetMode(mode);
    }
    return mode;
  }

  /** @return whether the update loop may skip this level outright. */
  public static boolean skipUpdate(Host host, Level level) {
    // A null level, or a tracker in STOCK mode, always runs the normal update.
    if (level == null || mode(host, level) != LAZY) {
      return false;
    }
    // Once a dimension is built, its map must be kept current, so it is no longer skipped.
    if (host.bons$duplicationlessBuilt().contains(level.m_46472_().m_135782_())) {
      return false; // question arrived; the map is maintained from here on
    }
    skipped++;
    if (!announced) {
      announced = true;
      LOGGER.info(
          "Bons and Furious: duplicationless_lazy_tracker: Duplicationless keeps its entity maps "
              + "only for dimensions a mod asks about (built at the first question)");
    }
    return true;
  }

  /** Builds the level's entity map the first time its dimension is asked about. */
  public static void beforeQuestion(Host host, Level level) {
    if (level == null || mode(host, level) != LAZY) {
      return;
    }
    ResourceLocation dim = level.m_46472_().m_135782_();
    // The dimension is recorded before the build. A build that fails to read entities is therefore
    // not retried, and the normal updates resume from then on.
    if (!host.bons$duplicationlessBuilt().add(dim)) {
      return;
    }
    build(host, level, dim);
  }

  /** Forgets which dimensions were built and the decided mode. */
  public static void reset(Host host) {
    // The built set is cleared before the mode is reset, so a later mode decision starts from an
    // empty set.
    host.bons$duplicationlessBuilt().clear();
    host.bons$duplicationlessSetMode(UNDECIDED);
  }

  static void build(Host host, Level level, ResourceLocation dim) {
    List<Entity> entities;
    try {
      entities = Storage.entities(level);
    } catch (Throwable t) {
      LOGGER.error(
          "Bons and Furious: duplicationless_lazy_tracker could not read the entities of {} ({});"
              + " its entity map lists only what changes from now on",
          dim,
          t.toString());
      return;
    }
    // Hold back the queued tasks while the map is built, then put them back.
    ConcurrentLinkedQueue<Runnable> queue = host.bons$duplicationlessTasks();
    List<Runnable> pending = new ArrayList<>();
    // Empties the queue completely, so the drain below sees only tasks queued during the build
    // itself.
    for (Runnable r; (r = queue.poll()) != null; ) {
      pending.add(r);
    }
    try {
      boolean server = level instanceof ServerLevel;
      for (Entity entity : entities) {
        if (server) {
          host.bons$duplicationlessAdd(entity, level,
              EntityTracker.Filterable.getMatched(entity));
        } else {
          host.bons$duplicationlessAdd(
              entity, level, ClientMatches.of(entity));
        }
      }
      host.bons$duplicationlessDrain();
    } finally {
      // Put back in the finally block, so held tasks survive even if adding or draining throws;
      // they are appended behind any tasks still in the queue.
      queue.addAll(pending);
    }
    // Reached only when adding and draining finished without an exception.
    builds++;
    builtEntities += entities.size();
    LOGGER.info(
        "Bons and Furious: duplicationless_lazy_tracker: built the entity map of {} from {}"
            + " entities at its first question",
        dim,
        entities.size());
  }
}
