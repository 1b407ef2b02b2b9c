// Stand-in for Hostile Neural Networks' dev.shadowsoffire.hostilenetworks.item.DataModelItem, written from this mod's calls.
package dev.shadowsoffire.hostilenetworks.item;

import dev.shadowsoffire.hostilenetworks.data.DataModel;
import dev.shadowsoffire.hostilenetworks.data.DataModelRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A data model stack keeps its model id and data in its "data_model" tag element. */
public class DataModelItem extends Item {
    public static DynamicHolder<DataModel> getStoredModel(ItemStack stack) {
        return DataModelRegistry.INSTANCE.holder(new ResourceLocation(stack.m_41698_("data_model").m_128461_("id")));
    }

    public static int getData(ItemStack stack) {
        return stack.m_41698_("data_model").m_128451_("data");
    }

    public static void setData(ItemStack stack, int data) {
        stack.m_41698_("data_model").m_128405_("data", data);
    }
}
