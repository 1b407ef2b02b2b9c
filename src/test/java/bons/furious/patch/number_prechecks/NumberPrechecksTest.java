/*
 * Tests prechecks that stop text which can never be a number before it reaches the JDK parsers,
 * and an effect factory that avoids a failed parse. FloatGrammar.mustThrow decides which text is
 * hopeless. For such text, the parse wrappers throw a NumberFormatException carrying the JDK's own
 * message but no stack trace, and they call the wrapped parser only for text that may parse. Each
 * wrapped Operation records its argument, so the tests can see which calls went through.
 */
package bons.furious.patch.number_prechecks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import snownee.textanimator.effect.Effect;
import snownee.textanimator.effect.EffectFactory;

class NumberPrechecksTest {
    @Test
    void onlyTextThatCannotBeANumberMustThrow() {
        // mustThrow must be true for letters, empty or blank text, a lone sign, a comma and
        // trailing units. It may be false for text the JDK still rejects, such as 1..2; it only
        // has to be certain when it answers true.
        for (String bad : new String[] {"abc", "", "  ", "-", "speed", "1,5", "x1", "1.5 m"})
            assertTrue(FloatGrammar.mustThrow(bad), bad);
        for (String may : new String[] {"1.5e3", " -2 ", "+.5", "NaN", "-Infinity", "0x1p3", "1f", "1..2"})
            assertFalse(FloatGrammar.mustThrow(may), may);
    }

    @Test
    void aTokenThatCannotBeANumberThrowsQuietlyWithTheJdksMessage() {
        List<Object> parsed = new ArrayList<>();
        Operation<Float> parseFloat = args -> {
            parsed.add(args[0]);
            return Float.parseFloat((String) args[0]);
        };
        Operation<Double> parseDouble = args -> {
            parsed.add(args[0]);
            return Double.parseDouble((String) args[0]);
        };
        // The float precheck and both Molang double prechecks are held to the same contract.
        List<Function<String, Object>> parsers = List.of(
                s -> EmfTokenPrecheck.parseFloat(s, parseFloat),
                s -> MolangNumberPrecheck.parseDouble(s, parseDouble),
                s -> AzureMolangNumberPrecheck.parseDouble(s, parseDouble));
        for (Function<String, Object> parser : parsers) {
            // "x" throws without the parser being called, carrying the message Float.parseFloat
            // would give and an empty stack trace. A blank string gets the JDK's "empty String"
            // message. Only "1.5" reaches a parser, once per wrapper, which makes three recorded
            // arguments.
            NumberFormatException quiet = assertThrows(NumberFormatException.class, () -> parser.apply("x"));
            assertEquals("For input string: \"x\"", quiet.getMessage());
            assertEquals(0, quiet.getStackTrace().length);
            assertEquals("empty String", assertThrows(NumberFormatException.class, () -> parser.apply(" ")).getMessage());
            assertEquals(1.5, ((Number) parser.apply("1.5")).doubleValue());
        }
        assertEquals(List.of("1.5", "1.5", "1.5"), parsed);
    }

    @Test
    void textAnimatorEffectsAreCreatedWithoutFailedParses() {
        EffectFactory.register("wave", params -> new Effect("wave", params));
        EffectFactory.register("typewriter", params -> new Effect("typewriter", params));
        List<String[]> created = new ArrayList<>();
        Operation<Effect> create = args -> {
            created.add((String[]) args[0]);
            return Effect.create((String[]) args[0], (boolean) args[1]);
        };

        // speed=2 parses, so the stock create runs once and serializes the value as 2.0.
        assertEquals("wave{speed=2.0}", TextAnimatorParsePrecheck.create(new String[] {"wave", "speed=2"}, false, create).serialize());
        assertEquals(1, created.size());
        // speed=fast would fail to parse, so the effect is built without calling the stock create.
        // The value stays as text, and a bare loop becomes loop=true. The created count stays at
        // 1.
        Effect quiet = TextAnimatorParsePrecheck.create(new String[] {"wave", "speed=fast", "loop", "on=true"}, false, create);
        assertEquals("wave{speed=fast, loop=true, on=true}", quiet.serialize());
        assertEquals(1, created.size());

        // An unknown name throws with no stack trace. typewriter is refused when the flag is
        // false, both through create and through createTag. It is accepted when the flag is true,
        // which is where the stock create runs for the second time.
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> TextAnimatorParsePrecheck.create(new String[] {"spin"}, true, create));
        assertEquals("Unknown effect: spin", unknown.getMessage());
        assertEquals(0, unknown.getStackTrace().length);
        assertEquals("Typewriter effect is not allowed here", assertThrows(IllegalArgumentException.class,
                () -> TextAnimatorParsePrecheck.create(new String[] {"typewriter"}, false, create)).getMessage());
        assertEquals(0, assertThrows(IllegalArgumentException.class,
                () -> TextAnimatorParsePrecheck.createTag("typewriter", false)).getStackTrace().length, "a tag off the client");
        assertEquals("typewriter", TextAnimatorParsePrecheck.create(new String[] {"typewriter"}, true, create).getName());
        assertEquals(2, created.size());
    }
}
