package bons.furious.patch.tomeofblood_coo49;

/** The {@code tomeofblood_server_start_log_silence} topic cut: drops Tome Of Blood's
 * {@code HELLO from server starting} line from the log. */
public final class TobStartLog {

	public static final String KEY = "tomeofblood_server_start_log_silence";

	/** The exact line text - nothing else is dropped. */
	public static final String LINE = "HELLO from server starting";

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tomeofbloodServerStartLogSilence", "true"));

	/** Lifetime lines the silence removed. */
	public static long dropped;

	private TobStartLog() {}

	/** {@code false} when the line is the start line and the cut is active; tallies every
	 * suppression. */
	public static boolean keep(String msg) {
		// The match is exact and case-sensitive, and a null message is kept. Messages that only
		// contain the line pass through.
		if (enabled && LINE.equals(msg)) {
			dropped++;
			return false;
		}
		return true;
	}
}
