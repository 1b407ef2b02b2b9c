/*
 * Tests the emf_render plugin and two of its mixins. EmfRenderPlugin decides for each mixin class
 * from the installed entity_model_features version. The anger map mixin turns a put into a removal
 * while EmfRender.angerMapPrune is on. The variable mixin answers a variable from the static
 * emfState field. After each test the mod list and emfState are reset.
 */
package bons.furious.patch.emf_render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.emf_render.EmfMathAngerMapMixin;
import bons.furious.mixin.emf_render.EmfVariableDefaultMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import traben.entity_model_features.models.animation.state.EMFEntityRenderState;

class EmfRenderTest {
    static final String TARGET = "traben.entity_model_features.models.animation.math.EMFMath";
    static final String ANGER = "bons.furious.mixin.emf_render.EmfMathAngerMapMixin";
    static final String VARIABLES = "bons.furious.mixin.emf_render.EmfVariableDefaultMixin";

    @AfterEach
    void clear() throws Exception {
        LoadingModList.standIn(null);
        state(null);
    }

    /**
     * emfState is a private static field, so it is set by reflection; passing null clears it.
     */
    static void state(EMFEntityRenderState state) throws Exception {
        Field field = EmfVariableDefaultMixin.class.getDeclaredField("emfState");
        field.setAccessible(true);
        field.set(null, state);
    }

    @Test
    void theAngerMapMixinAppliesToTheBuildItWasMadeFor() {
        EmfRenderPlugin plugin = new EmfRenderPlugin();
        // onLoad is given the mixin package, as the mixin system would give it.
        plugin.onLoad("bons.furious.mixin.emf_render");
        // With 3.3.4 both mixins apply. With 3.2.1 only the variable mixin applies, with 2.0 the
        // anger mixin is refused, and with the mod absent the variable mixin is refused too.
        LoadingModList.standIn(List.of("minecraft", "entity_model_features@3.3.4"));
        assertTrue(plugin.shouldApplyMixin(TARGET, ANGER));
        assertTrue(plugin.shouldApplyMixin(TARGET, VARIABLES));
        LoadingModList.standIn(List.of("minecraft", "entity_model_features@3.2.1"));
        assertFalse(plugin.shouldApplyMixin(TARGET, ANGER), "its 3.2 mixin is not in the tree");
        assertTrue(plugin.shouldApplyMixin(TARGET, VARIABLES));
        LoadingModList.standIn(List.of("minecraft", "entity_model_features@2.0"));
        assertFalse(plugin.shouldApplyMixin(TARGET, ANGER));
        LoadingModList.standIn(List.of("minecraft"));
        assertFalse(plugin.shouldApplyMixin(TARGET, VARIABLES));
    }

    @Test
    void anAngerEntryIsRemovedInsteadOfStored() throws Exception {
        // The handler is private and static, so it is found by name and called with the map, key,
        // value and the original put.
        Method put = EmfMathAngerMapMixin.class.getDeclaredMethod("bons$angerEndedMath", Map.class, Object.class, Object.class, Operation.class);
        put.setAccessible(true);
        Map<Object, Object> anger = new HashMap<>(Map.of("mob", 3L));
        Operation<Object> original = args -> anger.put(args[1], args[2]);
        // The handler returns the old value 3, as Map.put would, yet the key is gone afterwards,
        // so the entry was removed instead of set to 9.
        assertEquals(3L, put.invoke(null, anger, "mob", 9L, original));
        assertFalse(anger.containsKey("mob"));
        // With pruning off, the original put runs and stores 9; finally switches pruning back on
        // for the other tests.
        EmfRender.angerMapPrune = false;
        try {
            put.invoke(null, anger, "mob", 9L, original);
            assertEquals(9L, anger.get("mob"));
        } finally {
            EmfRender.angerMapPrune = true;
        }
    }

    @Test
    void aVariableIsAnsweredWithOneLookup() throws Exception {
        // With no entity state the default 2 comes back. Once a state exists, a present key
        // answers 5 and a missing key answers the default.
        assertEquals(2f, EmfVariableDefaultMixin.getEntityVariable("var.a", 2f), "no entity state");
        EMFEntityRenderState state = new EMFEntityRenderState();
        state(state);
        state.variableMap().put("var.a", 5f);
        assertEquals(5f, EmfVariableDefaultMixin.getEntityVariable("var.a", 2f));
        assertEquals(2f, EmfVariableDefaultMixin.getEntityVariable("var.b", 2f));
    }
}
