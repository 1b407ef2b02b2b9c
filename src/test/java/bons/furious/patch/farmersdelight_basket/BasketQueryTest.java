/*
 * Checks BasketQuery, which replaces a basket's single item query with one query per box of its
 * collection area, each box moved to the basket's block. The test level records every box asked
 * and answers each with one item entity. The size of the returned list therefore shows how many
 * queries ran.
 */
package bons.furious.patch.farmersdelight_basket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.ArrayVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

import vectorwing.farmersdelight.common.block.entity.Basket;

class BasketQueryTest {
    /**
     * The lower and upper halves of a block, given as two separate boxes.
     */
    static final AABB LOW = new AABB(0, 0, 0, 1, 0.5, 1), HIGH = new AABB(0, 0.5, 0, 1, 1, 1);

    /** A level that answers each item query with one item and records the boxes asked. */
    static final class Items extends Level {
        final List<AABB> asked = new ArrayList<>();

        /**
         * Records the box and returns one item entity holding ItemStack.f_41583_, regardless of
         * type or predicate.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
            asked.add(box);
            return (List<T>) List.of(new ItemEntity(this, 0, 0, 0, ItemStack.f_41583_));
        }
    }

    static Basket basket(VoxelShape area) {
        // The area is the same for every facing, and the position sits inside block 10, 64, -4.
        return new Basket() {
            public VoxelShape getFacingCollectionArea(int facing) {
                return area;
            }

            public double getLevelX() {
                return 10.5;
            }

            public double getLevelY() {
                return 64.5;
            }

            public double getLevelZ() {
                return -3.5;
            }
        };
    }

    @Test
    void aBasketAsksOnceForEachBoxOfItsAreaMovedToItsBlock() {
        Items level = new Items();
        // Throws if BasketQuery falls back to the stock query.
        Operation<List<ItemEntity>> vanilla = args -> {
            throw new AssertionError("the stock query runs");
        };
        List<ItemEntity> found = BasketQuery.captureItems(level, basket(new ArrayVoxelShape(List.of(LOW, HIGH))), 2, vanilla);
        // Each box is moved by the floor of the position: 10.5 → 10, 64.5 → 64 and −3.5 → −4.
        assertEquals(List.of(LOW.m_82386_(10, 64, -4), HIGH.m_82386_(10, 64, -4)), level.asked);
        assertEquals(2, found.size());
        assertSame(ArrayList.class, found.getClass(), "a plain list the caller may change");
        // A single-box cube shape asks once and finds one item.
        assertEquals(1, BasketQuery.captureItems(new Items(), basket(new CubeVoxelShape(List.of(LOW))), 3, vanilla).size());
    }

    @Test
    void switchedOffTheStockQueryRuns() {
        List<ItemEntity> stock = new ArrayList<>();
        BasketQuery.enabled = false;
        try {
            // Switched off, the stock operation's own list instance is returned.
            assertSame(stock, BasketQuery.captureItems(new Items(), basket(Shapes.m_83040_()), 1, args -> stock));
        } finally {
            BasketQuery.enabled = true;
        }
    }

    @Test
    void boxListsAreKeptPerFacingForTheSameKnownShape() {
        VoxelShape cube = new CubeVoxelShape(List.of(LOW));
        AABB[] first = BasketQuery.boxes(cube, 4);
        // The same shape instance and facing give back the kept array.
        assertSame(first, BasketQuery.boxes(cube, 4));
        assertNotSame(first, BasketQuery.boxes(new CubeVoxelShape(List.of(LOW)), 4), "another instance rebuilds");
        assertNotSame(BasketQuery.boxes(Shapes.m_83040_(), 5), BasketQuery.boxes(Shapes.m_83040_(), 5),
                "a shape of another class is never kept");
    }
}
