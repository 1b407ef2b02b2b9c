// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, written from this mod's calls.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    /** create(Level): making entities is the game's work, so the stand-in makes none. */
    public T m_20615_(net.minecraft.world.level.Level level) {
        return null;
    }
}
