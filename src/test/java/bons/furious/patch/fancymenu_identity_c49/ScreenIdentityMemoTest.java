/*
 * Checks ScreenIdentityMemo's two answers for FancyMenu screen lookups. Blacklist answers come
 * from FancyMenu's own rules, told apart from other rules by being made inside
 * ScreenCustomization. Foreign rules placed before the first own match are still asked. Universal
 * identifiers are answered from an index only after WALKS_BEFORE_INDEX unchanged walks, and
 * ORIGINAL is returned before that. rulesChanged and universalChanged reset the kept state, so
 * each test calls them first.
 */
package bons.furious.patch.fancymenu_identity_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.keksuccino.fancymenu.customization.ScreenCustomization;
import de.keksuccino.fancymenu.customization.ScreenCustomization.ScreenBlacklistRule;

import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ScreenIdentityMemoTest {
    /** A rule made inside ScreenCustomization, as its own lambdas are: it blacklists the one name. */
    static ScreenBlacklistRule own(String name) throws Throwable {
        // A private lookup into ScreenCustomization makes the generated lambda class belong to it,
        // the way its own rule lambdas do.
        MethodHandles.Lookup host = MethodHandles.privateLookupIn(ScreenCustomization.class, MethodHandles.lookup());
        MethodType test = MethodType.methodType(boolean.class, String.class);
        // Binds isScreenBlacklisted to name.equals with name captured, so the rule matches that
        // one screen id only.
        return (ScreenBlacklistRule) LambdaMetafactory.metafactory(host, "isScreenBlacklisted",
                MethodType.methodType(ScreenBlacklistRule.class, String.class), test,
                host.findVirtual(String.class, "equals", MethodType.methodType(boolean.class, Object.class)), test)
                .getTarget().invoke(name);
    }

    @Test
    void blacklistAnswersComeFromTheFirstOwnMatchAndForeignRulesBeforeIt() throws Throwable {
        ScreenIdentityMemo.rulesChanged();
        AtomicInteger asked = new AtomicInteger();
        // Counts every ask. The count is always positive, so the rule's answer rests only on the
        // id.
        ScreenBlacklistRule foreign = id -> asked.incrementAndGet() > 0 && id.equals("mod.Screen");
        List<ScreenBlacklistRule> rules = new ArrayList<>(List.of(own("a.Title"), foreign));
        // The own rule first in line matches, so nothing after it is asked.
        assertEquals(Boolean.TRUE, ScreenIdentityMemo.blacklisted("a.Title", rules));
        assertEquals(0, asked.get(), "a rule after the first own match is not asked");
        assertEquals(Boolean.TRUE, ScreenIdentityMemo.blacklisted("mod.Screen", rules));
        assertEquals(Boolean.FALSE, ScreenIdentityMemo.blacklisted("b.Other", rules));
        // mod.Screen and b.Other find no own match, so the foreign rule is asked once for each.
        assertEquals(2, asked.get());
        // Inserting at the front grows the list. The answer now comes from the new own rule, so
        // the foreign rule is not asked again.
        rules.add(0, own("mod.Screen"));
        assertEquals(Boolean.TRUE, ScreenIdentityMemo.blacklisted("mod.Screen", rules), "a grown list is sorted again");
        assertEquals(2, asked.get());
    }

    @Test
    void aNullRuleOrTheSwitchLeavesTheLookupToFancyMenu() {
        ScreenIdentityMemo.rulesChanged();
        // A null rule anywhere in the list makes the answer null, so FancyMenu does the lookup
        // itself.
        assertNull(ScreenIdentityMemo.blacklisted("x", Arrays.asList(id -> true, null)));
        ScreenIdentityMemo.rulesChanged();
        // A null screen id is likewise left to FancyMenu.
        assertNull(ScreenIdentityMemo.blacklisted(null, List.of()));
        ScreenIdentityMemo.enabled = false;
        try {
            assertNull(ScreenIdentityMemo.blacklisted("x", List.of()));
        } finally {
            ScreenIdentityMemo.enabled = true;
        }
    }

    @Test
    void universalIdentifiersAreIndexedAfterEightUnchangedWalks() {
        ScreenIdentityMemo.universalChanged();
        Map<String, String> aliases = Map.of("title_screen", "net.minecraft.TitleScreen");
        // Each walk before the index is built returns ORIGINAL.
        for (int i = 0; i < ScreenIdentityMemo.WALKS_BEFORE_INDEX; i++) {
            assertSame(ScreenIdentityMemo.ORIGINAL, ScreenIdentityMemo.universalFor("net.minecraft.TitleScreen", aliases));
        }
        // The index maps the class name to its alias key.
        assertEquals("title_screen", ScreenIdentityMemo.universalFor("net.minecraft.TitleScreen", aliases));
        assertEquals("title_screen", ScreenIdentityMemo.universalFor("title_screen", aliases), "a key answers itself");
        assertNull(ScreenIdentityMemo.universalFor("unknown", aliases));
        ScreenIdentityMemo.universalChanged();
        // After universalChanged the count starts over, so even a known key returns ORIGINAL
        // again.
        assertSame(ScreenIdentityMemo.ORIGINAL, ScreenIdentityMemo.universalFor("title_screen", aliases));
    }
}
