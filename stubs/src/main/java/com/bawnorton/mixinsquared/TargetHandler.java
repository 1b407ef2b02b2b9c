// Stand-in for MixinSquared's com.bawnorton.mixinsquared.TargetHandler, written from this mod's calls.
package com.bawnorton.mixinsquared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Points the injector it sits on at a handler method that another mod's mixin merged into the target. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TargetHandler {
    /** The other mixin's class name. */
    String mixin();

    /** The handler method's name. */
    String name();
}
