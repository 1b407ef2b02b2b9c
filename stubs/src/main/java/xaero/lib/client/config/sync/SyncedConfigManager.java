// Stand-in for XaeroLib's xaero.lib.client.config.sync.SyncedConfigManager, written from this mod's calls.
package xaero.lib.client.config.sync;

import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;

public class SyncedConfigManager {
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
