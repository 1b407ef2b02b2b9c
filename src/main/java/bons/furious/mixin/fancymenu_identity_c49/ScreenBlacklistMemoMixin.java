/*
 * Answers isScreenBlacklisted from ScreenIdentityMemo where it can, handing the memo the handler's
 * rule list. It also calls ScreenIdentityMemo.rulesChanged() after each rule added through
 * addScreenBlacklistRule.
 */
package bons.furious.mixin.fancymenu_identity_c49;

import bons.furious.patch.fancymenu_identity_c49.ScreenIdentityMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.keksuccino.fancymenu.customization.ScreenCustomization;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Memoizes screen blacklist lookups and invalidates the memo when a
 * rule is added.
 */
@Mixin(value = ScreenCustomization.class, remap = false)
public abstract class ScreenBlacklistMemoMixin {

    /**
     * This is the handler's own static rule list, passed by reference and not copied here.
     */
    @Shadow @Final private static List<ScreenCustomization.ScreenBlacklistRule> SCREEN_BLACKLIST_RULES;

    // A null memo answer falls back to the original lookup
    @WrapMethod(method = "isScreenBlacklisted(Ljava/lang/String;)Z")
    private static boolean bons$fancymenuIdentityC49Blacklisted(
            String screenIdentifier,
            Operation<Boolean> original
    ) {
        Boolean memoized = ScreenIdentityMemo.blacklisted(screenIdentifier, SCREEN_BLACKLIST_RULES);
        // For example, if the memo answers TRUE, this returns true without running the original
        // lookup. The original is called only when the answer is null.
        return memoized != null ? memoized : original.call(screenIdentifier);
    }

    /**
     * TAIL injects before the method's final return. The notice therefore follows the rule being
     * added, and it is skipped if the add throws.
     */
    @Inject(method = "addScreenBlacklistRule(Lde/keksuccino/fancymenu/customization/ScreenCustomization$ScreenBlacklistRule;)V",
            at = @At("TAIL"),
            require = 1, allow = 1)
    private static void bons$fancymenuIdentityC49RulesChanged(
            ScreenCustomization.ScreenBlacklistRule rule,
            CallbackInfo ci
    ) {
        ScreenIdentityMemo.rulesChanged();
    }
}
