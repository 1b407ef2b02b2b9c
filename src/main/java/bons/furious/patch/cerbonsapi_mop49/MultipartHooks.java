package bons.furious.patch.cerbonsapi_mop49;

import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartAwareEntity;
import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * cerbonsapi_multipart_hooks_lean — resolves an entity's multipart kind for
 * Cerbon's API entity hooks, which then run without a callback object.
 */
public final class MultipartHooks {

    /** Switch; on unless the system property is {@code "false"}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cerbonsapiMultipartHooksLean", "true"));

    /** Kind not resolved. */
    public static final byte UNKNOWN = 0;
    /** Neither a {@code MultipartEntity} nor a {@code MultipartAwareEntity}. */
    public static final byte PLAIN = 1;
    /** A {@code MultipartEntity}. */
    public static final byte MULTIPART = 2;
    /** A {@code MultipartAwareEntity}. */
    public static final byte AWARE = 3;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private MultipartHooks() {
    }

    /** The entity's kind; {@code MultipartAwareEntity} is tested first. */
    public static byte kindOf(Object target) {
        // The flag is tested here so that after the first call, kindOf does nothing but the
        // instanceof checks.
        if (!announced) {
            announce();
        }
        // An entity that is both kinds counts as AWARE. kindOf never returns UNKNOWN.
        return target instanceof MultipartAwareEntity ? AWARE
                : target instanceof MultipartEntity ? MULTIPART : PLAIN;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: cerbonsapi_multipart_hooks_lean: Cerbon's API entity hooks "
                + "run without a callback object, each entity's kind kept");
    }
}
