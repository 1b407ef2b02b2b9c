/*
 * Answers getUniversalIdentifierFor from ScreenIdentityMemo when its static enabled flag is set,
 * handing the memo the registry's identifier map. It also calls
 * ScreenIdentityMemo.universalChanged() after each register(key, value). When the memo returns its
 * ORIGINAL value, the wrapper falls back to the unwrapped lookup.
 */
package bons.furious.mixin.fancymenu_identity_c49;

import bons.furious.patch.fancymenu_identity_c49.ScreenIdentityMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.customization.screen.identifier.UniversalScreenIdentifierRegistry;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Memoizes universal identifier lookups and invalidates the memo when
 * an identifier is registered.
 */
@Mixin(value = UniversalScreenIdentifierRegistry.class, remap = false)
public abstract class UniversalIdentifierIndexMixin {

    @Shadow @Final private static Map<String, String> UNIVERSAL_IDENTIFIERS;

    // ORIGINAL is a sentinel meaning the original lookup must run
    @WrapMethod(method = "getUniversalIdentifierFor(Ljava/lang/String;)Ljava/lang/String;")
    private static String bons$fancymenuIdentityC49UniversalFor(String identifier, Operation<String> original) {
        // With the memo disabled, the map is never handed over and the lookup behaves exactly as
        // the unwrapped method.
        if (!ScreenIdentityMemo.enabled) return original.call(identifier);
        String cached = ScreenIdentityMemo.universalFor(identifier, UNIVERSAL_IDENTIFIERS);
        // The value is compared by reference, so only the ORIGINAL object itself triggers the
        // fallback. Any other value the memo returns goes to the caller as is.
        return cached == ScreenIdentityMemo.ORIGINAL
                ? original.call(identifier)
                : cached;
    }

    @Inject(method = "register(Ljava/lang/String;Ljava/lang/String;)V",
            at = @At("TAIL"),
            require = 1, allow = 1)
    private static void bons$fancymenuIdentityC49Registered(String key, String value, CallbackInfo ci) {
        // This runs at the last return of register, after the method's own body has finished.
        ScreenIdentityMemo.universalChanged();
    }
}
