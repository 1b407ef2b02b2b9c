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

    /** of(entity): the stand-in's shapes do not depend on the entity, so it is the empty context. */
    static CollisionContext m_82750_(net.minecraft.world.entity.Entity entity) {
        // Ignores the entity, unlike Minecraft, which builds an entity context.
        return m_82749_();
    }
}
