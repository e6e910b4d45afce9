// Stand-in for Jade's IWailaPlugin (host stub for building and testing the mod; not the real library).
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
