// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation, written from this mod's calls.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
    /** isDone: path finding is engine work, so the stand-in never holds a path. */
    public boolean m_26571_() {
        return true;
    }
}
