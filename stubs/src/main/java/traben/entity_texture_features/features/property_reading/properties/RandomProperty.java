// Stand-in for Entity Texture Features's traben.entity_texture_features.features.property_reading.properties.RandomProperty, written from this mod's calls.
package traben.entity_texture_features.features.property_reading.properties;

public class RandomProperty {
    public static class RandomPropertyException extends Exception {
    }
}
