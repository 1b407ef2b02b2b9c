/*
 * Tests DoppelNamePrefix, which answers a boss bar name's prefix by walking a plain component tree
 * instead of building the full string, and DoppelMinions, which counts skipped second minion adds.
 * Each class has a static enabled switch that the tests turn off inside try/finally and then
 * restore.
 */
package bons.furious.patch.darkdoppelganger_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.junit.jupiter.api.Test;

class DoppelTest {
    static MutableComponent of(ComponentContents contents, Component... siblings) {
        return new MutableComponent(contents, List.of(siblings), Style.f_131099_);
    }

    static MutableComponent literal(String text, Component... siblings) {
        return of(new LiteralContents(text), siblings);
    }

    @Test
    void plainBossBarNamesAreComparedWithThePrefixAsTheyAreVisited() {
        AtomicInteger calls = new AtomicInteger();
        // Counting calls shows exactly which cases fell back to building the full name.
        Operation<String> getString = args -> {
            calls.incrementAndGet();
            return "full name";
        };
        // Text past the prefix is dropped, so "Dark Doppelganger X" yields the prefix alone; the
        // same prefix split over two literal siblings under empty contents is joined as the tree
        // is visited, while "Dark" alone or another name yields the empty string.
        assertEquals("Dark Doppelganger", DoppelNamePrefix.answer(literal("Dark Doppelganger X"), getString));
        assertEquals("Dark Doppelganger", DoppelNamePrefix.answer(of(ComponentContents.f_237124_, literal("Dark "), literal("Doppelganger")), getString));
        assertEquals("", DoppelNamePrefix.answer(literal("Dark"), getString));
        assertEquals("", DoppelNamePrefix.answer(literal("Wither"), getString));
        assertEquals(0, calls.get());
        // not a plain tree, or the switch off: the full name is built
        assertEquals("full name", DoppelNamePrefix.answer(new MutableComponent(new LiteralContents("Dark Doppelganger"), List.of(), Style.f_131099_) {
        }, getString));
        DoppelNamePrefix.enabled = false;
        try {
            assertEquals("full name", DoppelNamePrefix.answer(literal("Dark Doppelganger"), getString));
        } finally {
            DoppelNamePrefix.enabled = true;
        }
        // Only the two non-plain cases, the anonymous subclass and the switched-off call, reached
        // getString.
        assertEquals(2, calls.get());
    }

    @Test
    void aPlainTreeHoldsOnlyKnownContentsAndSimpleArguments() {
        // Translatable arguments that are null, numbers, strings or components count as simple,
        // and keybind contents are accepted; a bare Object argument or an unknown
        // ComponentContents subclass makes the tree not plain.
        assertTrue(DoppelNamePrefix.plain(of(new TranslatableContents("boss", new Object[] {null, 3, "x", literal("a")}),
                of(new KeybindContents("key.jump"))), 0));
        assertFalse(DoppelNamePrefix.plain(of(new TranslatableContents("boss", new Object[] {new Object()})), 0));
        assertFalse(DoppelNamePrefix.plain(of(new ComponentContents() {
        }), 0));
        MutableComponent deep = literal("x");
        // 65 wrappings around the literal give a tree 66 levels deep, and plain answers false for
        // it even though every node is a literal.
        for (int i = 0; i < 65; i++) deep = literal("", deep);
        assertFalse(DoppelNamePrefix.plain(deep, 0));
    }

    @Test
    void eachSkippedSecondMinionAddIsCounted() {
        long skipped = DoppelMinions.SKIPPED.get();
        // Each true answer adds one to SKIPPED; with the switch off the answer is false and the
        // counter stays at skipped + 1.
        assertTrue(DoppelMinions.skipSecondAdd());
        assertEquals(skipped + 1, DoppelMinions.SKIPPED.get());
        DoppelMinions.enabled = false;
        try {
            assertFalse(DoppelMinions.skipSecondAdd());
        } finally {
            DoppelMinions.enabled = true;
        }
        assertEquals(skipped + 1, DoppelMinions.SKIPPED.get());
    }
}
