// Stand-in for XaeroLib's xaero.lib.common.config.Config, written from this mod's calls.
package xaero.lib.common.config;

public class Config {
}
