package bons.furious.patch.embeddium_shader_sources;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * {@code Bons and Furious: embeddium_shader_source_memo} — remember the shader sources read
 * through Embeddium's {@code ShaderLoader} so that each one is read only once.
 *
 * <p>It stands down when {@code ShaderLoader} carries mixins it was not tested with, or when
 * those cannot be listed.
 *
 * <p>{@code bons_and_furious.embeddiumShaderSourceMemo=false} turns it off.
 * {@code .shadow=true} reads the source every time anyway, returns the fresh one and counts the
 * times it differs from the remembered one.
 */
public final class ShaderSources {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Volatile and read on each call, so the memo can be switched off at runtime; remembered
	 * entries stay but are not used.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.embeddiumShaderSourceMemo", "true"));
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.embeddiumShaderSourceMemo.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final LongAdder HITS = new LongAdder();

	/**
	 * Only non-null sources are stored, so a null from get always means the key is not remembered.
	 */
	private static final ConcurrentHashMap<ResourceLocation, String> SOURCES = new ConcurrentHashMap<>();

	private static volatile boolean announced;

	private ShaderSources() {}

	/**
	 * Answers a shader source from the memo, reading it through the wrapped call when it is not
	 * remembered yet.
	 */
	public static String source(ResourceLocation key, Operation<String> originalCall) {
		if (!enabled || key == null) return originalCall.call(key);
		// Once inventory is 1 the check is skipped; at -1 inventoryMatches returns false at once
		// without taking the lock.
		if (inventory <= 0 && !inventoryMatches()) return originalCall.call(key);
		String cached = SOURCES.get(key);
		if (cached != null) {
			if (SHADOW) {
				String fresh = originalCall.call(key);
				SHADOW_CHECKS.incrementAndGet();
				// A null fresh read also counts as a mismatch, since the cached value is never
				// null.
				if (!cached.equals(fresh)) {
					long mismatch = SHADOW_MISMATCHES.incrementAndGet();
					// Only the first 20 mismatches are logged; the counter keeps counting past
					// that.
					if (mismatch <= 20) {
						LOGGER.warn("Bons and Furious: embeddium_shader_source_memo shadow"
								+ " mismatch #{}: {} read {} chars, kept {}",
								Long.valueOf(mismatch), key,
								fresh == null ? Integer.valueOf(-1) : Integer.valueOf(fresh.length()),
								Integer.valueOf(cached.length()));
					}
				}
				// Shadow mode always hands back the fresh read, so a stale entry cannot change
				// what the caller gets.
				return fresh;
			}
			HITS.increment();
			return cached;
		}
		String fresh = originalCall.call(key);
		// A null read is not remembered, so that key is read again on the next call.
		if (fresh != null) {
			// If two threads read the same key, the first stored source stays; each caller still
			// returns its own read.
			SOURCES.putIfAbsent(key, fresh);
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: embeddium_shader_source_memo applies"
						+ " (Embeddium's chunk shader sources are read from the mod jars once)");
			}
		}
		return fresh;
	}

	/** 0 until checked, 1 if the mixins on the loader match, -1 if not. */
	private static volatile int inventory;

	/** Mixins merged into the shader loader that the memo was tested with. */
	public static final Set<String> TESTED_LOADER_MIXINS =
			Set.of("bons.furious.mixin.embeddium_shader_sources.ShaderLoaderSourceMemoMixin");

	/**
	 * Whether every mixin merged into {@link ShaderLoader} is one the memo was tested with.
	 * Checked once; the answer is kept.
	 */
	static boolean inventoryMatches() {
		int state = inventory;
		if (state != 0) return state > 0;
		synchronized (ShaderSources.class) {
			// Rechecked under the lock so the scan and its warning run once.
			if (inventory != 0) return inventory > 0;
			Set<String> foreign = new TreeSet<>();
			try {
				Class<?> loader = ShaderLoader.class;
				for (Method method : loader.getDeclaredMethods()) {
					for (Annotation annotation : method.getDeclaredAnnotations()) {
						// Matched by name and read reflectively, so this class needs no
						// compile-time link to Mixin's annotation.
						if (annotation.annotationType().getName()
								.equals("org.spongepowered.asm.mixin.transformer.meta.MixinMerged")) {
							String mixin = String.valueOf(
									annotation.annotationType().getMethod("mixin").invoke(annotation));
							// The sorted set lists each unknown mixin once, in a stable order, in
							// the warning.
							if (!TESTED_LOADER_MIXINS.contains(mixin)) foreign.add(mixin);
						}
					}
				}
			} catch (Throwable detect) {
				// Any failure to list the mixins stands the memo down for the rest of the run.
				inventory = -1;
				LOGGER.warn("Bons and Furious: embeddium_shader_source_memo stands down:"
						+ " could not list the mixins merged into Embeddium's ShaderLoader ({});"
						+ " shader sources are read every time", detect.toString());
				return false;
			}
			if (foreign.isEmpty()) {
				inventory = 1;
				return true;
			}
			inventory = -1;
			LOGGER.warn("Bons and Furious: embeddium_shader_source_memo stands down:"
					+ " Embeddium's ShaderLoader carries mixins it was not tested with ({});"
					+ " shader sources are read every time", String.join(", ", foreign));
			return false;
		}
	}

	public static int size() {
		return SOURCES.size();
	}

	/** Forgets every remembered source; for tests. */
	public static void clearForTests() {
		SOURCES.clear();
	}
}
