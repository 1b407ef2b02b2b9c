// Stand-in for Minecraft's net.minecraft.world.level.entity.TransientEntitySectionManager, written from this mod's calls.
package net.minecraft.world.level.entity;

public class TransientEntitySectionManager<T> {
    /** sectionStorage */
    final EntitySectionStorage<T> f_157638_ = new EntitySectionStorage<>();
}
