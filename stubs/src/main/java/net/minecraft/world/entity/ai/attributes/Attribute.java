// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;

    /**
     * Takes no default value, unlike Minecraft's constructor.
     */
    public Attribute(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    /** sanitizeValue: a plain attribute takes any value. */
    public double m_6740_(double value) {
        return value;
    }
}
