// Stand-in for Farmer's Delight's vectorwing.farmersdelight.common.block.entity.BasketBlockEntity, written from this mod's calls.
package vectorwing.farmersdelight.common.block.entity;

public class BasketBlockEntity {
}
