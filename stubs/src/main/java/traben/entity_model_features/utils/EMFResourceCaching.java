// Stand-in for Entity Model Features's traben.entity_model_features.utils.EMFResourceCaching, written from this mod's calls.
package traben.entity_model_features.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMFResourceCaching {
    /** Whether a resource, by its id's text, was found to exist. */
    public static final Map<String, Boolean> RESOURCE_EXISTENCE_CACHE = new ConcurrentHashMap<>();
}
