// Stand-in for XaeroLib's xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager, written from this mod's calls.
package xaero.lib.common.config.option.value.redirect;

public class OptionValueRedirectorManager {
}
