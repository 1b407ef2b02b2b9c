package bons.furious.patch.brutality_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.goo.brutality.util.SealUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes Brutality resolve an empty seal type name to SEAL_TYPE.NONE without building an
 * exception; every other name, null included, goes to the original valueOf.
 */
public final class BrutalitySeal {
  public static final String KEY = "brutality_seal_type_no_throw";

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.brutalitySealTypeNoThrow", "true"));

  private static volatile boolean announced;

  private BrutalitySeal() {}

  /** Wraps {@code SEAL_TYPE.valueOf}: an empty name answers NONE. */
  public static SealUtils.SEAL_TYPE valueOf(String name,
      Operation<SealUtils.SEAL_TYPE> valueOf) {
    // The null check comes before isEmpty so a null name is never dereferenced here. A name of
    // spaces is not empty and reaches the original valueOf with its usual outcome.
    if (enabled && name != null && name.isEmpty()) {
      if (!announced) {
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (Brutality's seal type capability reads an"
            + " empty name without building an exception)", KEY);
      }
      return SealUtils.SEAL_TYPE.NONE;
    }
    return valueOf.call(name);
  }
}
