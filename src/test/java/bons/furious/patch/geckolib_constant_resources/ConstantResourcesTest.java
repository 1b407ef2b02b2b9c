package bons.furious.patch.geckolib_constant_resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class ConstantResourcesTest {
    /** An MCreator-style entity: its texture name is a plain read of a synched key. */
    public static class Mob extends Entity implements GeoAnimatable {
        static final EntityDataAccessor<String> TEXTURE = new EntityDataAccessor<>(1);
        String name = "a";

        public String getTexture() {
            return this.f_19804_.m_135370_(TEXTURE);
        }

        void texture(String texture) {
            f_19804_.m_135381_(TEXTURE, texture);
        }
    }

    public static class Model extends GeoModel<Mob> {
        @Override
        public ResourceLocation getModelResource(Mob mob) {
            return new ResourceLocation("ns", "geo/mob.json");
        }

        @Override
        public ResourceLocation getTextureResource(Mob mob) {
            return new ResourceLocation("ns", "textures/" + mob.getTexture() + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(Mob mob) {
            return new ResourceLocation("ns", mob.name);
        }
    }

    final Model model = new Model();
    final Mob mob = new Mob();
    int calls;

    /** What the mixin's wrap hands on: the model's own one-argument getter. */
    Operation<ResourceLocation> getter(int index) {
        return args -> {
            calls++;
            Model m = (Model) args[0];
            Mob a = (Mob) args[1];
            return index == 0 ? m.getModelResource(a) : index == 1 ? m.getTextureResource(a) : m.getAnimationResource(a);
        };
    }

    @Test
    void aConstantGetterRunsOnceAndItsLocationIsKept() {
        ResourceLocation first = ConstantResources.get(model, mob, ConstantResources.MODEL, getter(0));
        assertSame(first, ConstantResources.get(model, mob, ConstantResources.MODEL, getter(0)));
        assertEquals(1, calls);
    }

    @Test
    void theVerdictsFollowTheBytecode() {
        ConstantResources.Getter[] getters = ConstantResources.getters(Model.class);
        assertTrue(getters[ConstantResources.MODEL].constant);
        assertEquals("A", getters[ConstantResources.MODEL].shape);
        assertEquals("T", getters[ConstantResources.TEXTURE].shape);
        assertEquals("textures/", getters[ConstantResources.TEXTURE].template.prefix);
        assertFalse(getters[ConstantResources.ANIMATION].constant);
        ConstantResources.get(model, mob, ConstantResources.ANIMATION, getter(2));
        mob.name = "b";
        assertEquals("b", ConstantResources.get(model, mob, ConstantResources.ANIMATION, getter(2)).m_135815_());
        assertEquals(2, calls);
        assertTrue(ConstantResources.plainTexture(Mob.class));
    }

    @Test
    void aTextureTemplateKeepsOneLocationPerName() {
        mob.texture("red");
        ResourceLocation red = ConstantResources.texture(model, mob, getter(1));
        assertSame(red, ConstantResources.texture(model, mob, getter(1)));
        mob.texture("blue");
        assertEquals("textures/blue.png", ConstantResources.texture(model, mob, getter(1)).m_135815_());
        assertEquals(2, calls);
        assertTrue(getters().template.keeps("red"));
        ConstantResources.textureEnabled = false;
        try {
            ConstantResources.texture(model, mob, getter(1));
            assertEquals(3, calls);
        } finally {
            ConstantResources.textureEnabled = true;
        }
    }

    static ConstantResources.Getter getters() {
        return ConstantResources.getters(Model.class)[ConstantResources.TEXTURE];
    }
}
