// Stand-in for Minecraft's net.minecraft.client.model.HierarchicalModel, written from this mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> {
    /** root */
    public abstract ModelPart m_142109_();
}
