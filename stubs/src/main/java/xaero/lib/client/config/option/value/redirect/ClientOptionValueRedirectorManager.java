// Stand-in for XaeroLib's xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager, written from this mod's calls.
package xaero.lib.client.config.option.value.redirect;

import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;

public class ClientOptionValueRedirectorManager extends OptionValueRedirectorManager {
}
