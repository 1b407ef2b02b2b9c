package bons.furious.patch.fancymenu_identity_c49;

import de.keksuccino.fancymenu.customization.ScreenCustomization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps answers of FancyMenu's screen identification while they cannot change.
 *
 * For screen blacklist rules, the index of the first matching rule declared inside
 * ScreenCustomization is memoized per screen name. Rules declared elsewhere are not
 * trusted and are still asked on every call, up to that index.
 */
@SuppressWarnings("all")
public final class ScreenIdentityMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * On unless the property is "false" in any letter case; being volatile, it can be switched off
     * at runtime and later calls see it.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.fancymenuScreenIdentityMemo", "true"));

    static final int CAP = 4096;
    private static volatile boolean announced;
    private static void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: fancymenu_screen_identity_memo applies (FancyMenu's screen identification answers are kept while they cannot change)");
    }

    /**
     * own[i] marks rules whose class has ScreenCustomization as nest host; usable is false when
     * the list held a null rule, and foreign is then set too.
     */
    private record Rules(int size, boolean[] own, boolean foreign, boolean usable) {}

    private static final ConcurrentHashMap<String, Integer> FIRST_OWN = new ConcurrentHashMap<>();

    private static volatile Rules rules;

    private ScreenIdentityMemo() {}

    /**
     * TRUE / FALSE from the memo; NULL means the original method should run.
     */
    public static Boolean blacklisted(String id, List<ScreenCustomization.ScreenBlacklistRule> list) {
        if (!enabled || id == null) return null;
        Rules current = rules;
        // Only the size is compared, so a same-size list with different rules is noticed only
        // through rulesChanged().
        if (current == null || current.size != list.size()) {
            // Memoized indexes are positions in the old list and are dropped before the new one is
            // sorted.
            FIRST_OWN.clear();
            current = classify(list);
            rules = current;
        }
        // A list holding a null rule is never memoized; the original runs until the size changes
        // or rulesChanged() is called.
        if (!current.usable) return null;
        Integer first = FIRST_OWN.get(id);
        if (first == null) {
            // -1 means no own rule matches; that answer is memoized as well.
            int next = -1;
            for (int i = 0; i < current.size; i++) {
                if (current.own[i] && list.get(i).isScreenBlacklisted(id)) {
                    next = i;
                    break;
                }
            }
            first = next;
            // Once CAP names are stored, new names are worked out on every call and not kept.
            if (FIRST_OWN.size() < CAP) { FIRST_OWN.put(id, first); announce(); }
        }
        if (current.foreign) {
            // A foreign rule before our first match still gets its turn.
            int limit = first < 0 ? current.size : first;
            for (int i = 0; i < limit; i++) {
                if (!current.own[i] && list.get(i).isScreenBlacklisted(id)) return Boolean.TRUE;
            }
        }
        // Rules after the first own match are not asked; that match already makes the answer true.
        return first >= 0;
    }

    private static Rules classify(List<ScreenCustomization.ScreenBlacklistRule> list) {
        int size = list.size();
        boolean[] own = new boolean[size];
        boolean foreign = false;
        for (int i = 0; i < size; i++) {
            Object rule = list.get(i);
            if (rule == null) return new Rules(size, own, true, false);
            own[i] = rule.getClass().getNestHost() == ScreenCustomization.class;
            foreign |= !own[i];
        }
        return new Rules(size, own, foreign, true);
    }

    /**
     * The rule list changed: the memo starts over.
     */
    public static void rulesChanged() {
        rules = null;
        FIRST_OWN.clear();
    }

    /** Identity sentinel telling the caller to run the original method. */
    public static final String ORIGINAL = new String("run the original method");

    static final int WALKS_BEFORE_INDEX = 8;

    private static volatile Map<String, String> reverse;
    private static volatile int walksSinceChange;

    public static long universalWalks;
    public static long universalBuilds;

    /**
     * The resolved universal identifier, or ORIGINAL to run the original walk.
     * After WALKS_BEFORE_INDEX unchanged walks, a reverse index of the alias map is built
     * and answers from then on.
     */
    public static String universalFor(String start, Map<String, String> aliases) {
        if (!enabled) return ORIGINAL;
        Map<String, String> current = reverse;
        if (current == null) {
            // The first WALKS_BEFORE_INDEX calls after a change leave the walk to the original;
            // the next call builds the index.
            if (walksSinceChange < WALKS_BEFORE_INDEX) { walksSinceChange++; universalWalks++; return ORIGINAL; }
            Map<String, String> built = new HashMap<>();
            // When several keys map to the same value, the first key met in the map's iteration
            // order wins.
            for (Map.Entry<String, String> entry : aliases.entrySet()) built.putIfAbsent(entry.getValue(), entry.getKey());
            current = reverse = built; universalBuilds++; announce();
        }
        // A start that is itself a key answers with itself; otherwise the index answers, null when
        // absent. The index reflects the map as built, so changes need universalChanged().
        return aliases.containsKey(start) ? start : current.get(start);
    }

    /** The alias map changed: the index starts over. */
    public static void universalChanged() {
        reverse = null;
        walksSinceChange = 0;
    }

    private static final ConcurrentHashMap<String, Class<?>> FOUND = new ConcurrentHashMap<>();
    private static volatile ClassLoader foundLoader;

    public static Class<?> forName(String name, boolean initialize, ClassLoader loader)
            throws ClassNotFoundException {
        // Initializing lookups are never cached, so static initialization still runs through
        // Class.forName.
        if (!enabled || name == null || initialize) {
            return Class.forName(name, initialize, loader);
        }
        if (loader == foundLoader) {
            Class<?> hit = FOUND.get(name);
            if (hit != null) return hit;
        }
        // Only lookups through the first loader seen are cached.
        Class<?> found = Class.forName(name, false, loader);
        // The first loader to get here stays the cached one; neither reset method clears it or
        // FOUND.
        if (foundLoader == null) foundLoader = loader;
        // Past CAP entries, lookups are no longer stored.
        if (loader == foundLoader && FOUND.size() < CAP) FOUND.putIfAbsent(name, found);
        return found;
    }
}
