// Stand-in for Patchouli's vazkii.patchouli.common.book.BookRegistry, written from this mod's calls.
package vazkii.patchouli.common.book;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class BookRegistry {
    public static final BookRegistry INSTANCE = new BookRegistry();

    /** The loaded books, by id, in load order. */
    public final Map<ResourceLocation, Book> books = new LinkedHashMap<>();
}
