/*
 * Carries a trainer entity's whole battle setup between client and server as one custom payload.
 * The rules, limits, AI difficulty, name, skin, Tera and Dynamax slot limits, saved team pools,
 * music, linked defeats and line-of-sight settings all travel together. STREAM_CODEC writes
 * scalars as varints, booleans and UTF-8 strings, and sends each list as a varint count followed
 * by its elements. The battle format goes through a private ordinal codec. Decode reads fields in
 * exactly the order encode writes them, so the two methods must be changed together.
 */
package com.ralvivel.secretbasetrainer.network;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The wire layout follows these record components in declaration order. A component added here is
 * not serialised until both encode and decode read and write it in the same place.
 */
public record BattleConfigPacket(
    int entityId,
    BattleFormat battleFormat,
    boolean levelLimitEnabled,
    boolean noBagItems,
    boolean noHeldItems,
    boolean monotype,
    boolean noLegendary,
    String battleFormatCustom,
    int levelLimit,
    String aiDifficulty,
    int battleCooldownMinutes,
    boolean teamSizeEnabled,
    int teamSizeLimit,
    boolean requireRewards,
    String customName,
    String selectedSkin,
    int forcedBattleLevel,
    boolean noTera,
    boolean noDynamax,
    boolean teraSlotRestrictionEnabled,
    List<Integer> allowedTeraSlots,
    boolean dynamaxSlotRestrictionEnabled,
    List<Integer> allowedDynamaxSlots,
    boolean infiniteRewards,
    boolean randomSavedTeamsOnChallenge,
    List<String> savedTeamPoolNames,
    List<String> savedTeamPoolEncoded,
    String battleMusic,
    String linkId,
    List<String> requiredDefeatLinkIds,
    String requiredDefeatsLockedMessage,
    boolean lineOfSightBattleEnabled,
    int lineOfSightBattleRange) implements CustomPacketPayload {
    /**
     * Both sides match incoming payloads to this class by this namespace and path, so the same id
     * must be registered on each side.
     */
    public static final CustomPacketPayload.Type<BattleConfigPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "battle_config"));
    /**
     * Sends the enum's ordinal as a varint rather than its name. Its meaning depends on the order
     * of the BattleFormat constants, which must be the same on both sides.
     */
    private static final StreamCodec<ByteBuf, BattleFormat> BATTLE_FORMAT_CODEC = new StreamCodec<>() {
        @Override
        public BattleFormat decode(ByteBuf buf) {
            var ordinal = ByteBufCodecs.VAR_INT.decode(buf);
            BattleFormat[] values = BattleFormat.values();
            // A negative ordinal, or one at or past values.length, decodes to GEN_9_SINGLES
            // instead of throwing. If there are N constants, any ordinal from N upward falls back
            // this way.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : BattleFormat.GEN_9_SINGLES;
        }

        @Override
        public void encode(ByteBuf buf, BattleFormat value) {
            ByteBufCodecs.VAR_INT.encode(buf, value.ordinal());
        }
    };
    /**
     * Reads and writes every field by hand in one fixed sequence. The buffer carries no field
     * names or tags, so a single read out of order shifts every value after it.
     */
    public static final StreamCodec<ByteBuf, BattleConfigPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BattleConfigPacket decode(ByteBuf buf) {
            // A varint takes one byte for values 0 to 127 but five bytes for any negative int.
            // Entity ids and small settings therefore stay compact.
            int entityId = ByteBufCodecs.VAR_INT.decode(buf);
            BattleFormat battleFormat = BATTLE_FORMAT_CODEC.decode(buf);
            boolean levelLimitEnabled = ByteBufCodecs.BOOL.decode(buf);
            boolean noBagItems = ByteBufCodecs.BOOL.decode(buf);
            boolean noHeldItems = ByteBufCodecs.BOOL.decode(buf);
            boolean monotype = ByteBufCodecs.BOOL.decode(buf);
            boolean noLegendary = ByteBufCodecs.BOOL.decode(buf);
            String battleFormatCustom = ByteBufCodecs.STRING_UTF8.decode(buf);
            // For example, a level limit of 50 is below 128 and costs one byte, while 200 needs
            // two.
            int levelLimit = ByteBufCodecs.VAR_INT.decode(buf);
            String aiDifficulty = ByteBufCodecs.STRING_UTF8.decode(buf);
            int battleCooldownMinutes = ByteBufCodecs.VAR_INT.decode(buf);
            boolean teamSizeEnabled = ByteBufCodecs.BOOL.decode(buf);
            int teamSizeLimit = ByteBufCodecs.VAR_INT.decode(buf);
            boolean requireRewards = ByteBufCodecs.BOOL.decode(buf);
            String customName = ByteBufCodecs.STRING_UTF8.decode(buf);
            String selectedSkin = ByteBufCodecs.STRING_UTF8.decode(buf);
            int forcedBattleLevel = ByteBufCodecs.VAR_INT.decode(buf);
            boolean noTera = ByteBufCodecs.BOOL.decode(buf);
            boolean noDynamax = ByteBufCodecs.BOOL.decode(buf);

            boolean teraSlotRestrictionEnabled = ByteBufCodecs.BOOL.decode(buf);
            // Each list arrives as a varint count followed by that many elements. A count of 0
            // yields an empty, mutable ArrayList, and the restriction flag is sent separately from
            // the list.
            int teraSlotCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<Integer> allowedTeraSlots = new ArrayList<>();
            for (int i = 0; i < teraSlotCount; i++) {
                allowedTeraSlots.add(ByteBufCodecs.VAR_INT.decode(buf));
            }

            boolean dynamaxSlotRestrictionEnabled = ByteBufCodecs.BOOL.decode(buf);
            int dynamaxSlotCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<Integer> allowedDynamaxSlots = new ArrayList<>();
            for (int i = 0; i < dynamaxSlotCount; i++) {
                allowedDynamaxSlots.add(ByteBufCodecs.VAR_INT.decode(buf));
            }

            boolean infiniteRewards = ByteBufCodecs.BOOL.decode(buf);
            boolean randomSavedTeamsOnChallenge = ByteBufCodecs.BOOL.decode(buf);
            // The pool names and the encoded pool entries each carry their own count. The decoder
            // reads them one after the other without checking that the two sizes match.
            int savedTeamNameSize = ByteBufCodecs.VAR_INT.decode(buf);
            List<String> savedTeamPoolNames = new ArrayList<>();
            for (int i = 0; i < savedTeamNameSize; i++) {
                savedTeamPoolNames.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            }

            int savedTeamPoolSize = ByteBufCodecs.VAR_INT.decode(buf);
            List<String> savedTeamPoolEncoded = new ArrayList<>();
            for (int i = 0; i < savedTeamPoolSize; i++) {
                savedTeamPoolEncoded.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            }

            String battleMusic = ByteBufCodecs.STRING_UTF8.decode(buf);
            String linkId = ByteBufCodecs.STRING_UTF8.decode(buf);
            // Linked-defeat ids use the same count-then-elements layout, and the locked message
            // string follows straight after the last id.
            int requiredDefeatIdCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<String> requiredDefeatLinkIds = new ArrayList<>();
            for (int i = 0; i < requiredDefeatIdCount; i++) {
                requiredDefeatLinkIds.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            }
            String requiredDefeatsLockedMessage = ByteBufCodecs.STRING_UTF8.decode(buf);
            boolean lineOfSightBattleEnabled = ByteBufCodecs.BOOL.decode(buf);
            int lineOfSightBattleRange = ByteBufCodecs.VAR_INT.decode(buf);

            // Arguments are passed in record-component order, which here matches the order the
            // fields were read from the buffer.
            return new BattleConfigPacket(
                entityId,
                battleFormat,
                levelLimitEnabled,
                noBagItems,
                noHeldItems,
                monotype,
                noLegendary,
                battleFormatCustom,
                levelLimit,
                aiDifficulty,
                battleCooldownMinutes,
                teamSizeEnabled,
                teamSizeLimit,
                requireRewards,
                customName,
                selectedSkin,
                forcedBattleLevel,
                noTera,
                noDynamax,
                teraSlotRestrictionEnabled,
                allowedTeraSlots,
                dynamaxSlotRestrictionEnabled,
                allowedDynamaxSlots,
                infiniteRewards,
                randomSavedTeamsOnChallenge,
                savedTeamPoolNames,
                savedTeamPoolEncoded,
                battleMusic,
                linkId,
                requiredDefeatLinkIds,
                requiredDefeatsLockedMessage,
                lineOfSightBattleEnabled,
                lineOfSightBattleRange);
        }

        @Override
        public void encode(ByteBuf buf, BattleConfigPacket packet) {
            // This mirrors decode step for step. Every write here must have a read at the same
            // position there, with the same codec.
            ByteBufCodecs.VAR_INT.encode(buf, packet.entityId());
            BATTLE_FORMAT_CODEC.encode(buf, packet.battleFormat());
            ByteBufCodecs.BOOL.encode(buf, packet.levelLimitEnabled());
            ByteBufCodecs.BOOL.encode(buf, packet.noBagItems());
            ByteBufCodecs.BOOL.encode(buf, packet.noHeldItems());
            ByteBufCodecs.BOOL.encode(buf, packet.monotype());
            ByteBufCodecs.BOOL.encode(buf, packet.noLegendary());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.battleFormatCustom());
            ByteBufCodecs.VAR_INT.encode(buf, packet.levelLimit());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.aiDifficulty());
            ByteBufCodecs.VAR_INT.encode(buf, packet.battleCooldownMinutes());
            ByteBufCodecs.BOOL.encode(buf, packet.teamSizeEnabled());
            ByteBufCodecs.VAR_INT.encode(buf, packet.teamSizeLimit());
            ByteBufCodecs.BOOL.encode(buf, packet.requireRewards());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.customName());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.selectedSkin());
            ByteBufCodecs.VAR_INT.encode(buf, packet.forcedBattleLevel());
            ByteBufCodecs.BOOL.encode(buf, packet.noTera());
            ByteBufCodecs.BOOL.encode(buf, packet.noDynamax());

            ByteBufCodecs.BOOL.encode(buf, packet.teraSlotRestrictionEnabled());
            // The size is written before the elements, giving decode the loop bound it reads at
            // the matching point.
            ByteBufCodecs.VAR_INT.encode(buf, packet.allowedTeraSlots().size());
            for (Integer slotId : packet.allowedTeraSlots()) {
                ByteBufCodecs.VAR_INT.encode(buf, slotId);
            }

            ByteBufCodecs.BOOL.encode(buf, packet.dynamaxSlotRestrictionEnabled());
            ByteBufCodecs.VAR_INT.encode(buf, packet.allowedDynamaxSlots().size());
            for (Integer slotId : packet.allowedDynamaxSlots()) {
                ByteBufCodecs.VAR_INT.encode(buf, slotId);
            }

            ByteBufCodecs.BOOL.encode(buf, packet.infiniteRewards());
            ByteBufCodecs.BOOL.encode(buf, packet.randomSavedTeamsOnChallenge());
            ByteBufCodecs.VAR_INT.encode(buf, packet.savedTeamPoolNames().size());
            for (String savedTeamName : packet.savedTeamPoolNames()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, savedTeamName);
            }

            ByteBufCodecs.VAR_INT.encode(buf, packet.savedTeamPoolEncoded().size());
            for (String savedTeamJson : packet.savedTeamPoolEncoded()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, savedTeamJson);
            }

            ByteBufCodecs.STRING_UTF8.encode(buf, packet.battleMusic());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.linkId());
            ByteBufCodecs.VAR_INT.encode(buf, packet.requiredDefeatLinkIds().size());
            for (String requiredDefeatLinkId : packet.requiredDefeatLinkIds()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, requiredDefeatLinkId);
            }
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.requiredDefeatsLockedMessage());
            ByteBufCodecs.BOOL.encode(buf, packet.lineOfSightBattleEnabled());
            // This is the last field on the wire. A new field appended after it must also be read
            // after lineOfSightBattleRange in decode.
            ByteBufCodecs.VAR_INT.encode(buf, packet.lineOfSightBattleRange());
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
