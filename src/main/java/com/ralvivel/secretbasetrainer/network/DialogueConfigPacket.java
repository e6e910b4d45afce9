/*
 * Sends a trainer entity's dialogue script together with its flags. These cover line-of-sight
 * dialogue, starting a battle afterwards, and victory dialogue start lines. The top-level codec
 * writes fixed 4-byte ints and booleans, then an entry count. Each DialogueEntryData writes its
 * text, an option count, its options and a once-per-player flag, and each DialogueOptionData
 * writes its text, command, battle flag and jump target. Reads walk the same nested order.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DialogueConfigPacket(
    int entityId,
    boolean lineOfSightDialogue,
    boolean startBattleAfterDialogue,
    boolean victoryDialogueOnWin,
    int victoryDialogueStartLine,
    boolean lineOfSightVictoryDialogueOnWin,
    int lineOfSightVictoryDialogueStartLine,
    List<DialogueEntryData> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DialogueConfigPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "dialogue_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DialogueConfigPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DialogueConfigPacket decode(RegistryFriendlyByteBuf buf) {
            // The header fields use fixed 4-byte ints rather than varints, so negative start lines
            // cost no extra bytes.
            int entityId = buf.readInt();
            boolean lineOfSightDialogue = buf.readBoolean();
            boolean startBattleAfterDialogue = buf.readBoolean();
            boolean victoryDialogueOnWin = buf.readBoolean();
            int victoryDialogueStartLine = buf.readInt();
            boolean lineOfSightVictoryDialogueOnWin = buf.readBoolean();
            int lineOfSightVictoryDialogueStartLine = buf.readInt();
            // The entry count is a plain int, and each entry then reads its own nested options. A
            // count of 0 gives an empty list.
            int size = buf.readInt();
            List<DialogueEntryData> entries = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                entries.add(DialogueEntryData.read(buf));
            }
            return new DialogueConfigPacket(
                entityId,
                lineOfSightDialogue,
                startBattleAfterDialogue,
                victoryDialogueOnWin,
                victoryDialogueStartLine,
                lineOfSightVictoryDialogueOnWin,
                lineOfSightVictoryDialogueStartLine,
                entries);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DialogueConfigPacket packet) {
            buf.writeInt(packet.entityId());
            buf.writeBoolean(packet.lineOfSightDialogue());
            buf.writeBoolean(packet.startBattleAfterDialogue());
            buf.writeBoolean(packet.victoryDialogueOnWin());
            buf.writeInt(packet.victoryDialogueStartLine());
            buf.writeBoolean(packet.lineOfSightVictoryDialogueOnWin());
            buf.writeInt(packet.lineOfSightVictoryDialogueStartLine());
            buf.writeInt(packet.entries().size());
            for (DialogueEntryData entry : packet.entries()) {
                entry.write(buf);
            }
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Describes one dialogue line and its choices. read and write take a plain ByteBuf so they
     * work with the RegistryFriendlyByteBuf passed in above. For example, text "Hi" with no
     * options writes a 1-byte length, 2 text bytes, a 4-byte zero count and a 1-byte flag, 8 bytes
     * in all.
     */
    public record DialogueEntryData(String text, List<DialogueOptionData> options, boolean oncePerPlayer) {
        public static DialogueEntryData read(ByteBuf buf) {
            String text = ByteBufCodecs.STRING_UTF8.decode(buf);
            int size = buf.readInt();
            List<DialogueOptionData> options = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                options.add(DialogueOptionData.read(buf));
            }
            // oncePerPlayer is written after the options, so it is read only once every option has
            // been consumed.
            boolean oncePerPlayer = ByteBufCodecs.BOOL.decode(buf);
            return new DialogueEntryData(text, options, oncePerPlayer);
        }

        public void write(ByteBuf buf) {
            ByteBufCodecs.STRING_UTF8.encode(buf, this.text);
            buf.writeInt(options.size());
            for (DialogueOptionData option : options) {
                option.write(buf);
            }
            ByteBufCodecs.BOOL.encode(buf, this.oncePerPlayer);
        }
    }

    /**
     * Describes one selectable choice: its label, a command string, whether picking it starts a
     * battle, and a target line.
     */
    public record DialogueOptionData(String text, String command, boolean startBattleOnSelect, int jumpToLine) {
        public static DialogueOptionData read(ByteBuf buf) {
            String text = ByteBufCodecs.STRING_UTF8.decode(buf);
            String command = ByteBufCodecs.STRING_UTF8.decode(buf);
            boolean startBattleOnSelect = ByteBufCodecs.BOOL.decode(buf);
            // Unlike the header ints, jumpToLine is a varint. A small target such as 3 costs one
            // byte, while a negative value costs five.
            int jumpToLine = ByteBufCodecs.VAR_INT.decode(buf);
            return new DialogueOptionData(text, command, startBattleOnSelect, jumpToLine);
        }

        /**
         * The write order here must match read exactly, or the entry's oncePerPlayer flag and any
         * later entries would be misread.
         */
        public void write(ByteBuf buf) {
            ByteBufCodecs.STRING_UTF8.encode(buf, this.text);
            ByteBufCodecs.STRING_UTF8.encode(buf, this.command);
            ByteBufCodecs.BOOL.encode(buf, this.startBattleOnSelect);
            ByteBufCodecs.VAR_INT.encode(buf, this.jumpToLine);
        }
    }
}
