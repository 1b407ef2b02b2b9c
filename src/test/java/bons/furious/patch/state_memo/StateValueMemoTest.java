/*
 * Checks the state-value memo. find gives null for a state until ask has read a property from it,
 * and afterwards gives that value for the same state only. The states on and off differ only in
 * lit, so each keeps its own entry.
 */
package bons.furious.patch.state_memo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.junit.jupiter.api.Test;

class StateValueMemoTest {
    @Test
    void aValueAskedOnceIsFoundForTheSameStateOnly() {
        BooleanProperty lit = BooleanProperty.m_61465_("lit");
        BlockState on = new BlockState(Blocks.f_50016_).m_61124_(lit, true);
        BlockState off = on.m_61124_(lit, false);
        assertNull(StateValueMemo.find(on));
        assertEquals(true, StateValueMemo.ask(on, lit));
        assertEquals(true, StateValueMemo.find(on));
        assertNull(StateValueMemo.find(off));
        assertEquals(false, StateValueMemo.ask(off, lit));
        assertEquals(false, StateValueMemo.find(off));
    }
}
