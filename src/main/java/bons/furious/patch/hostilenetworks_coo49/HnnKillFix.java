/*
 * Credits a kill to the data models in a deep learner's four slots while skipping models whose
 * stored id has no bound holder. handled returns true only when it did this work itself. The first
 * loop looks for any non-empty slot with an unbound model; if there is none, or the switch is off,
 * it returns false and the caller's own handling runs. Otherwise every bound model whose type or
 * subtypes match the killed type gets its data raised. The slots are then saved back into the
 * learner, and corrected counts each handled kill.
 */
package bons.furious.patch.hostilenetworks_coo49;

import dev.shadowsoffire.hostilenetworks.data.DataModel;
import dev.shadowsoffire.hostilenetworks.data.ModelTier;
import dev.shadowsoffire.hostilenetworks.item.DataModelItem;
import dev.shadowsoffire.hostilenetworks.item.DeepLearnerItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

import org.apache.logging.log4j.LogManager;

public final class HnnKillFix {
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.hostilenetworksUnboundModelKillFix", "true"));
    public static long corrected;
    private static volatile boolean announced;

    private HnnKillFix() {
    }

    public static boolean handled(ItemStack learner, EntityType<?> type, int bonus) {
        if (!enabled) {
            return false;
        }

        ItemStackHandler slots = DeepLearnerItem.getItemHandler(learner);
        boolean anyUnbound = false;
        for (int i = 0; i < 4 && !anyUnbound; i++) {
            ItemStack slot = slots.getStackInSlot(i);
            anyUnbound = !slot.m_41619_() && !DataModelItem.getStoredModel(slot).isBound();
        }
        if (!anyUnbound) {
            return false;
        }

        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info(
                    "Bons and Furious: {}: a deep learner holds a data model whose id is not registered; it is skipped instead of failing the kill",
                    "hostilenetworks_unbound_model_kill_fix");
        }

        for (int i = 0; i < 4; i++) {
            ItemStack stack = slots.getStackInSlot(i);
            if (stack.m_41619_()) {
                continue;
            }
            DynamicHolder<DataModel> holder = DataModelItem.getStoredModel(stack);
            if (!holder.isBound()) {
                continue;
            }
            DataModel model = holder.get();
            if (model.type() != type && !model.subtypes().contains(type)) {
                continue;
            }

            int data = DataModelItem.getData(stack);
            ModelTier tier = ModelTier.getByData(holder, data);
            // The tier is taken from the data before the increase. For example, data 10 with a
            // per-kill amount of 2 for that tier and a bonus of 1 becomes 13.
            DataModelItem.setData(stack, data + holder.get().getDataPerKill(tier) + bonus);
        }
        DeepLearnerItem.saveItems(learner, slots);

        corrected++;
        return true;
    }
}
