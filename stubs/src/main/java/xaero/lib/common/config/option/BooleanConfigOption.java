// Stand-in for XaeroLib's xaero.lib.common.config.option.BooleanConfigOption, written from this mod's calls.
package xaero.lib.common.config.option;

public class BooleanConfigOption {
}
