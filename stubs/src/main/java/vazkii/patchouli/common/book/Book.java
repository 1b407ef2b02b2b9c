// Stand-in for Patchouli's vazkii.patchouli.common.book.Book, written from this mod's calls.
package vazkii.patchouli.common.book;

import net.minecraft.world.item.ItemStack;

public class Book {
    private final ItemStack bookItem;

    public Book(ItemStack bookItem) {
        this.bookItem = bookItem;
    }

    /** The stack that opens this book. */
    public ItemStack getBookItem() {
        return bookItem;
    }
}
