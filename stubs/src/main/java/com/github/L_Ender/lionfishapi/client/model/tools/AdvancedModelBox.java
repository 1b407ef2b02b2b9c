// Stand-in for L_Ender's lionfishapi's com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox, written from this mod's calls.
package com.github.L_Ender.lionfishapi.client.model.tools;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

public class AdvancedModelBox {
    public ObjectList<LionfishModelRenderUtils.ModelBox> cubeList = new ObjectArrayList<>();
}
