// Stand-in for Entity Texture Features's traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty, written from this mod's calls.
package traben.entity_texture_features.features.property_reading.properties.optifine_properties;

public class NBTProperty {
}
