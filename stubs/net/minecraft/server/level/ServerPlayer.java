// Stand-in for Minecraft's ServerPlayer (host stub for building and testing the mod; not the real library).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Host-built player: permission level set by the host; every message it is sent is kept in order. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final List<Component> receivedMessages = new CopyOnWriteArrayList<>();
    private int permissionLevel;
    private int containerCounter;
    private RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Host: 0 = normal player, 2+ = operator (as server.properties op levels). */
    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    @Override
    public int getPermissionLevel() { return permissionLevel; }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** Host: all chat/system/action-bar messages this player received, oldest first. */
    public List<Component> getReceivedMessages() { return receivedMessages; }

    @Override
    public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { receivedMessages.add(message); }

    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider == null ? null : provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** NeoForge's form: the writer fills the data a client-side menu is built from (kept in getLastMenuData()). */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraDataWriter.accept(data);
        lastMenuData = data;
        return openMenu(provider);
    }

    /** Host: the extra data of the last openMenu(provider, writer), ready to read. */
    public RegistryFriendlyByteBuf getLastMenuData() { return lastMenuData; }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
