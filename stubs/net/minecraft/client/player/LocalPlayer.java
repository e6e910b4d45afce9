// Stand-in for Minecraft's LocalPlayer (host stub for building and testing the mod; not the real library).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The client's player, standing for one ServerPlayer of the integrated server: same profile,
 * permissions, inventory; its action-bar/chat messages land in that player's getReceivedMessages().
 */
public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.blockPosition(), serverPlayer.getYRot(), serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
    }

    /** Host: the server player this client plays. */
    public ServerPlayer getServerPlayer() { return serverPlayer; }

    @Override
    public boolean hasPermissions(int level) { return serverPlayer.hasPermissions(level); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { serverPlayer.displayClientMessage(message, overlay); }

    @Override
    public Inventory getInventory() { return serverPlayer.getInventory(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) { return serverPlayer.getItemInHand(hand); }

    /** Closes the open menu here and on the server. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
        serverPlayer.closeContainer();
    }
}
