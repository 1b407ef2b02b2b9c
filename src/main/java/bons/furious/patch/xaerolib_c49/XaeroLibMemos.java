/*
 * Decides when cached reads of XaeroLib's current config profile and its server-enforcement option
 * may be used, holds the cached entries, and in shadow mode compares a cached result with the
 * value XaeroLib computes. Each entry stores an epoch taken from XaeroLibEpoch, and holds(epoch)
 * accepts it only while the packed counter is unchanged. profileMemoable and enforcementMemoable
 * check the objects involved in a fixed order: exact stock class, tracked and not quiet, then no
 * redirector for the option. The first check that passes logs a one-time notice. Any failed check
 * returns false.
 */
package bons.furious.patch.xaerolib_c49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;
import xaero.lib.client.config.primary.option.BuiltInPrimaryClientConfigOptions;
import xaero.lib.client.config.sync.SyncedConfigManager;
import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.BooleanConfigOption;
import xaero.lib.common.config.option.BuiltInProfiledConfigOptions;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;
import xaero.lib.common.config.profile.ConfigProfile;
import xaero.lib.common.config.single.SingleConfigManager;

/**
 * Property-gated caches of XaeroLib config reads.
 *
 * A cache is used only when the XaeroLib objects involved are of their stock
 * classes, are tracked and not quiet, and have no redirector for the option
 * read; anything else falls through to the untouched XaeroLib code.
 */
public final class XaeroLibMemos {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * Only the exact text "false", in any case, turns a memo off. A missing property or any other
	 * value keeps it on, and the volatile flag can be flipped at runtime.
	 */
	public static volatile boolean profileEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerolibCurrentProfileMemo", "true"));
	public static volatile boolean enforcementEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerolibEnforcementReadMemo", "true"));

	/**
	 * Boolean.getBoolean is true only when the property is "true", ignoring case. The value is
	 * fixed at class initialisation.
	 */
	public static final boolean PROFILE_SHADOW = Boolean.getBoolean("bons_and_furious.xaerolibCurrentProfileMemo.shadow");
	public static final boolean ENFORCEMENT_SHADOW = Boolean.getBoolean("bons_and_furious.xaerolibEnforcementReadMemo.shadow");
	/**
	 * Each mismatch counter keeps counting every mismatch, but it also limits the warnings to the
	 * first 20.
	 */
	public static final AtomicLong PROFILE_SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong PROFILE_SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong ENFORCEMENT_SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong ENFORCEMENT_SHADOW_MISMATCHES = new AtomicLong();

	/**
	 * Evaluated once at class initialisation: true only when Config is a subtype of
	 * XaeroLibTracked. While it is false, both memoable checks return false at once.
	 */
	public static final boolean TRACKING = XaeroLibTracked.class.isAssignableFrom(Config.class);

	/**
	 * Read without a lock on the fast path. They are set only inside the synchronized announce
	 * methods.
	 */
	private static volatile boolean profileAnnounced;
	private static volatile boolean enforcementAnnounced;


	private XaeroLibMemos() {
	}

	public static final class ProfileMemo {
		public final long epoch;
		public final ConfigProfile profile;
		public final boolean keep;

		public ProfileMemo(final long epoch, final ConfigProfile profile, final boolean keep) {
			this.epoch = epoch;
			this.profile = profile;
			this.keep = keep;
		}
	}

	public static final class EnforcementMemo {
		public final long epoch;
		public final ConfigProfile config;
		public final boolean levelNull;
		public final Object value;
		public final boolean keep;

		public EnforcementMemo(final long epoch, final ConfigProfile config, final boolean levelNull, final Object value, final boolean keep) {
			this.epoch = epoch;
			this.config = config;
			this.levelNull = levelNull;
			this.value = value;
			this.keep = keep;
		}
	}

	/**
	 * The check needs exact equality with the packed state, so any enter or exit since the memo
	 * was made rejects it. Example: an epoch read as 3<<20 (three exits, none pending) fails after
	 * an enter (3<<20 + 1), and also after the matching exit (4<<20).
	 */
	public static boolean holds(final long epoch) {
		return XaeroLibEpoch.holds(epoch);
	}

	// True when no redirector can change the option's value.
	static boolean knownRedirectors(final OptionValueRedirectorManager manager, final Object option) {
		// A missing manager has no redirectors to apply.
		if (manager == null) {
			return true;
		}
		// A subclass of either manager class is refused, even if it carries the interface tested
		// below.
		final Class<?> type = manager.getClass();
		if (type != OptionValueRedirectorManager.class &&
				type != ClientOptionValueRedirectorManager.class) {
			return false;
		}
		// A manager without the XaeroLibRedirectors interface cannot be asked and counts as
		// unknown.
		return manager instanceof XaeroLibRedirectors redirectors && !redirectors.bons$xaerolibC49HasRedirector(option);
	}

	/**
	 * False for a config that lacks XaeroLibTracked or reports itself quiet.
	 */
	static boolean counts(final Config config) {
		return config instanceof XaeroLibTracked tracked && !tracked.bons$xaerolibC49Quiet();
	}

	public static boolean profileMemoable(final SingleConfigManager<?> manager) {
		if (!TRACKING || manager == null || manager.getClass() != SingleConfigManager.class) {
			return false;
		}
		final Config config = manager.getConfig();
		if (config == null || config.getClass() != Config.class || !counts(config)) {
			return false;
		}
		if (!knownRedirectors(manager.getRedirectorManager(), BuiltInPrimaryClientConfigOptions.CURRENT_PROFILE)) {
			return false;
		}
		// The unlocked read keeps the common path lock-free. announceProfile checks the flag again
		// under its lock, so the notice is logged once.
		if (!profileAnnounced) {
			announceProfile();
		}
		return true;
	}

	public static boolean enforcementMemoable(final ConfigProfile profile, final SyncedConfigManager manager, final ClientOptionValueRedirectorManager clientRedirectors) {
		// Unlike knownRedirectors, a null client redirector manager is refused here. Both the
		// client manager and the synced manager's own redirectors must be free of a redirector for
		// IGNORE_ENFORCEMENT_IF_EDITOR.
		if (!TRACKING || profile == null || profile.getClass() != ConfigProfile.class || !counts(profile)) {
			return false;
		}
		if (manager == null || manager.getClass() != SyncedConfigManager.class) {
			return false;
		}
		final Config config = manager.getConfig();
		if (config == null || config.getClass() != Config.class || !counts(config)) {
			return false;
		}
		final BooleanConfigOption option = BuiltInProfiledConfigOptions.IGNORE_ENFORCEMENT_IF_EDITOR;
		if (clientRedirectors == null || clientRedirectors.getClass() != ClientOptionValueRedirectorManager.class ||
				!knownRedirectors(clientRedirectors, option)) {
			return false;
		}
		if (!knownRedirectors(manager.getRedirectorManager(), option)) {
			return false;
		}
		if (!enforcementAnnounced) {
			announceEnforcement();
		}
		return true;
	}

	/**
	 * True when m_91087_ returns null or its f_91073_ is null.
	 */
	public static boolean levelNull() {
		final Minecraft minecraft = Minecraft.m_91087_();
		return minecraft == null || minecraft.f_91073_ == null;
	}

	public static void profileShadow(final ProfileMemo memo, final ConfigProfile profile) {
		PROFILE_SHADOW_CHECKS.incrementAndGet();
		// Profiles are compared by identity, not equals. The ids are logged null-safely.
		if (memo.profile != profile && PROFILE_SHADOW_MISMATCHES.incrementAndGet() <= 20L) {
			LOGGER.warn("Bons and Furious: xaerolib_current_profile_memo shadow mismatch: kept profile {}, XaeroLib returned {}", memo.profile == null ? null : memo.profile.getId(), profile == null ? null : profile.getId());
		}
	}

	public static void enforcementShadow(final EnforcementMemo memo, final Object value) {
		ENFORCEMENT_SHADOW_CHECKS.incrementAndGet();
		// With the short-circuit, the counter rises only on a mismatch. The 21st mismatch is
		// counted but not logged.
		if (!memo.value.equals(value) && ENFORCEMENT_SHADOW_MISMATCHES.incrementAndGet() <= 20L) {
			LOGGER.warn("Bons and Furious: xaerolib_enforcement_read_memo shadow mismatch for profile {}: kept {}, XaeroLib returned {}", memo.config.getId(), memo.value, value);
		}
	}

	/**
	 * The flag is checked again under the lock because several threads may pass the unlocked check
	 * together.
	 */
	private static synchronized void announceProfile() {
		if (profileAnnounced) {
			return;
		}
		profileAnnounced = true;
		LOGGER.info("Bons and Furious: xaerolib_current_profile_memo applies (XaeroLib's current config profile is looked up again only after a config change)" + (PROFILE_SHADOW ? " [shadow mode: every lookup still runs and is compared]" : ""));
	}

	private static synchronized void announceEnforcement() {
		if (enforcementAnnounced) {
			return;
		}
		enforcementAnnounced = true;
		LOGGER.info("Bons and Furious: xaerolib_enforcement_read_memo applies (XaeroLib's server enforcement setting is read again only after a config change)" + (ENFORCEMENT_SHADOW ? " [shadow mode: every read still runs and is compared]" : ""));
	}
}
