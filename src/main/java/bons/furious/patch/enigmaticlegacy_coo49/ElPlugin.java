package bons.furious.patch.enigmaticlegacy_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * The plugin of the {@code enigmaticlegacy_coo49} group, looking at the
 * visibility method {@code m_20968_} of LivingEntity and at
 * {@code ForgeHooks.getEntityVisibilityMultiplier}.
 */
public final class ElPlugin implements IMixinConfigPlugin {

	static final String LOOK_LIVING = "bons.furious.mixin.enigmaticlegacy_coo49.ElVisibilityLookMixin";
	static final String LOOK_HOOKS = "bons.furious.mixin.enigmaticlegacy_coo49.ElVisibilityHooksLookMixin";
	static final String LIVING = "net/minecraft/world/entity/LivingEntity";
	static final String HOOKS = "net/minecraftforge/common/ForgeHooks";

	/** Why the looked-at method is not the stock code (empty = it is) + the priority of the look mixin. */
	public static volatile String livingVerdict;
	public static volatile String hooksVerdict;
	public static volatile int livingPriority = Integer.MIN_VALUE;
	public static volatile int hooksPriority = Integer.MIN_VALUE;

	private final PureMixinPlugin delegate = new PureMixinPlugin();

	/** The calls the stock {@code m_20968_} may make. */
	static final String[][] VISIBILITY_CALLS = {
			{ "net/minecraft/world/entity/LivingEntity", "m_20163_", "()Z" },
			{ "net/minecraft/world/entity/Entity", "m_20163_", "()Z" },
			{ "net/minecraft/world/entity/LivingEntity", "m_20145_", "()Z" },
			{ "net/minecraft/world/entity/Entity", "m_20145_", "()Z" },
			{ "net/minecraft/world/entity/LivingEntity", "m_21207_", "()F" },
			{ "net/minecraft/world/entity/LivingEntity", "m_6844_",
					"(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;" },
			{ "net/minecraft/world/entity/Entity", "m_6095_", "()Lnet/minecraft/world/entity/EntityType;" },
			{ "net/minecraft/world/item/ItemStack", "m_150930_", "(Lnet/minecraft/world/item/Item;)Z" },
			{ "net/minecraftforge/common/ForgeHooks", "getEntityVisibilityMultiplier",
					"(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;D)D" }
	};

	/** The calls the stock getEntityVisibilityMultiplier() may make. */
	static final String[][] HOOK_CALLS = {
			{ "net/minecraftforge/event/entity/living/LivingEvent$LivingVisibilityEvent", "<init>",
					"(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;D)V" },
			{ "net/minecraftforge/eventbus/api/IEventBus", "post", "(Lnet/minecraftforge/eventbus/api/Event;)Z" },
			{ "net/minecraftforge/event/entity/living/LivingEvent$LivingVisibilityEvent", "getVisibilityModifier",
					"()D" },
			{ "java/lang/Math", "max", "(DD)D" }
	};

	@Override
	public void onLoad(final String mixinPackage) {
		this.delegate.onLoad(mixinPackage);
	}

	@Override
	public String getRefMapperConfig() {
		return this.delegate.getRefMapperConfig();
	}

	@Override
	public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
		return this.delegate.shouldApplyMixin(targetClassName, mixinClassName);
	}

	@Override
	public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
		this.delegate.acceptTargets(myTargets, otherTargets);
	}

	@Override
	public List<String> getMixins() {
		return this.delegate.getMixins();
	}

	@Override
	public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
			final IMixinInfo mixinInfo) {
		this.delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
	}

	@Override
	public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
			final IMixinInfo mixinInfo) {
		this.delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);

		if (targetClass == null)
			return;

		if (LOOK_LIVING.equals(mixinClassName) && LIVING.equals(targetClass.name)) {
			String inspected;
			try {
				inspected = inspect(targetClass, "m_20968_", "(Lnet/minecraft/world/entity/Entity;)D",
						VISIBILITY_CALLS);
			} catch (final Throwable t) {
				inspected = "LivingEntity could not be inspected (" + t + ")";
			}
			livingPriority = mixinInfo == null ? Integer.MIN_VALUE : mixinInfo.getPriority();
			livingVerdict = inspected;

		} else if (LOOK_HOOKS.equals(mixinClassName) && HOOKS.equals(targetClass.name)) {
			String inspected;
			try {
				inspected = inspect(targetClass, "getEntityVisibilityMultiplier",
						"(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;D)D",
						HOOK_CALLS);
			} catch (final Throwable t) {
				inspected = "ForgeHooks could not be inspected (" + t + ")";
			}
			hooksPriority = mixinInfo == null ? Integer.MIN_VALUE : mixinInfo.getPriority();
			hooksVerdict = inspected;
		}
	}

	/** The reason for {@code method} to be something else (empty = it is the stock code). */
	public static String inspect(final ClassNode target, final String method, final String descriptor,
			final String[][] calls) {
		MethodNode found = null;
		for (final MethodNode m : target.methods)
			if (m.name.equals(method) && m.desc.equals(descriptor))
				found = m;

		if (found == null)
			return target.name + "." + method + descriptor + " is missing";

		final AnnotationNode replaced = annotation(found, "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;");
		if (replaced != null)
			return target.name + "." + method + " was replaced by a mixin" + mergedBy(replaced);

		for (final AbstractInsnNode insn : found.instructions) {
			if (insn instanceof InvokeDynamicInsnNode)
				return target.name + "." + method + " has an invokedynamic";

			if (insn instanceof MethodInsnNode call) {
				boolean expected = false;
				for (final String[] known : calls)
					if (known[0].equals(call.owner) && known[1].equals(call.name) && known[2].equals(call.desc)) {
						expected = true;
						break;
					}
				if (expected)
					continue;

				/* Names the mixin that merged the called method into the class, if any. */
				String merged = "";
				if (call.owner.equals(target.name)) {
					for (final MethodNode m : target.methods)
						if (m.name.equals(call.name) && m.desc.equals(call.desc)) {
							final AnnotationNode by = annotation(m,
									"Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;");
							if (by != null)
								merged = mergedBy(by);
						}
				}

				return target.name + "." + method + " calls " + call.owner + "." + call.name + call.desc + merged;
			}

			final int op = insn.getOpcode();
			if (op == Opcodes.PUTFIELD || op == Opcodes.PUTSTATIC)
				return target.name + "." + method + " writes a field";
		}

		return "";
	}

	private static AnnotationNode annotation(final MethodNode method, final String descriptor) {
		for (final List<AnnotationNode> list : Arrays.asList(method.visibleAnnotations, method.invisibleAnnotations)) {
			if (list == null)
				continue;
			for (final AnnotationNode a : list)
				if (a.desc.equals(descriptor))
					return a;
		}
		return null;
	}

	private static String mergedBy(final AnnotationNode a) {
		if (a.values == null)
			return "";
		for (int i = 0; i + 1 < a.values.size(); i += 2)
			if ("mixin".equals(a.values.get(i)))
				return " (merged by the mixin " + a.values.get(i + 1) + ")";
		return "";
	}
}
