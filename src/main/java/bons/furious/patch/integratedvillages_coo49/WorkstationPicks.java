package bons.furious.patch.integratedvillages_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Local workstation picks: each workstation placement builds its candidates in a list of its own thread instead of
 * the processor's shared list, which then stays empty.
 *
 * <p>Off-switch: {@code -Dbons_and_furious.integratedvillagesWorkstationPickLocal=false}.
 */
public final class WorkstationPicks {

  /**
   * One logger is shared by all patches of this mod, so the messages of each patch carry the same
   * name.
   */
  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  /** The property disables this patch. */
  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.integratedvillagesWorkstationPickLocal", "true"));

  private static volatile boolean announced;

  /** Per-thread placement state: the thread's own candidate list. */
  private static final class Placement {
    final ArrayList<String> list = new ArrayList<String>();
    /** Whether this placement uses its own list, sampled when the pass starts. */
    boolean active;
  }

  /**
   * Each thread gets its own placement state, so placements running on different threads never
   * touch the same list.
   */
  private static final ThreadLocal<Placement> PLACEMENT = ThreadLocal.withInitial(Placement::new);

  private WorkstationPicks() {}

  public static RandomSource begin(final Operation<RandomSource> operation) {
    final Placement m = PLACEMENT.get();
    // Sampled once per pass, so switching `enabled` during a pass cannot let a pass start in one
    // list and finish in the other.
    m.active = enabled;
    if (m.active) {
      // Each pass starts with an empty list of its own
      m.list.clear();
      if (!announced) {
        announced = true;
        LOGGER.info(
            "Bons and Furious: integratedvillages_workstation_pick_local applies "
                + "(each workstation placement builds its candidates in its own list; "
                + "the processor's shared list stays empty)");
      }
    }
    return operation.call();
  }

  public static ArrayList<String> candidates(
      final Object processor, final Operation<ArrayList<String>> operation) {
    final Placement m = PLACEMENT.get();
    // A thread that never reached begin has active false and gets the processor's list.
    return m.active ? m.list : operation.call(processor);
  }

  /** A copy of this thread's own candidate list. */
  public static List<String> lastCandidates() {
    // The copy outlives the next begin on this thread, which empties the live list.
    return List.copyOf(PLACEMENT.get().list);
  }
}
