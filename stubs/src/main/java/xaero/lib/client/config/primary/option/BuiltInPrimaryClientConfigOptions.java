// Stand-in for XaeroLib's xaero.lib.client.config.primary.option.BuiltInPrimaryClientConfigOptions, written from this mod's calls.
package xaero.lib.client.config.primary.option;

public final class BuiltInPrimaryClientConfigOptions {
    /** The current profile option; the mod passes it on as an Object only. */
    public static final Object CURRENT_PROFILE = new Object();
}
