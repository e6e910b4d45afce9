/*
 * Carries one entity id and an ordered list of per-Pokémon summaries through a custom payload
 * codec. STREAM_CODEC writes the id and the list size as fixed four-byte ints, then hands each
 * entry to PokemonSummary.write. Decode reads the same sequence and calls PokemonSummary.read once
 * for each counted entry. Encode and decode depend on the same field order, so a field added on
 * one side must be added at the same position on the other.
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

/**
 * Team summary of a trainer entity.
 */
public record TeamInfoPacket(
        int entityId,
        List<PokemonSummary> team
) implements CustomPacketPayload {

    public static final Type<TeamInfoPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "team_info"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeamInfoPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public TeamInfoPacket decode(RegistryFriendlyByteBuf buf) {
                    int entityId = buf.readInt();
                    // The count comes straight from the buffer: a count of 0 yields an empty list,
                    // and each counted entry consumes one full summary, so a count of 3 means
                    // three read calls in a row.
                    int size = buf.readInt();
                    List<PokemonSummary> team = new ArrayList<>();
                    for (int i = 0; i < size; i++) team.add(PokemonSummary.read(buf));
                    return new TeamInfoPacket(entityId, team);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TeamInfoPacket packet) {
                    buf.writeInt(packet.entityId);
                    buf.writeInt(packet.team.size());
                    for (PokemonSummary s : packet.team) s.write(buf);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Per-Pokémon display data. */
    public record PokemonSummary(
            String species,
            String nickname,
            int level,
            String primaryType,
            String secondaryType,
            String heldItem,
            String ability
    ) {
        /**
         * Reads the six strings and the level in declaration order, with the level as a fixed
         * four-byte int between nickname and primaryType; this order must stay in step with write.
         */
        public static PokemonSummary read(ByteBuf buf) {
            String species = ByteBufCodecs.STRING_UTF8.decode(buf);
            String nickname = ByteBufCodecs.STRING_UTF8.decode(buf);
            int level = buf.readInt();
            String primaryType = ByteBufCodecs.STRING_UTF8.decode(buf);
            String secondaryType = ByteBufCodecs.STRING_UTF8.decode(buf);
            String heldItem = ByteBufCodecs.STRING_UTF8.decode(buf);
            String ability = ByteBufCodecs.STRING_UTF8.decode(buf);
            return new PokemonSummary(species, nickname, level, primaryType, secondaryType, heldItem, ability);
        }

        /**
         * Each string is written as a VarInt length prefix followed by its UTF-8 bytes, so an
         * empty string costs a single byte.
         */
        public void write(ByteBuf buf) {
            ByteBufCodecs.STRING_UTF8.encode(buf, species);
            ByteBufCodecs.STRING_UTF8.encode(buf, nickname);
            buf.writeInt(level);
            ByteBufCodecs.STRING_UTF8.encode(buf, primaryType);
            ByteBufCodecs.STRING_UTF8.encode(buf, secondaryType);
            ByteBufCodecs.STRING_UTF8.encode(buf, heldItem);
            ByteBufCodecs.STRING_UTF8.encode(buf, ability);
        }
    }
}
