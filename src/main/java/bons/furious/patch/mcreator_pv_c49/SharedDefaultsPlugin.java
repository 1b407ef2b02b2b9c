package bons.furious.patch.mcreator_pv_c49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Bons and Furious: MCreator player variables.
 * Gates each mixin on the presence of the mod it patches and on its
 * {@code PlayerVariables} class ({@link PvTargets.Target#pv()}) having fields
 * that {@link PvRewrite} can handle; the rewrite itself runs in {@link #preApply}.
 */
public final class SharedDefaultsPlugin implements IMixinConfigPlugin {
	/** The delegate. */
	private final PureMixinPlugin delegate = new PureMixinPlugin();

	/** Mixins already warned about, so each is reported once. */
	private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

	@Override
	public void onLoad(final String packageName) {
		this.delegate.onLoad(packageName);
	}

	@Override
	public String getRefMapperConfig() {
		return this.delegate.getRefMapperConfig();
	}

	@Override
	public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
		// A mixin with no registered target never applies.
		final PvTargets.Target target = PvTargets.BY_MIXIN.get(mixinClassName);
		if (target == null) return false;

		// Skip when the mod is known to be absent; an undecided answer goes on.
		final Boolean listed = modListed(target.modId());
		// Only a definite absence skips; null, meaning the list could not be read, goes on to the
		// other checks.
		if (Boolean.FALSE.equals(listed)) return false;

		if (!this.delegate.shouldApplyMixin(targetClassName, mixinClassName)) return false;

		// null means the class cannot be handled and is skipped silently; an empty set is warned
		// about below.
		final Set<String> fields = PvRewrite.safeFields(target.pv());
		if (fields == null) return false;
		if (fields.isEmpty()) {
			// LOGGED is static, so each mixin is reported at most once, however many plugin
			// instances run.
			if (LOGGED.add(mixinClassName)) {
				SharedDefaults.LOGGER.warn("Bons and Furious: {} stands aside for {}: its PlayerVariables "
					+ "constructor ({}) is not of the supported shape; its reads allocate as before",
					SharedDefaults.KEY, target.modId(), target.pv().replace('/', '.'));
			}
			return false;
		}
		return true;
	}

	@Override
	public void acceptTargets(final Set<String> targets, final Set<String> otherTargets) {
		this.delegate.acceptTargets(targets, otherTargets);
	}

	@Override
	public List<String> getMixins() {
		return this.delegate.getMixins();
	}

	@Override
	public void preApply(final String targetClassName, final ClassNode targetClass,
	                     final String mixinClassName, final IMixinInfo mixinInfo) {
		this.delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);

		final PvTargets.Target target = PvTargets.BY_MIXIN.get(mixinClassName);
		if (target == null) return;
		// The same test as shouldApplyMixin, so preApply rewrites only targets that passed it.
		final Set<String> fields = PvRewrite.safeFields(target.pv());
		if (fields == null || fields.isEmpty()) return;
		// counts[0] is the number of redirected reads; counts[1] is the number of other uses left
		// allocating.
		final int[] counts = PvRewrite.rewrite(targetClass, target.pv(), fields);
		SharedDefaults.LOGGER.debug("Bons and Furious: {}: {} read sites of {} share the default in {} "
			+ "({} other uses keep allocating)", SharedDefaults.KEY, counts[0],
			target.pv().replace('/', '.'), targetClassName, counts[1]);
	}

	@Override
	public void postApply(final String targetClassName, final ClassNode targetClass,
	                      final String mixinClassName, final IMixinInfo mixinInfo) {
		this.delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
	}

	/**
	 * Whether a mod is listed, without forcing the answer when it cannot be read.
	 *
	 * @param modId the mod id.
	 * @return true when listed, false when absent, null when undecided.
	 */
	private static Boolean modListed(final String modId) {
		try {
			final LoadingModList modList = LoadingModList.get();
			// A null list is undecided; otherwise the mod is listed exactly when its file is
			// found.
			return modList == null ? null : modList.getModFileById(modId) != null;
		} catch (final Throwable ignored) {
			// Undecided when the list cannot be read.
			return null;
		}
	}
}
