package bons.furious.patch.embeddium_hidden_blocks;

import com.supermartijn642.fusion.model.modifiers.block.ModelsByRandomOffset;

import org.embeddedt.embeddium.render.frapi.FRAPIModelUtils;

/**
 * Facts about Fusion's models that the hidden block skip has to know. Kept apart from
 * {@link HiddenBlocks} so that a failure to load Fusion's classes cannot take its static state
 * down with it.
 */
public final class FusionGroups {

    /**
     * Whether a Fusion model entry is not taken by Embeddium for a FRAPI model; {@code false} if
     * that cannot be determined.
     */
    public static final boolean FACE_LOOP = faceLoop();

    private FusionGroups() {}

    private static boolean faceLoop() {
        try {
            return !FRAPIModelUtils.isFRAPIModel(new ModelsByRandomOffset.Entry());
        } catch (Throwable e) {
            // Catching Throwable also covers linkage errors from Fusion's or Embeddium's classes,
            // so reading FACE_LOOP never throws; the answer then falls back to false.
            return false;
        }
    }
}
