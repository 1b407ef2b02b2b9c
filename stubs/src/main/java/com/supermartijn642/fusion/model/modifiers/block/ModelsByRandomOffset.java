// Stand-in for Fusion's com.supermartijn642.fusion.model.modifiers.block.ModelsByRandomOffset, written from this mod's calls.
package com.supermartijn642.fusion.model.modifiers.block;

import net.minecraft.client.resources.model.BakedModel;

public class ModelsByRandomOffset {
    public static class Entry implements BakedModel {
    }
}
