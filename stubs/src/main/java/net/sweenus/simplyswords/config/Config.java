// Stand-in for Simply Swords's net.sweenus.simplyswords.config.Config, written from this mod's calls.
package net.sweenus.simplyswords.config;

public final class Config {
    private Config() {
    }
}
