// Stand-in for Jade's IPluginConfig (host stub for building and testing the mod; not the real library).
package snownee.jade.api.config;

public interface IPluginConfig {
}
