// Stand-in for Minecraft's net.minecraft.world.phys.shapes.BooleanOp, written from this mod's calls.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    /** NOT_SAME: space in exactly one of the two shapes. */
    BooleanOp f_82687_ = (first, second) -> first != second;

    /** apply */
    boolean apply(boolean first, boolean second);

    /** AND: space in both shapes. */
    BooleanOp f_82689_ = (first, second) -> first && second;
}
