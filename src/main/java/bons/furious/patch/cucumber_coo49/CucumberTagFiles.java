package bons.furious.patch.cucumber_coo49;

import java.io.File;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;

/**
 * The local half of {@code bons_and_furious.cucumberTagFileFailureMemo}: remembers that
 * {@code cucumber-tags.json} could not be read, together with the state of the file at that time
 * ({@code exists/isFile/lastModified/length}). While the file is still in that state, further lookups
 * are answered as failed without reading it again, and the failure is logged only once.
 *
 * <p>Any change of that state makes the next lookup read the file again.
 */
public final class CucumberTagFiles {

	/**
	 * Any value other than "false" (case ignored) keeps the memo on, and so does an unset
	 * property.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cucumberTagFileFailureMemo", "true"));

	/** lookups answered from the remembered failure */
	public static long answered;

	/** failed reads remembered */
	public static long remembered;

	/** the state of the file as seen before a read */
	private record Stat(boolean exists, boolean isFile, long modified, long length) {
		static Stat of(File file) {
			return new Stat(file.exists(), file.isFile(), file.lastModified(), file.length());
		}
	}

	/** the file state the most recent failed read saw */
	private static volatile Stat failed;
	/** the file state seen before the current thread's read attempt */
	private static final ThreadLocal<Stat> BEFORE = new ThreadLocal<>();
	/** the log line is printed only once */
	private static volatile boolean announced;

	private CucumberTagFiles() {
	}

	/** Whether the file already failed to read in its current state; otherwise that state is kept for {@link #readFailed()}. */
	public static boolean knownFailure() {
		if (!enabled) {
			return false;
		}
		Stat now = Stat.of(FMLPaths.CONFIGDIR.get().resolve("cucumber-tags.json").toFile());
		// failed starts as null; the record compares all four fields, so a changed size,
		// modification time or existence misses here and the file is read again.
		if (now.equals(failed)) {
			answered++;
			return true;
		}
		// The state is taken before the read, so if the file changes during a failing read, the
		// older state is remembered and the next lookup reads again.
		BEFORE.set(now);
		return false;
	}

	/** Called when the read failed - the state kept before the attempt is remembered if it was an existing file. */
	public static void readFailed() {
		if (!enabled) {
			return;
		}
		Stat before = BEFORE.get();
		// Cleared on every call, so a state kept by an earlier lookup on this thread is never
		// remembered by a later, unrelated failure.
		BEFORE.remove();
		// A failure with no preceding knownFailure on this thread, on a missing path, or on a
		// directory is not remembered, and every lookup keeps reading.
		if (before == null || !before.exists() || !before.isFile()) {
			return;
		}
		failed = before;
		remembered++;
		if (!announced) {
			announced = true;
			LogManager.getLogger("Bons and Furious").info(
					"Bons and Furious: cucumber_tag_file_failure_memo: cucumber-tags.json could not be read; "
							+ "until it changes, unmapped tags answer AIR without reading it again "
							+ "(one error line instead of one per tag)");
		}
	}

	/** Drops the remembered failure. */
	public static void forget() {
		// The next lookup reads the file again; announced stays set, so a later failure logs
		// nothing.
		failed = null;
	}

}
