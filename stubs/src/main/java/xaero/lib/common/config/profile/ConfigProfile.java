// Stand-in for XaeroLib's xaero.lib.common.config.profile.ConfigProfile, written from this mod's calls.
package xaero.lib.common.config.profile;

import xaero.lib.common.config.Config;

public class ConfigProfile extends Config {
    private String id;

    public String getId() {
        // Always null here, unlike a real profile's id.
        return id;
    }
}
