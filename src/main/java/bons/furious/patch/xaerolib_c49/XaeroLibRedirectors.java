/*
 * A single query answers, for one option object, whether any redirector is registered for it.
 */
package bons.furious.patch.xaerolib_c49;

/**
 * Carried by XaeroLib's OptionValueRedirectorManager: whether a redirector is registered for the
 * option, which could change the value read.
 */
public interface XaeroLibRedirectors {
	boolean bons$xaerolibC49HasRedirector(Object option);
}
