package bons.furious.patch.mcreator_pv_c49;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bons and Furious: MCreator player variables.
 * Rewritten read sites link here through {@link #bootstrap}; instead of constructing a
 * new default instance on every read, each generated class gets one shared instance,
 * built once on its first linked read.
 *
 * shadow: builds a fresh instance on every read of a linked site, compares the read
 * field of the shared default and the fresh one (floats and doubles by their bits,
 * other primitives by value, references by identity), warns on mismatch, and returns
 * the fresh one. Log-only, capped.
 */
public final class SharedDefaults {
	/** The config key. */
	public static final String KEY = "mcreator_shared_default_player_variables";

	/** The shared logger. */
	public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Whether reads are redirected; {@link #setEnabled} switches the call sites in place. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.mcreatorSharedDefaultPlayerVariables", "true"));

	/** Build a fresh object per read and compare it with the shared one. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mcreatorSharedDefaultPlayerVariables.shadow");

	/** Shadow comparisons performed. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	/** Shadow comparisons that found differing values. */
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Read sites linked so far. */
	public static final AtomicLong LINKED = new AtomicLong();

	/** A read site and what it needs to switch or verify. */
	static final class Site {
		final MutableCallSite site;
		final MethodHandle    shared;
		final MethodHandle    fresh;
		final Object          instance;

		Site(MutableCallSite site, MethodHandle shared, MethodHandle fresh, Object instance) {
			this.site = site;
			this.shared = shared;
			this.fresh = fresh;
			this.instance = instance;
		}
	}

	private static final Map<Class<?>, Site> SITES = new ConcurrentHashMap<>();

	/** Shadow comparison handle. */
	private static final MethodHandle SHADOW_CHECK;

	private static volatile boolean announced;
	private static volatile boolean warned;

	static {
		try {
			SHADOW_CHECK = MethodHandles.lookup().findStatic(
				SharedDefaults.class, "shadow",
				MethodType.methodType(Object.class, Site.class, Field.class));
		} catch (final ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private SharedDefaults() {}

	/**
	 * Bootstrap.
	 *
	 * @param lookup the caller's lookup.
	 * @param name   the call site name, naming the field that is read.
	 * @param type   the call site type.
	 */
	public static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name,
	                                 final MethodType type) throws Throwable {
		// The call site returns the generated class, and its default is built through that class's
		// public no-argument constructor.
		final Class<?> cls = type.returnType();
		// Everything fails safe: a site that cannot be linked constructs its
		// default as before.
		final MethodHandle fresh = lookup.findConstructor(cls, MethodType.methodType(void.class))
			.asType(type);

		try {
			final Site site = site(cls, fresh);
			LINKED.incrementAndGet();
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: {} applies (MCreator player-variable reads share one "
					+ "default per mod instead of allocating one per read){}", KEY,
					SHADOW ? " - shadow verification on" : "");
			}

			// A shadow site is a constant that never points at the shared MutableCallSite, so
			// setEnabled has no effect on it and it always returns a fresh instance.
			if (SHADOW) {
				// A name prefixed with pv_ refers to the field without the prefix.
				final Field field = cls.getField(name.startsWith("pv_") ? name.substring(3) : name);
				return new ConstantCallSite(MethodHandles.insertArguments(
					SHADOW_CHECK, 0, site, field).asType(type));
			}
			return site.site;
		} catch (final Throwable e) {
			if (!warned) {
				warned = true;
				LOGGER.warn("Bons and Furious: {} could not link a read of {} ({}); that site builds its "
					+ "default as before", KEY, cls.getName(), e.toString());
			}
			// Fallback sites are constants and are not registered in SITES, so setEnabled never
			// switches them.
			return new ConstantCallSite(fresh);
		}
	}

	/**
	 * The site for a class, with its shared default built once.
	 *
	 * @throws Throwable when constructing the default fails.
	 */
	private static Site site(final Class<?> cls, final MethodHandle fresh) throws Throwable {
		// Lock-free fast path; the locked re-check below makes the constructor run once per class,
		// so every read site of that class shares one instance.
		Site site = SITES.get(cls);
		if (site != null) return site;
		synchronized (SITES) {
			site = SITES.get(cls);
			if (site == null) {
				// If construction throws, nothing is stored, and the next site of this class tries
				// again.
				final Object instance = (Object) fresh.invoke();
				final MethodHandle shared = MethodHandles.constant(cls, instance);
				// One call site per class, returned to every read site of it; each read site's
				// type must be exactly () returning cls.
				final MutableCallSite target = new MutableCallSite(MethodType.methodType(cls));
				target.setTarget(enabled ? shared : fresh);
				site = new Site(target, shared, fresh, instance);
				SITES.put(cls, site);
			}
			return site;
		}
	}

	/**
	 * Set enabled.
	 *
	 * @param on whether reads are redirected.
	 */
	public static synchronized void setEnabled(final boolean on) {
		enabled = on;
		// enabled is written first, so a site built during this loop starts on the new target; the
		// array is sized beforehand, hence the bound check.
		final MutableCallSite[] sites = new MutableCallSite[SITES.size()];
		int i = 0;
		for (final Site site : SITES.values()) {
			site.site.setTarget(on ? site.shared : site.fresh);
			if (i < sites.length) sites[i++] = site.site;
		}
		// Published to every thread at once.
		if (i > 0) MutableCallSite.syncAll(i == sites.length ? sites : Arrays.copyOf(sites, i));
	}

	/**
	 * The shared default for a class, or null when none was built.
	 *
	 * @param cls the generated class.
	 */
	public static Object sharedOf(final Class<?> cls) {
		final Site site = SITES.get(cls);
		return site == null ? null : site.instance;
	}

	/** Shadow mode: build the fresh one the read would have built, compare, and return it. */
	private static Object shadow(final Site site, final Field field) throws Throwable {
		// The caller gets this fresh object, so shadow mode keeps the old allocation behaviour.
		final Object fresh = (Object) site.fresh.invoke();
		SHADOW_CHECKS.incrementAndGet();

		final Object shared = field.get(site.instance);
		final Object made = field.get(fresh);

		boolean same;
		// Raw bits: NaN matches NaN with the same bits, but 0.0F and -0.0F count as a mismatch.
		if (field.getType() == float.class) {
			same = Float.floatToRawIntBits((Float) shared) == Float.floatToRawIntBits((Float) made);
		} else if (field.getType() == double.class) {
			same = Double.doubleToRawLongBits((Double) shared) == Double.doubleToRawLongBits((Double) made);
		} else if (field.getType().isPrimitive()) {
			// Field.get boxes primitives, so they are compared with equals.
			same = shared.equals(made);
		} else {
			// Identity: a reference field the constructor fills with a new object differs in every
			// fresh instance and is always reported.
			same = shared == made;
		}

		// Every mismatch is counted, but only the first 20 are logged.
		if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: {} shadow mismatch: {}.{} is {} in the shared default but {} in "
				+ "a fresh one", KEY, field.getDeclaringClass().getName(), field.getName(), shared, made);
		}

		return fresh;
	}
}
