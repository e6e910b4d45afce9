package com.ralvivel.secretbasetrainer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.authlib.GameProfile;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.neoforge.CobblemonSecretBaseTrainerNeoForge;
import com.ralvivel.secretbasetrainer.neoforge.client.CobblemonSecretBaseTrainerClientNeoForge;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Plays NeoForge's part once per test JVM, for a client with its integrated server: loads both
 * sides of the mod as the loader does (its registers are static) and starts one server with one
 * level.
 */
public final class TestHost {
    public static final Path CONFIG_DIR;
    public static final IEventBus MOD_BUS = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public static final MinecraftServer SERVER;

    static {
        try {
            // As in the game, the config dir is config/ in the game directory, which the client
            // side also uses; each run starts from an empty one.
            CONFIG_DIR = Path.of("config").toAbsolutePath();
            if (Files.exists(CONFIG_DIR)) {
                try (var paths = Files.walk(CONFIG_DIR)) {
                    paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            FMLPaths.CONFIGDIR.set(CONFIG_DIR);
            new CobblemonSecretBaseTrainerNeoForge(MOD_BUS);
            new CobblemonSecretBaseTrainerClientNeoForge(MOD_BUS);
            MOD_BUS.post(new RegisterEvent());
            MOD_BUS.post(new RegisterPayloadHandlersEvent());
            MOD_BUS.post(new EntityRenderersEvent.RegisterRenderers());
            MOD_BUS.post(new RegisterMenuScreensEvent());
            MOD_BUS.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES,
                    Minecraft.getInstance().getResourcePackRepository()::addPackFinder));
            Minecraft.getInstance().reloadResourcePacks();
            SERVER = new MinecraftServer(Files.createTempDirectory("bclone-world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLifecycleHooks.setCurrentServer(SERVER);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(SERVER));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(SERVER.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(SERVER));
        PokemonSpecies.register(new Species("Pikachu", new ElementalType("electric"), null));
        PokemonSpecies.register(new Species("Charmander", new ElementalType("fire"), null));
        Species mewtwo = new Species("Mewtwo", new ElementalType("psychic"), null);
        mewtwo.getLabels().add("legendary");
        PokemonSpecies.register(mewtwo);
    }

    private TestHost() {
    }

    public static ServerPlayer join(String name, boolean operator) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(SERVER, SERVER.overworld(), new GameProfile(id, name));
        player.setPermissionLevel(operator ? 4 : 0);
        SERVER.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static Pokemon pokemon(String species, int level) {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(PokemonSpecies.getByName(species));
        pokemon.setLevel(level);
        pokemon.heal();
        return pokemon;
    }

    public static ServerPlayer withParty(ServerPlayer player, Pokemon... team) {
        for (Pokemon pokemon : team) {
            Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        }
        return player;
    }

    /**
     * Uses the Battle Clone item as the player would and returns the clone it placed, or null.
     */
    public static BattleCloneEntity placeClone(ServerPlayer owner) {
        ItemStack stack = owner.getItemInHand(InteractionHand.MAIN_HAND);
        if (!(stack.getItem() == ModContent.BATTLE_CLONE_ITEM.get())) {
            owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()));
        }
        List<BattleCloneEntity> before = clones();
        ModContent.BATTLE_CLONE_ITEM.get().use(owner.level(), owner, InteractionHand.MAIN_HAND);
        return clones().stream().filter(c -> !before.contains(c)).findFirst().orElse(null);
    }

    /**
     * The challenger right-clicks the clone; returns the battle it is then in, or null.
     */
    public static com.cobblemon.mod.common.api.battles.model.PokemonBattle challenge(BattleCloneEntity clone,
            ServerPlayer challenger) {
        clone.interact(challenger, InteractionHand.MAIN_HAND);
        return com.cobblemon.mod.common.battles.BattleRegistry.getBattleByParticipatingPlayer(challenger);
    }

    /** The config screen's settings; {@link #save} sends them as its Save does. Defaults: singles, no rules. */
    public static final class Setup {
        public com.gitlab.srcmc.rctapi.api.battle.BattleFormat format =
                com.gitlab.srcmc.rctapi.api.battle.BattleFormat.GEN_9_SINGLES;
        public boolean levelCap, noHeld, monotype, noLegendary, teamSize, requireRewards, noTera, teraSlots, lineOfSight,
                noDynamax, dynamaxSlots;
        public int cap = 50, teamLimit = 6, cooldown, range = 6;
        public String ai = "Medium", music = "", link = "", lock = "";
        public List<Integer> allowedTera = List.of(), allowedDynamax = List.of();
        public List<String> required = List.of();
    }

    /** The owner saves the setup: a BattleConfigPacket crosses its codec to the server handler. */
    public static BattleCloneEntity save(ServerPlayer owner, BattleCloneEntity clone, java.util.function.Consumer<Setup> edit) {
        Setup s = new Setup();
        edit.accept(s);
        net.neoforged.neoforge.network.PacketDistributor.setLocalPlayer(owner);
        com.ralvivel.secretbasetrainer.platform.NetworkHelper.sendToServer(new com.ralvivel.secretbasetrainer.network.BattleConfigPacket(
                clone.getId(), s.format, s.levelCap, false, s.noHeld, s.monotype, s.noLegendary, "Custom Rules", s.cap,
                s.ai, s.cooldown, s.teamSize, s.teamLimit, s.requireRewards, "", "", 0, s.noTera, s.noDynamax, s.teraSlots,
                s.allowedTera, s.dynamaxSlots, s.allowedDynamax, false, false, List.of(), List.of(), s.music, s.link, s.required, s.lock,
                s.lineOfSight, s.range));
        return clone;
    }

    /** The player, as this process's one client, right-clicks the clone empty-handed; returns the screen then open. */
    public static net.minecraft.client.gui.screens.Screen rightClick(ServerPlayer player, BattleCloneEntity clone) {
        Minecraft mc = Minecraft.getInstance();
        mc.setLocalPlayer(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(
                mc.player, InteractionHand.MAIN_HAND, clone));
        return mc.screen;
    }

    /** The widget of the open screen whose label reads as the lang key (or literal text) with args. */
    @SuppressWarnings("unchecked")
    public static <T extends net.minecraft.client.gui.components.AbstractWidget> T widget(String key, Object... args) {
        String label = Component.translatable(key, args).getString();
        return (T) Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof net.minecraft.client.gui.components.AbstractWidget w && w.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no widget labelled " + label));
    }

    /** Presses the button or checkbox of the open screen with that label (see widget). */
    public static void press(String key, Object... args) {
        TestHost.<net.minecraft.client.gui.components.AbstractButton>widget(key, args).onPress();
    }

    /** The edit boxes of the open screen, in the order the screen added them. */
    public static List<net.minecraft.client.gui.components.EditBox> boxes() {
        return Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof net.minecraft.client.gui.components.EditBox)
                .map(c -> (net.minecraft.client.gui.components.EditBox) c).toList();
    }

    /** Clicks into the box of the open screen, clears it with Backspace and types the text. */
    public static void type(net.minecraft.client.gui.components.EditBox box, String text) {
        net.minecraft.client.gui.screens.Screen screen = Minecraft.getInstance().screen;
        screen.setFocused(box);
        for (int n = box.getValue().length(); n > 0; n--) screen.keyPressed(259, 0, 0);
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
    }

    /** Draws the open screen once and returns the text it drew (what the player reads). */
    public static List<String> shown() {
        net.minecraft.client.gui.GuiGraphics graphics = new net.minecraft.client.gui.GuiGraphics();
        Minecraft.getInstance().screen.render(graphics, 0, 0, 0);
        return graphics.drawn();
    }

    public static List<BattleCloneEntity> clones() {
        return List.copyOf(SERVER.overworld().getEntities(EntityTypeTest.forClass(BattleCloneEntity.class), e -> true));
    }

    /**
     * Runs a typed command line as the player and returns the feedback it got.
     */
    public static List<String> run(ServerPlayer player, String command) {
        CommandSourceStack source = player.createCommandSourceStack();
        SERVER.getCommands().performPrefixedCommand(source, command);
        return source.getFeedback().stream().map(Component::getString).toList();
    }

    public static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.getReceivedMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
