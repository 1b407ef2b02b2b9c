// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }

    private final java.util.EnumSet<Flag> flags = java.util.EnumSet.noneOf(Flag.class);

    /** canUse */
    public boolean m_8036_() {
        return false;
    }

    /** start */
    public void m_8056_() {
    }

    /** stop */
    public void m_8041_() {
    }

    /** tick */
    public void m_8037_() {
    }

    /** setFlags */
    public void m_7021_(java.util.EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    /** getFlags */
    public java.util.EnumSet<Flag> m_7684_() {
        return flags;
    }
}
