/*
 * Covers three Hostile Networks helpers. HnnClientCache looks up a display entity by level and
 * type and ticks the entities it holds. HnnModelHolders resolves a model id stored on a stack to
 * one shared holder. HnnKillFix credits a kill to a deep learner's models when one of its slots
 * names an unregistered model. The static block registers the zombie and pig models once in the
 * shared DataModelRegistry for all tests; zombie also lists HUSK.
 */
package bons.furious.patch.hostilenetworks_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.shadowsoffire.hostilenetworks.data.DataModel;
import dev.shadowsoffire.hostilenetworks.data.DataModelRegistry;
import dev.shadowsoffire.hostilenetworks.item.DataModelItem;
import dev.shadowsoffire.hostilenetworks.item.DeepLearnerItem;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class HostileNetworksTest {
    static final EntityType<?> ZOMBIE = new EntityType<>(java.util.Set.of()), HUSK = new EntityType<>(java.util.Set.of()), PIG = new EntityType<>(java.util.Set.of());

    static {
        DataModelRegistry.INSTANCE.register(new ResourceLocation("hostilenetworks", "zombie"), new DataModel(ZOMBIE, List.of(HUSK), 2));
        DataModelRegistry.INSTANCE.register(new ResourceLocation("hostilenetworks", "pig"), new DataModel(PIG, List.of(), 1));
    }

    /**
     * Builds a DataModelItem stack whose "data_model" tag carries the id, with its data count set
     * through DataModelItem.setData.
     */
    static ItemStack model(String id, int data) {
        ItemStack stack = new ItemStack(new DataModelItem());
        stack.m_41698_("data_model").m_128359_("id", id);
        DataModelItem.setData(stack, data);
        return stack;
    }

    @Test
    void theDisplayCacheAnswersByLevelAndTypeAndTicksItsEntities() {
        Level level = new Level() {
        };
        LivingEntity shown = new LivingEntity() {
        };
        Map<Level, Map<EntityType<?>, LivingEntity>> cache = Map.of(level, Map.of(ZOMBIE, shown));
        // hit needs both keys to match: an unknown type, or a different Level instance, gives
        // null.
        assertSame(shown, HnnClientCache.hit(cache, ZOMBIE, level));
        assertNull(HnnClientCache.hit(cache, PIG, level));
        assertNull(HnnClientCache.hit(cache, ZOMBIE, new Level() {
        }));
        // One tick call brings the cached entity's f_19797_ from 0 to 1.
        HnnClientCache.tick(cache);
        assertEquals(1, shown.f_19797_);
    }

    @Test
    void aStoredModelIdIsResolvedOnce() {
        // The holder table is static and may already hold entries, so its size is read first and
        // only the growth is checked.
        int size = HnnModelHolders.size();
        var holder = HnnModelHolders.stored(model("hostilenetworks:zombie", 0));
        // The same id with different data returns the same holder, and the table grows by one.
        assertSame(holder, HnnModelHolders.stored(model("hostilenetworks:zombie", 5)));
        assertEquals(size + 1, HnnModelHolders.size());
        assertEquals(ZOMBIE, ((DataModel) holder.get()).type());
        // A stack with no id, and the f_41583_ stack, give null, so the stock lookup handles them.
        assertNull(HnnModelHolders.stored(new ItemStack(new DataModelItem())), "no id: the stock lookup");
        assertNull(HnnModelHolders.stored(ItemStack.f_41583_));
    }

    @Test
    void aLearnerWithAnUnregisteredModelStillCreditsItsOtherModels() {
        ItemStack learner = new ItemStack(new DeepLearnerItem());
        ItemStackHandler slots = new ItemStackHandler(4);
        // Slot 0 names an unregistered model and slot 2 stays empty. That makes handled return
        // true for a HUSK kill.
        slots.setStackInSlot(0, model("hostilenetworks:gone", 3));
        slots.setStackInSlot(1, model("hostilenetworks:zombie", 10));
        slots.setStackInSlot(3, model("hostilenetworks:pig", 4));
        DeepLearnerItem.saveItems(learner, slots);

        assertTrue(HnnKillFix.handled(learner, HUSK, 1));
        // The result is read back from the learner, so the credited counts must have been saved to
        // it. The zombie model, which lists HUSK, goes from 10 to 13, while pig's 4 and the
        // unregistered slot's 3 stay as they are.
        ItemStackHandler saved = DeepLearnerItem.getItemHandler(learner);
        assertEquals(13, DataModelItem.getData(saved.getStackInSlot(1)));
        assertEquals(4, DataModelItem.getData(saved.getStackInSlot(3)));
        assertEquals(3, DataModelItem.getData(saved.getStackInSlot(0)));
    }

    @Test
    void learnersWithOnlyRegisteredModelsTakeTheStockPath() {
        ItemStack learner = new ItemStack(new DeepLearnerItem());
        ItemStackHandler slots = new ItemStackHandler(4);
        slots.setStackInSlot(2, model("hostilenetworks:zombie", 10));
        DeepLearnerItem.saveItems(learner, slots);
        // With every model registered, handled returns false and leaves the zombie slot at 10 for
        // the stock path.
        assertFalse(HnnKillFix.handled(learner, ZOMBIE, 0));
        assertEquals(10, DataModelItem.getData(slots.getStackInSlot(2)));

        slots.setStackInSlot(0, model("hostilenetworks:gone", 0));
        DeepLearnerItem.saveItems(learner, slots);
        // Slot 0 now names an unregistered model, but with enabled off handled still returns
        // false.
        HnnKillFix.enabled = false;
        try {
            assertFalse(HnnKillFix.handled(learner, ZOMBIE, 0));
        } finally {
            HnnKillFix.enabled = true;
        }
    }
}
