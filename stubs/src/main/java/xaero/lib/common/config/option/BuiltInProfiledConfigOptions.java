// Stand-in for XaeroLib's xaero.lib.common.config.option.BuiltInProfiledConfigOptions, written from this mod's calls.
package xaero.lib.common.config.option;

public final class BuiltInProfiledConfigOptions {
    public static final BooleanConfigOption IGNORE_ENFORCEMENT_IF_EDITOR = new BooleanConfigOption();
}
