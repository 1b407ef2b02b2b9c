package bons.furious.patch.mobgrindingutils_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * mobgrindingutils_chicken_swell_model_reuse: the swelling chicken body's layer, part and model
 * and the chicken texture location are built once and then reused.
 */
public final class ChickenSwellModels {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch: set via {@code bons_and_furious.mobgrindingutilsChickenSwellModelReuse=false}. */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.mobgrindingutilsChickenSwellModelReuse", "true"));

    static final String TEXTURE = "textures/entity/chicken.png";

    private static volatile LayerDefinition layer;
    private static volatile ModelPart part;
    private static volatile Object model;
    private static volatile ResourceLocation texture;

    private static volatile boolean announced;

    private ChickenSwellModels() {}

    /** The layer the wrapped call builds, built once. */
    public static LayerDefinition layer(Operation<LayerDefinition> build) {
        // When disabled, every call builds anew and the cache is neither read nor filled.
        if (!enabled) return build.call();
        LayerDefinition result = layer;
        if (result == null) {
            // Only the first build is kept; later calls return it without calling build.
            result = layer = build.call();
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: mobgrindingutils_chicken_swell_model_reuse applies "
                        + "(the swelling chicken body is built once and reused)");
            }
        }
        return result;
    }

    /** The part baked from the reused layer, baked once. */
    public static ModelPart part(LayerDefinition layer, Operation<ModelPart> bake) {
        // Compared by identity: only the cached layer's bake is reused, and any other layer, such
        // as one built while disabled, is baked every time.
        if (!enabled || layer == null || layer != ChickenSwellModels.layer) return bake.call(layer);
        ModelPart result = part;
        if (result == null) {
            result = part = bake.call(layer);
        }
        return result;
    }

    /** The model built from the reused part, built once. */
    public static <M> M model(ModelPart part, Operation<M> create) {
        // The model is reused only for the cached part, which in turn exists only for the cached
        // layer.
        if (!enabled || part == null || part != ChickenSwellModels.part) return create.call(part);
        @SuppressWarnings("unchecked")
        M result = (M) model;
        if (result == null) {
            result = create.call(part);
            model = result;
        }
        return result;
    }

    /** The location of the chicken texture, created once. */
    public static ResourceLocation texture(String path, Operation<ResourceLocation> create) {
        // Only this exact path is cached; any other path is created on every call.
        if (!enabled || !TEXTURE.equals(path)) return create.call(path);
        ResourceLocation result = texture;
        if (result == null) {
            result = texture = create.call(path);
        }
        return result;
    }
}
