// Stand-in for Minecraft's net.minecraft.nbt.TagTypes, written from this mod's calls.
package net.minecraft.nbt;

public class TagTypes {
    /** getType: the type of a tag id; an unknown id gives a type whose load fails. */
    public static TagType<?> m_129397_(int id) {
        return switch (id) {
            case 0 -> EndTag.TYPE;
            case 8 -> StringTag.TYPE;
            // The game also loads ids 1 to 7 and 9 to 12.
            default -> (in, depth, accounter) -> {
                throw new java.io.IOException("Invalid tag id: " + id);
            };
        };
    }
}
