// Stand-in for Hostile Neural Networks' dev.shadowsoffire.hostilenetworks.data.ModelTier, written from this mod's calls.
package dev.shadowsoffire.hostilenetworks.data;

import dev.shadowsoffire.placebo.reload.DynamicHolder;

/** The stand-in's models have one tier. */
public final class ModelTier {
    private static final ModelTier ONLY = new ModelTier();

    private ModelTier() {
    }

    public static ModelTier getByData(DynamicHolder<DataModel> model, int data) {
        // Both arguments are ignored; Hostile Neural Networks picks the tier from how much data
        // the model holds.
        return ONLY;
    }
}
