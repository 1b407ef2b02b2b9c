package bons.furious.patch.shouldersurfing_c49;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compiles Shoulder Surfing's configured expressions once instead of on every call, remembering both compiled
 * patterns and syntax errors.
 */
public final class PatternMemo {

    private PatternMemo() {}

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Switched by the system property {@code bons_and_furious.shouldersurfingItemPatternMemo}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.shouldersurfingItemPatternMemo", "true"));

    /** Most expressions remembered; past this the memo stops. */
    static final int CAP = 1024;

    /** Expression to its compiled pattern or its syntax error; safe for any thread. */
    private static final ConcurrentHashMap<String, Object> MEMO = new ConcurrentHashMap<>();

    private static volatile boolean announced;

    /** Latched on the first overflow: keys only ever accumulate, so it cannot become false. */
    public static volatile boolean full;

    /**
     * Returns a compiled pattern for {@code keyword}, from the memo when it is there. A remembered syntax error
     * is thrown again.
     */
    public static Pattern compile(String keyword) {
        // Once full is set, every call compiles afresh, remembered expressions included. A null
        // keyword never reaches the map, which takes no null keys.
        if (!enabled || keyword == null || full) {
            return Pattern.compile(keyword);
        }
        Object remembered = MEMO.get(keyword);
        if (remembered instanceof Pattern pattern) {
            return pattern;
        }
        // The same exception object is thrown every time, carrying the stack trace of the first
        // failing call.
        if (remembered instanceof RuntimeException saved) {
            throw saved; // replays the remembered syntax error
        }
        final Pattern compiled;
        try {
            compiled = Pattern.compile(keyword);
        } catch (RuntimeException invalidSyntax) {
            remember(keyword, invalidSyntax);
            throw invalidSyntax;
        }
        remember(keyword, compiled);
        return compiled;
    }

    private static void remember(String keyword, Object outcome) {
        // With 1024 entries stored, the next new expression sets full instead of being stored.
        if (MEMO.size() >= CAP) {
            full = true;
            return;
        }
        // If two threads compile the same expression, the first stored outcome stays, and the
        // other caller still gets its own result.
        MEMO.putIfAbsent(keyword, outcome);
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: shouldersurfing_item_pattern_memo applies (Shoulder Surfing's configured expressions are compiled once)");
        }
    }
}
