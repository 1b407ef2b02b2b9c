// Stand-in for Embeddium's org.embeddedt.embeddium.render.frapi.FRAPIModelUtils, written from this mod's calls.
package org.embeddedt.embeddium.render.frapi;

import net.minecraft.client.resources.model.BakedModel;

public class FRAPIModelUtils {
    /** Whether the model is a Fabric rendering API model (the stand-in has none). */
    public static boolean isFRAPIModel(BakedModel model) {
        return false;
    }
}
