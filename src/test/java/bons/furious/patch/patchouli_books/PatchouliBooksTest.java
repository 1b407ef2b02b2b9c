/*
 * Tests PatchouliBooks.bookFromStack, which finds the registered book a stack belongs to without
 * calling Patchouli's own lookup. It learns the books' stacks and looks again when the registry's
 * size changes. The wrapped operation counts calls, so a test can see when Patchouli is asked
 * after all.
 */
package bons.furious.patch.patchouli_books;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.item.ItemModBook;

class PatchouliBooksTest {
    /**
     * Counts calls to Patchouli's lookup. It always returns null, so any book that comes back was
     * found by PatchouliBooks itself.
     */
    final AtomicInteger asked = new AtomicInteger();
    final Operation<Book> patchouli = args -> {
        asked.incrementAndGet();
        return null;
    };

    static Book add(String id, ItemStack stack) {
        Book book = new Book(stack);
        BookRegistry.INSTANCE.books.put(new ResourceLocation("test", id), book);
        return book;
    }

    @AfterEach
    void clear() {
        // BookRegistry.INSTANCE is shared and static, so it is emptied after each test to keep
        // books from leaking into the next one.
        BookRegistry.INSTANCE.books.clear();
    }

    @Test
    void aStackIsAnsweredByTheFirstBookOfItsItemInRegistryOrder() {
        Item guide = new Item(), manual = new Item(), stone = new Item();
        // guide_again uses the same item as guide, so a guide stack must answer first, the earlier
        // entry in registry order.
        Book first = add("guide", new ItemStack(guide));
        Book second = add("manual", new ItemStack(manual));
        add("guide_again", new ItemStack(guide));
        // The first lookups walk the books like Patchouli and learn their stacks; later ones use the index.
        assertSame(second, PatchouliBooks.bookFromStack(new ItemStack(manual), patchouli));
        assertSame(first, PatchouliBooks.bookFromStack(new ItemStack(guide), patchouli));
        assertSame(first, PatchouliBooks.bookFromStack(new ItemStack(guide), patchouli));
        assertNull(PatchouliBooks.bookFromStack(new ItemStack(stone), patchouli));
        // A book loaded later changes the registry's size: it is found too.
        Book third = add("stone", new ItemStack(stone));
        // Adding a book changed the registry size, so this lookup looks again. The stone book is
        // then found, and asked stays 0.
        assertNull(PatchouliBooks.bookFromStack(new ItemStack(new Item()), patchouli));
        assertSame(third, PatchouliBooks.bookFromStack(new ItemStack(stone), patchouli));
        assertEquals(0, asked.get());
    }

    @Test
    void booksWithAnEmptyStackAreCheckedInTheirPlace() {
        Item guide = new Item();
        // The empty book comes first and its stack is made from Items.f_41852_. A guide stack must
        // still find its own book, and a stack of that same item finds the empty book.
        Book empty = add("empty", new ItemStack(Items.f_41852_));
        Book book = add("guide", new ItemStack(guide));
        PatchouliBooks.bookFromStack(new ItemStack(new Item()), patchouli);
        assertSame(book, PatchouliBooks.bookFromStack(new ItemStack(guide), patchouli));
        assertSame(empty, PatchouliBooks.bookFromStack(new ItemStack(Items.f_41852_), patchouli));
    }

    @Test
    void patchoulisOwnBookItemAndTheSwitchOffAskPatchouli() {
        // A stack of ItemModBook goes to Patchouli's lookup, and so does any call made with the
        // switch off, which gives two calls.
        add("guide", new ItemStack(new ItemModBook()));
        PatchouliBooks.bookFromStack(new ItemStack(new ItemModBook()), patchouli);
        PatchouliBooks.enabled = false;
        try {
            PatchouliBooks.bookFromStack(new ItemStack(new Item()), patchouli);
        } finally {
            PatchouliBooks.enabled = true;
        }
        assertEquals(2, asked.get());
    }
}
