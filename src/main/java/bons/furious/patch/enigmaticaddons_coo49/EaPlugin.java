package bons.furious.patch.enigmaticaddons_coo49;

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
 * The mixin plugin of {@code enigmaticaddons_coo49}. It delegates to {@link PureMixinPlugin} and,
 * after the two look mixins are applied, inspects {@code canFreeze} of {@code LivingEntity} and
 * {@code Entity} and publishes what it found.
 */
public final class EaPlugin implements IMixinConfigPlugin {
	static final String LOOK_LIVING = "bons.furious.mixin.enigmaticaddons_coo49.EaFrostLivingLookMixin";
	static final String LOOK_ENTITY = "bons.furious.mixin.enigmaticaddons_coo49.EaFrostEntityLookMixin";

	static final String LIVING = "net/minecraft/world/entity/LivingEntity";
	static final String ENTITY = "net/minecraft/world/entity/Entity";

	static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

	/**
	 * What the inspection of {@code LivingEntity} found: empty where the check holds, otherwise the
	 * reason; {@code null} until the look mixin was applied.
	 */
	public static volatile String livingVerdict;

	/**
	 * The same, of {@code Entity}.
	 */
	public static volatile String entityVerdict;

	/**
	 * The priority each look mixin was applied with, {@link Integer#MIN_VALUE} where unknown.
	 */
	public static volatile int livingPriority = Integer.MIN_VALUE;
	public static volatile int entityPriority = Integer.MIN_VALUE;

	private final PureMixinPlugin delegate = new PureMixinPlugin();

	public void onLoad(String mixinPackage) {
		delegate.onLoad(mixinPackage);
	}

	public String getRefMapperConfig() {
		return delegate.getRefMapperConfig();
	}

	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		return delegate.shouldApplyMixin(targetClassName, mixinClassName);
	}

	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
		delegate.acceptTargets(myTargets, otherTargets);
	}

	public List<String> getMixins() {
		return delegate.getMixins();
	}

	public void preApply(String targetClassName, ClassNode targetClass,
			String mixinClassName, IMixinInfo mixinInfo) {
		delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
	}

	public void postApply(String targetClassName, ClassNode targetClass,
			String mixinClassName, IMixinInfo mixinInfo) {
		delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
		// Without a class node there is nothing to inspect.
		if (targetClass == null) return;
		// postApply runs for every mixin on every target, so both the mixin and the target name
		// must match.
		if (LOOK_LIVING.equals(mixinClassName) && LIVING.equals(targetClass.name)) {
			String verdict;
			try {
				verdict = inspect(targetClass, LIVING_CALLS, LIVING_HANDLERS);
			} catch (Throwable t) {
				verdict = "LivingEntity could not be inspected (" + t + ")";
			}
			// The priority is written before the verdict, so a reader that sees a non-null verdict
			// also sees the priority of the same apply.
			livingPriority = mixinInfo == null ? Integer.MIN_VALUE : mixinInfo.getPriority();
			livingVerdict = verdict;
		} else if (LOOK_ENTITY.equals(mixinClassName) && ENTITY.equals(targetClass.name)) {
			String verdict;
			try {
				verdict = inspect(targetClass, ENTITY_CALLS, ENTITY_HANDLERS);
			} catch (Throwable t) {
				verdict = "Entity could not be inspected (" + t + ")";
			}
			entityPriority = mixinInfo == null ? Integer.MIN_VALUE : mixinInfo.getPriority();
			entityVerdict = verdict;
		}
	}

	/**
	 * Checks that {@code canFreeze} ({@code m_142079_}) of {@code clazz} is not replaced by a mixin,
	 * has no invokedynamic, writes no field, and calls only the listed methods, mixin callback and
	 * {@code Boolean} boxing methods, or methods of the class merged in by one of the listed mixins.
	 *
	 * @return the reason a check fails, or the empty string where all hold
	 */
	public static String inspect(ClassNode clazz, String[][] safe, String[] guests) {
		MethodNode m = method(clazz, "m_142079_", "()Z");
		if (m == null) return clazz.name + ".canFreeze is missing";
		AnnotationNode merged = annotation(m, MERGED);
		// A MixinMerged tag on canFreeze itself means a mixin supplied the whole body, so the
		// instructions are not checked.
		if (merged != null) {
			return clazz.name + ".canFreeze was replaced by a mixin" + mergedBy(merged);
		}
		// Stops at the first failing instruction and reports only that reason.
		for (AbstractInsnNode insn : m.instructions) {
			if (insn instanceof InvokeDynamicInsnNode) return clazz.name + ".canFreeze has an invokedynamic";
			if (insn.getOpcode() == Opcodes.PUTFIELD || insn.getOpcode() == Opcodes.PUTSTATIC) {
				return clazz.name + ".canFreeze writes a field";
			}
			if (insn instanceof MethodInsnNode call) {
				// An entry must match owner, name and descriptor exactly; LivingEntity may call
				// Entity.m_142079_ only because it is listed.
				if (listed(call, safe)) continue;
				if (call.owner.equals("org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable")) continue;
				if (call.owner.equals("org/spongepowered/asm/mixin/injection/callback/CallbackInfo")) continue;
				if (call.owner.equals("java/lang/Boolean")
						&& (call.name.equals("valueOf") || call.name.equals("booleanValue"))) {
					continue;
				}
				// A call into the class itself passes only when its target is tagged as merged by
				// one of the guests. A plain method of the class, or a handler of another mixin,
				// fails, naming that mixin where known.
				if (call.owner.equals(clazz.name)) {
					MethodNode handler = method(clazz, call.name, call.desc);
					AnnotationNode by = handler == null ? null : annotation(handler, MERGED);
					String source = by == null ? null : mixinOf(by);
					if (source != null && Arrays.asList(guests).contains(source)) continue;
					return clazz.name + ".canFreeze calls " + call.name + call.desc
							+ (source == null ? "" : " (merged by the mixin " + source + ")");
				}
				// Every other owner fails unless listed above, including the superclass.
				return clazz.name + ".canFreeze calls " + call.owner + "." + call.name + call.desc;
			}
		}
		return "";
	}

	/**
	 * The calls {@code LivingEntity.canFreeze} may make (owner, name, descriptor), and the mixins
	 * whose merged handlers it may call.
	 */
	static final String[][] LIVING_CALLS = {
			{LIVING, "m_5833_", "()Z"},
			{ENTITY, "m_5833_", "()Z"},
			{LIVING, "m_6844_", "(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"},
			{"net/minecraft/world/item/ItemStack", "m_204117_", "(Lnet/minecraft/tags/TagKey;)Z"},
			{ENTITY, "m_142079_", "()Z"},
	};
	/**
	 * Compared exactly with the mixin value of the handler's MixinMerged tag.
	 */
	static final String[] LIVING_HANDLERS = {
			"top.theillusivec4.curios.mixin.core.MixinLivingEntity",
			"auviotre.enigmatic.addon.mixin.MixinLivingEntity",
	};

	/**
	 * The same, of {@code Entity.canFreeze}.
	 *
	 * @see #LIVING_CALLS
	 */
	static final String[][] ENTITY_CALLS = {
			{ENTITY, "m_6095_", "()Lnet/minecraft/world/entity/EntityType;"},
			{"net/minecraft/world/entity/EntityType", "m_204039_", "(Lnet/minecraft/tags/TagKey;)Z"},
	};
	static final String[] ENTITY_HANDLERS = {
			"team.recrafted.blastfromthepast.mixin.EntityMixin",
	};

	private static boolean listed(MethodInsnNode call, String[][] whitelist) {
		for (String[] entry : whitelist) {
			if (entry[0].equals(call.owner) && entry[1].equals(call.name) && entry[2].equals(call.desc)) return true;
		}
		return false;
	}

	private static MethodNode method(ClassNode clazz, String name, String desc) {
		for (MethodNode m : clazz.methods) {
			if (m.name.equals(name) && m.desc.equals(desc)) return m;
		}
		return null;
	}

	private static AnnotationNode annotation(MethodNode method, String type) {
		// Both the runtime-visible and the invisible lists are searched; either may be null.
		for (List<AnnotationNode> list : Arrays.asList(method.visibleAnnotations, method.invisibleAnnotations)) {
			if (list == null) continue;
			for (AnnotationNode a : list) {
				if (a.desc.equals(type)) return a;
			}
		}
		return null;
	}

	/**
	 * The {@code mixin} value of a {@code MixinMerged} tag, or {@code null} where it has none.
	 */
	private static String mixinOf(AnnotationNode merged) {
		if (merged.values == null) return null;
		// values alternates names and values, so it steps by two. With ["mixin", "a.B",
		// "priority", 1000] this returns "a.B"; an unpaired last element is skipped.
		for (int i = 0; i + 1 < merged.values.size(); i += 2) {
			if ("mixin".equals(merged.values.get(i))) return String.valueOf(merged.values.get(i + 1));
		}
		return null;
	}

	private static String mergedBy(AnnotationNode merged) {
		String by = mixinOf(merged);
		return by == null ? "" : " (merged by the mixin " + by + ")";
	}
}
