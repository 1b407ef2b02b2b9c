// Stand-in for Embeddium's org.embeddedt.embeddium.model.UnwrappableBakedModel, written from this mod's calls.
package org.embeddedt.embeddium.model;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;

public interface UnwrappableBakedModel {
    /** The model a wrapping model draws with, or the model itself. */
    static BakedModel unwrapIfPossible(BakedModel model, RandomSource random) {
        // Always unchanged here; Embeddium unwraps models implementing this interface.
        return model;
    }
}
