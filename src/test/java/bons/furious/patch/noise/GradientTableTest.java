/*
 * Checks the table-based noise sampler and the plugin that decides whether it may run. The first
 * test copies a seeded ImprovedNoise's permutation bytes into a bare mixin instance and builds the
 * gradient table from them and SimplexNoise's gradients. It then compares the mixin's handler with
 * the stock sampler, both reached by reflection, at 200 random points. The second test drives
 * NoiseMixinPlugin through onLoad and postApply and reads the static flags in NoiseCompatibility
 * that these set.
 */
package bons.furious.patch.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.noise.ImprovedNoiseGradientMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.ImprovedNoise;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class GradientTableTest {
    /**
     * Reads a declared field by reflection whether it is private or not. Pass null as the instance
     * for a static field, as is done below for SimplexNoise's gradients.
     */
    static Object field(Class<?> owner, String name, Object instance) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }

    @Test
    void theVerifiedSamplerGivesVanillasValueFromItsTable() throws Exception {
        ImprovedNoise noise = new ImprovedNoise(RandomSource.m_216335_(42L));
        byte[] p = (byte[]) field(ImprovedNoise.class, "f_75321_", noise);
        Method vanilla = ImprovedNoise.class.getDeclaredMethod("m_164317_", int.class, int.class, int.class,
                double.class, double.class, double.class, double.class);
        vanilla.setAccessible(true);

        ImprovedNoiseGradientMixin mixin = new ImprovedNoiseGradientMixin() {
        };
        // The mixin instance is an anonymous subclass, so its permutation field starts unset and
        // is given by hand the same array the stock sampler reads. Both samplers then work from
        // identical bytes.
        Field own = ImprovedNoiseGradientMixin.class.getDeclaredField("f_75321_");
        own.setAccessible(true);
        own.set(mixin, p);
        // The table as the mixin builds it on its first sample (the gradients through its accessor).
        Field table = ImprovedNoiseGradientMixin.class.getDeclaredField("bons$gradientTable");
        table.setAccessible(true);
        table.set(mixin, GradientTable.build(p, (int[][]) field(SimplexNoise.class, "f_75454_", null)));
        Method handler = ImprovedNoiseGradientMixin.class.getDeclaredMethod("bons$sampleFromTable", int.class, int.class,
                int.class, double.class, double.class, double.class, double.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);

        Random random = new Random(7);
        // The handler answers only while allowed is true. The flag is static, so finally resets it
        // to keep it from leaking into other tests.
        NoiseCompatibility.allowed = true;
        try {
            for (int i = 0; i < 200; i++) {
                // Cell coordinates range from -300 to 299 on each axis, so negative cells are
                // covered as well as positive ones. The fractions lie between 0 and 1.
                int x = random.nextInt(600) - 300, y = random.nextInt(600) - 300, z = random.nextInt(600) - 300;
                double xf = random.nextDouble(), yf = random.nextDouble(), zf = random.nextDouble(), yd = random.nextDouble();
                CallbackInfoReturnable<Double> cir = new CallbackInfoReturnable<>("m_164317_", true);
                handler.invoke(mixin, x, y, z, xf, yf, zf, yd, cir);
                // The handler's value must match the stock sampler within 1e-12, which leaves room
                // only for rounding in the last bits.
                assertEquals((double) vanilla.invoke(noise, x, y, z, xf, yf, zf, yd), cir.getReturnValue(), 1e-12);
            }
            // With allowed off, the handler must leave the callback uncancelled, so the stock
            // sampler runs.
            NoiseCompatibility.allowed = false;
            CallbackInfoReturnable<Double> cir = new CallbackInfoReturnable<>("m_164317_", true);
            handler.invoke(mixin, 1, 2, 3, 0.5, 0.5, 0.5, 0.5, cir);
            assertFalse(cir.isCancelled());
        } finally {
            NoiseCompatibility.allowed = false;
        }
    }

    @Test
    void thePluginStandsAsideForC2meAndAnUnverifiedSampler() {
        NoiseMixinPlugin plugin = new NoiseMixinPlugin();
        try {
            // onLoad reads the loaded mod ids. With c2me among them, standAside is set and the
            // gradient mixin is refused. With minecraft alone, standAside is cleared. The list is
            // set back to null in finally.
            LoadingModList.standIn(List.of("minecraft", "c2me"));
            plugin.onLoad("bons.furious.mixin.noise");
            assertTrue(NoiseCompatibility.standAside);
            assertFalse(plugin.shouldApplyMixin("x", "bons.furious.mixin.noise.ImprovedNoiseGradientMixin"));
            LoadingModList.standIn(List.of("minecraft"));
            plugin.onLoad("bons.furious.mixin.noise");
            assertFalse(NoiseCompatibility.standAside);
        } finally {
            LoadingModList.standIn(null);
        }
        // The sampler put into this target only returns 0.0. After postApply, allowed is false
        // even though it was set true just before, so an unverified sampler never gets the table
        // path.
        ClassNode target = new ClassNode();
        MethodNode sampler = new MethodNode(Opcodes.ACC_PRIVATE, "m_164317_", "(IIIDDDD)D", null, null);
        sampler.instructions.add(new InsnNode(Opcodes.DCONST_0));
        sampler.instructions.add(new InsnNode(Opcodes.DRETURN));
        target.methods.add(sampler);
        NoiseCompatibility.allowed = true;
        plugin.postApply("x", target, "bons.furious.mixin.noise.ImprovedNoiseGradientMixin", null);
        assertFalse(NoiseCompatibility.allowed);
    }
}
