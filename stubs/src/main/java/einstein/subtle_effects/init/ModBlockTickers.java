// Stand-in for Subtle Effects' einstein.subtle_effects.init.ModBlockTickers, written from this mod's calls.
package einstein.subtle_effects.init;

public class ModBlockTickers {
}
