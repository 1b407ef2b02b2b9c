// Stand-in for Curios's top.theillusivec4.curios.api.SlotAttribute, written from this mod's calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class SlotAttribute extends Attribute {
    private final String identifier;

    private SlotAttribute(String identifier) {
        super("curios.slot." + identifier);
        this.identifier = identifier;
    }

    public static SlotAttribute getOrCreate(String identifier) {
        // Makes a new instance on every call; Curios keeps one per identifier.
        return new SlotAttribute(identifier);
    }

    public String getIdentifier() {
        return identifier;
    }
}
