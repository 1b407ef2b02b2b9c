// Stand-in for Subtle Effects' einstein.subtle_effects.ticking.tickers.Ticker, written from this mod's calls.
package einstein.subtle_effects.ticking.tickers;

public abstract class Ticker {
}
