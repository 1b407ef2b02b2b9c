/*
 * Checks KitchenIndex, which is opened over a list of kitchen providers and answers whether an
 * item is absent from every slot. Answers come only on the opening thread, for that same list
 * instance, while enabled and until close. A provider of any class but DefaultKitchenItemProvider
 * leaves no index. close runs after each test because the index is static.
 */
package bons.furious.patch.cookingforblockheads_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.blay09.mods.cookingforblockheads.api.capability.DefaultKitchenItemProvider;
import net.blay09.mods.cookingforblockheads.api.capability.IKitchenItemProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KitchenIndexTest {
    static final Item FLOUR = new Item(), EGG = new Item();

    /**
     * One provider holding flour and an empty stack.
     */
    final List<IKitchenItemProvider> kitchen = List.of(
            new DefaultKitchenItemProvider(List.of(new ItemStack(FLOUR), new ItemStack())));

    @AfterEach
    void close() {
        KitchenIndex.close();
    }

    @Test
    void aSearchOverTheOpenedProvidersSkipsItemsNoSlotHolds() {
        // open returns the list it was given.
        assertSame(kitchen, KitchenIndex.open(kitchen));
        assertTrue(KitchenIndex.absent(new ItemStack(EGG), kitchen));
        assertFalse(KitchenIndex.absent(new ItemStack(FLOUR), kitchen));
        assertFalse(KitchenIndex.absent(new ItemStack(), kitchen), "an empty stack is never absent");
    }

    @Test
    void onlyTheOpeningThreadAndListGetAnswersUntilClosed() throws Exception {
        KitchenIndex.open(kitchen);
        ItemStack egg = new ItemStack(EGG);
        // A copy with equal contents is not the opened instance, so it gets no answer.
        assertFalse(KitchenIndex.absent(egg, List.copyOf(new java.util.ArrayList<>(kitchen))), "an equal list");
        // A thread other than the one that opened the index also gets false.
        assertFalse(CompletableFuture.supplyAsync(() -> KitchenIndex.absent(egg, kitchen)).get(), "another thread");
        KitchenIndex.enabled = false;
        try {
            assertFalse(KitchenIndex.absent(egg, kitchen));
        } finally {
            KitchenIndex.enabled = true;
        }
        KitchenIndex.close();
        assertFalse(KitchenIndex.absent(egg, kitchen));
    }

    @Test
    void aProviderOfAnyOtherClassLeavesNoIndex() {
        // An anonymous subclass does not count as DefaultKitchenItemProvider, so the mixed list
        // builds no index and nothing is reported absent.
        IKitchenItemProvider unknown = new DefaultKitchenItemProvider(List.of()) {
        };
        List<IKitchenItemProvider> mixed = List.of(kitchen.get(0), unknown);
        KitchenIndex.open(mixed);
        assertFalse(KitchenIndex.absent(new ItemStack(EGG), mixed));
    }
}
