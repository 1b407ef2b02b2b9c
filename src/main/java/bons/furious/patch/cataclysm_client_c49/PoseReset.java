package bons.furious.patch.cataclysm_client_c49;

import bons.furious.mixin.cataclysm_client_c49.ModelPartChildrenAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Swaps a part tree's stream-and-forEach for a direct tree walk. allParts and forEach must run as
 * a pair that shares the same LocalRef.
 */
public final class PoseReset {
	public static final String KEY = "cataclysm_pose_reset_loop";

	public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * Any property value other than "false", in any case, leaves the patch on. If the property is
	 * unset, the patch is on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.cataclysmPoseResetLoop", "true"));

	// Embeddium already gives every model part a list of its parts, which makes Cataclysm's own
	// pose reset cheap; the patch stands aside there.
	public static final boolean EMBEDDIUM_PART_LIST = embeddiumPartList();

	private static volatile boolean announced;

	private PoseReset() {
	}

	/**
	 * True only when ModelPart itself implements the named interface. This is checked once, when
	 * the class loads.
	 */
	private static boolean embeddiumPartList() {
		for (Class<?> iface : ModelPart.class.getInterfaces()) {
			if (iface.getName().equals("org.embeddedt.embeddium.render.entity.ModelPartExtended")) {
				LOGGER.info("Bons and Furious: {} stands aside: Embeddium already gives every model part a list of its parts, which makes Cataclysm's own pose reset cheap", KEY);
				return true;
			}
		}
		return false;
	}

	//A plain part tree is remembered and no stream is built; forEach then walks the tree instead
	public static Stream<ModelPart> allParts(ModelPart self, Operation<Stream<ModelPart>> original, LocalRef<ModelPart> last) {
		// The null return is the signal forEach looks for. The stream is skipped only when the
		// whole tree passes plain.
		if (enabled && !EMBEDDIUM_PART_LIST && plain(self)) {
			last.set(self);
			return null;
		}
		return original.call(self);
	}

	public static void forEach(Stream<ModelPart> parts, Consumer<ModelPart> consumer, Operation<Void> original, LocalRef<ModelPart> last) {
		ModelPart self = last.get();
		if (parts == null && self != null) {
			//one-shot: a later forEach on any stream must behave normally
			last.set(null);
			// Calls m_233569_ on every part in one depth-first walk, each parent before its
			// children.
			reset(self);
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: {} applies (Cataclysm's models reset their part poses with a tree walk instead of a stream)", KEY);
			}
			return;
		}
		original.call(parts, consumer);
	}

	//substituting a hand-rolled walk is only safe where every part in the tree is exactly a ModelPart
	static boolean plain(ModelPart part) {
		// This is an exact class check, so a subclass anywhere in the tree sends the call back to
		// the original stream.
		if (part.getClass() != ModelPart.class) {
			return false;
		}
		for (ModelPart child : ((ModelPartChildrenAccessor)(Object)part).bons$cataclysmChildren().values()) {
			if (!plain(child)) {
				return false;
			}
		}
		return true;
	}

	static void reset(ModelPart part) {
		part.m_233569_();
		for (ModelPart child : ((ModelPartChildrenAccessor)(Object)part).bons$cataclysmChildren().values()) {
			reset(child);
		}
	}
}
