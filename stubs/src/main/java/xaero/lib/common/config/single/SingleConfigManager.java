// Stand-in for XaeroLib's xaero.lib.common.config.single.SingleConfigManager, written from this mod's calls.
package xaero.lib.common.config.single;

import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;

public class SingleConfigManager<C> {
    private Config config;
    private OptionValueRedirectorManager redirectorManager;

    public Config getConfig() {
        // Always null here, unlike the real manager's config.
        return config;
    }

    public OptionValueRedirectorManager getRedirectorManager() {
        return redirectorManager;
    }
}
