/*
 * Wraps the whole Patchouli getBookFromStack method, so PatchouliBooks.bookFromStack receives the
 * stack and the original method as an Operation, and its result becomes the returned book.
 * Priority 1500, above the Mixin default of 1000, orders this mixin against others on
 * ItemStackUtil.
 */
package bons.furious.mixin.patchouli_books;

import bons.furious.patch.patchouli_books.PatchouliBooks;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.util.ItemStackUtil;

@Mixin(value = ItemStackUtil.class, priority = 1500, remap = false)
public abstract class PatchouliBookLookupMixin {

    @WrapMethod(
        method = "getBookFromStack(Lnet/minecraft/world/item/ItemStack;)Lvazkii/patchouli/common/book/Book;",
        remap = false)
    private static Book bons$bookFromStack(ItemStack stack, Operation<Book> original) {
        return PatchouliBooks.bookFromStack(stack, original);
    }
}
