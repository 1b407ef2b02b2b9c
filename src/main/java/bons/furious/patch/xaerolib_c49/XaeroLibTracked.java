/*
 * A tracked config reports through one flag whether it is quiet.
 */
package bons.furious.patch.xaerolib_c49;

/**
 * Carried by XaeroLib's Config (and so by ConfigProfile) once it is tracked; XaeroLibMemos uses a
 * memo only for a tracked config that is not quiet.
 */
public interface XaeroLibTracked {
	boolean bons$xaerolibC49Quiet();
}
