/*
 * Tests TransmogAppearances.appearance, which turns a stored item tag into an ItemStack and keeps
 * it. The same tag or an equal one gets back the same stack, while a tag with a different content
 * gets a new stack even when the hashes collide. The cache answers null while it is switched off
 * or while a server has been started through ServerLifecycleHooks.
 */
package bons.furious.patch.transmog_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

class TransmogAppearancesTest {
    /**
     * Puts the id both as the id string and as the name, so two tags made from one id are equal.
     */
    static CompoundTag tag(String id) {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("id", StringTag.m_129297_(id));
        tag.m_128359_("name", id);
        return tag;
    }

    @Test
    void aStoredTagDrawsOneAppearance() {
        CompoundTag tag = tag("minecraft:diamond_helmet");
        ItemStack first = TransmogAppearances.appearance(tag, true);
        // The boolean argument does not change the answer for a kept tag, and the stack holds the
        // very tag object passed in first.
        assertSame(first, TransmogAppearances.appearance(tag, true));
        assertSame(first, TransmogAppearances.appearance(tag, false));
        assertSame(tag, first.m_41783_());
    }

    @Test
    void anEqualTagIsAnsweredByTheMemoAndADifferentOneIsNotEvenWithItsHash() {
        ItemStack first = TransmogAppearances.appearance(tag("minecraft:iron_boots"), true);
        assertSame(first, TransmogAppearances.appearance(tag("minecraft:iron_boots"), true));
        assertNotSame(first, TransmogAppearances.appearance(tag("minecraft:gold_boots"), true));
        CompoundTag aa = tag("Aa"), bb = tag("BB");
        // "Aa" and "BB" share a String hash (65*31+97 and 66*31+66 are both 2112), so the memo
        // must compare content, not just hashes.
        assertEquals(aa.hashCode(), bb.hashCode());
        assertNotSame(TransmogAppearances.appearance(aa, true), TransmogAppearances.appearance(bb, true));
        // A fresh equal "BB" tag is answered with the stack built from the first bb tag, so the
        // memo keeps the first tag it stored.
        assertSame(bb, TransmogAppearances.appearance(tag("BB"), true).m_41783_());
    }

    @Test
    void switchedOffOrOnTheServerThreadTheCacheDoesNotAnswer() {
        TransmogAppearances.enabled = false;
        try {
            assertNull(TransmogAppearances.appearance(tag("minecraft:bow"), true));
        } finally {
            TransmogAppearances.enabled = true;
        }
        MinecraftServer server = new MinecraftServer() {
        };
        ServerLifecycleHooks.handleServerAboutToStart(server);
        try {
            assertNull(TransmogAppearances.appearance(tag("minecraft:bow"), true));
        } finally {
            // The flag and the registered server are reset in finally blocks so later tests see
            // the cache enabled and no server.
            ServerLifecycleHooks.handleServerStopped(server);
        }
    }
}
