// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext, written from this mod's calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /** empty: the context of no entity. */
    static CollisionContext m_82749_() {
        return Empty.INSTANCE;
    }

    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
