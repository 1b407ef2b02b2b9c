package bons.furious.patch.farmersdelight_basket;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.Logger;

import vectorwing.farmersdelight.common.block.entity.Basket;

/**
 * Baskets look for items with one entity query per box of their collection area,
 * without streams. The box lists of CubeVoxelShape and ArrayVoxelShape areas are
 * cached per facing while the same shape instance is handed back.
 */
@SuppressWarnings("all")
public final class BasketQuery {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.farmersdelightBasketQueryDirect", "true"));

    private static volatile boolean announced;

    private BasketQuery() {}

    public static List<ItemEntity> captureItems(
            Level level,
            Basket basket,
            int facing,
            Operation<List<ItemEntity>> vanilla) {
        if (!enabled) return vanilla.call(level, basket, facing);
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: farmersdelight_basket_query_direct applies (baskets look for items with one query per box, without streams)");
        }
        AABB[] boxes = boxes(basket.getFacingCollectionArea(facing), facing);
        // A single box hands back its query's list directly, without a copy.
        if (boxes.length == 1) return query(level, basket, boxes[0]);
        List<ItemEntity> collected = new ArrayList<>();
        for (AABB box : boxes)
            collected.addAll(query(level, basket, box));
        return collected;
    }

    private static List<ItemEntity> query(Level level, Basket basket, AABB part) {
        // The box is moved by the basket position minus 0.5 on each axis; a basket at 10, 64, 10
        // shifts it by 9.5, 63.5, 9.5.
        List<ItemEntity> hits = level.m_6443_(
                ItemEntity.class,
                part.m_82386_(
                        basket.getLevelX() - 0.5,
                        basket.getLevelY() - 0.5,
                        basket.getLevelZ() - 0.5),
                EntitySelector.f_20402_);
        // Always hand back a plain, mutable ArrayList.
        return hits.getClass() == ArrayList.class ? hits : new ArrayList<>(hits);
    }

    /** The private cache entry: the shape it was built from guards the box list. */
    private record Entry(VoxelShape shape, AABB[] boxes) {}

    /**
     * One slot per facing & 7, each holding only the last shape seen for that slot.
     */
    private static final Entry[] SLOTS = new Entry[8];

    // Looked up by name; a class that cannot be found just disables the cache.
    private static final Class<?> CUBE = shapeClass("net.minecraft.world.phys.shapes.CubeVoxelShape");
    private static final Class<?> ARRAY = shapeClass("net.minecraft.world.phys.shapes.ArrayVoxelShape");

    private static Class<?> shapeClass(String name) {
        try {
            return Class.forName(name, false, VoxelShape.class.getClassLoader());
        } catch (Throwable rejected) {
            return null;
        }
    }

    static AABB[] boxes(VoxelShape shape, int facing) {
        Class<?> exact = shape.getClass();
        // Exact class match: subclasses and other shape classes are never cached, and a class that
        // failed to load matches nothing.
        boolean known = exact == CUBE || exact == ARRAY;
        // Facings 1 and 9 share slot 1; the shape identity check still keeps their entries apart.
        int slot = facing & 7;
        if (known) {
            Entry entry = SLOTS[slot];
            // Identity, not equality: another shape instance rebuilds the list and replaces the
            // slot.
            if (entry != null && entry.shape() == shape) return entry.boxes();
        }
        // The array is handed to every later caller hitting the slot, so it must not be modified.
        AABB[] boxes = shape.m_83299_().toArray(AABB[]::new);
        if (known) SLOTS[slot] = new Entry(shape, boxes);
        return boxes;
    }
}
