// Stand-in for L2 Archery's dev.xkmc.l2archery.content.entity.GenericArrowEntity, written from this mod's calls.
package dev.xkmc.l2archery.content.entity;

import net.minecraft.world.item.Item;

public class GenericArrowEntity {
    /** What the arrow was shot with. */
    public final ArrowData data;

    public GenericArrowEntity(ArrowData data) {
        this.data = data;
    }

    /** The shot's data: the arrow used. */
    public record ArrowData(Arrow arrow) {
    }

    /** The arrow used: its item. */
    public record Arrow(Item item) {
    }
}
