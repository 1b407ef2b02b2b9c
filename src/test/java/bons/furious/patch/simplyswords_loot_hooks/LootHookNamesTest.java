/*
 * Checks which loot table ids the chest and unique loot hooks accept, and that a pool call with
 * false as its second argument leaves the POOLS counter untouched.
 */
package bons.furious.patch.simplyswords_loot_hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import net.sweenus.simplyswords.config.SimplySwordsConfig;
import org.junit.jupiter.api.Test;

class LootHookNamesTest {
    @Test
    void theChestHookTestsTheTableNameFirst() {
        // Both flags must be true, or the accept and refuse results below would not be the hooks'
        // real answers.
        assertTrue(LootHookNames.ACTIVE && LootHookNames.ON);
        assertTrue(LootHookNames.chestTable(new ResourceLocation("minecraft:chests/simple_dungeon")));
        assertFalse(LootHookNames.chestTable(new ResourceLocation("minecraft:entities/zombie")));
        // A chests path is still refused under another namespace and a deeper folder, so the path
        // prefix alone does not decide.
        assertFalse(LootHookNames.chestTable(new ResourceLocation("somemod:chests/spectrum/ancient_ruins")));
    }

    @Test
    void theUniqueHookAlsoTakesTheTablesOfTheLootList() {
        ResourceLocation boss = new ResourceLocation("minecraft:entities/wither");
        assertFalse(LootHookNames.uniqueTable(boss));
        // LOOT_LIST holds table ids as strings, so the id goes in through toString; the finally
        // empties the whole list again, including anything that was there before.
        SimplySwordsConfig.LOOT_LIST.add(boss.toString());
        try {
            assertTrue(LootHookNames.uniqueTable(boss));
            // end_city_treasure is accepted without being on the list.
            assertTrue(LootHookNames.uniqueTable(new ResourceLocation("minecraft:chests/end_city_treasure")));
        } finally {
            SimplySwordsConfig.LOOT_LIST.clear();
        }
    }

    @Test
    void poolsAreCountedOnlyWhenCounting() {
        long pools = LootHookNames.POOLS.sum();
        // POOLS is static and may already hold counts, so the sum taken before the call is
        // compared, not zero.
        LootHookNames.pool(new ResourceLocation("minecraft:entities/zombie"), false);
        assertEquals(pools, LootHookNames.POOLS.sum());
    }
}
