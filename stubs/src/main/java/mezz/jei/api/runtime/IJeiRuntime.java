// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime, written from this mod's calls.
package mezz.jei.api.runtime;

/** JEI once it has started. */
public interface IJeiRuntime {
}
