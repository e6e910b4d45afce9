// Stand-in for Jade's ITooltip (host stub for building and testing the mod; not the real library).
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
