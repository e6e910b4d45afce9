package com.ralvivel.secretbasetrainer.item;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Item that spawns Battle Clone entities.
 * 
 * When used, creates a BattleCloneEntity in front of the player. If the item
 * carries a copied clone configuration, that configuration is applied to the new clone.
 */
public class BattleCloneItem extends Item {

    /**
     * The flag key is written together with the config key, and hasCopiedCloneConfig treats either
     * one on its own as marking a copied item.
     */
    public static final String COPIED_CLONE_FLAG_KEY = "SecretBaseTrainerCopiedClone";
    public static final String COPIED_CLONE_CONFIG_KEY = "SecretBaseTrainerCopiedCloneConfig";

    public BattleCloneItem(Properties properties) {
        super(properties);
        CobblemonSecretBaseTrainer.LOGGER.debug("BattleCloneItem created!");
    }

    /**
     * Stores a copied clone configuration in the item's custom data.
     * When set, the new clone spawned from this item will use the copied configuration.
     */
    public static void setCopiedCloneConfig(ItemStack stack, CompoundTag cloneConfigTag) {
        // A null or empty tag leaves the stack untouched, so it gets no flag, no config and no
        // glint.
        if (cloneConfigTag == null || cloneConfigTag.isEmpty()) {
            return;
        }

        // copyTag gives a detached tag, so edits take effect only once the new CustomData is
        // written back with stack.set below.
        CustomData currentData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = currentData.copyTag();
        tag.put(COPIED_CLONE_CONFIG_KEY, cloneConfigTag.copy());
        tag.putBoolean(COPIED_CLONE_FLAG_KEY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // Keep copied clone items visually distinct in inventory and creative listings.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    /**
     * Checks if this item has a copied clone configuration stored.
     */
    public static boolean hasCopiedCloneConfig(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // 10 is the NBT compound tag type. A stack carrying only the flag still counts as copied
        // here, even though getCopiedCloneConfig then returns null.
        return tag.contains(COPIED_CLONE_CONFIG_KEY, Tag.TAG_COMPOUND)
                || tag.getBoolean(COPIED_CLONE_FLAG_KEY);
    }

    /**
     * Gets the copied clone configuration from the item's custom data.
     * Returns null if no configuration is present.
     */
    public static CompoundTag getCopiedCloneConfig(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // Returns a copy, so callers can modify the result without touching the stack's stored
        // data.
        if (!tag.contains(COPIED_CLONE_CONFIG_KEY, Tag.TAG_COMPOUND)) {
            return null;
        }
        return tag.getCompound(COPIED_CLONE_CONFIG_KEY).copy();
    }

    /**
     * Handles when the player uses this item on a block.
     * 
     * @param context The context of the use action (position, player, etc.)
     * @return PASS (item use is handled by use() method instead)
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Returning PASS on a block lets the click fall through to use(), so spawning follows one
        // code path.
        return InteractionResult.PASS;
    }

    /**
     * Handles when the player uses this item in the air.
     * Spawns a BattleClone entity ahead of the player.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        CobblemonSecretBaseTrainer.LOGGER.debug("BattleCloneItem.use() called!");
        ItemStack itemStack = player.getItemInHand(hand);
        
        // Only spawn on server side to avoid duplicates
        if (!level.isClientSide && level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            CobblemonSecretBaseTrainer.LOGGER.debug("Server-side use detected!");
            // Check if player has Pokemon to create a team
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(serverPlayer);
            if (party.toGappyList().stream().allMatch(java.util.Objects::isNull)) {
                player.sendSystemMessage(Component.literal("You need at least one Pokémon to create a Battle Clone!"));
                return InteractionResultHolder.fail(itemStack);
            }
            
            // Calculate position in front of the player
            Vec3 eyePos = player.getEyePosition(1.0F);
            Vec3 lookVec = player.getLookAngle();
            // The ray is cast at most 10 blocks from the eyes.
            Vec3 endPos = eyePos.add(lookVec.scale(10.0)); // 10 blocks ahead
            
            // Try to find a block to place the clone on
            BlockHitResult hitResult = level.clip(new ClipContext(
                eyePos, 
                endPos, 
                ClipContext.Block.OUTLINE, 
                ClipContext.Fluid.NONE, 
                player
            ));
            
            Vec3 spawnPos;
            // A hit places the clone at the exact point on the block surface. A miss places it 3
            // blocks along the look direction, which can leave it in mid-air.
            if (hitResult.getType() == HitResult.Type.BLOCK) {
                // Place on the block that was hit
                spawnPos = hitResult.getLocation();
            } else {
                // Place in the air at a reasonable distance
                spawnPos = eyePos.add(lookVec.scale(3.0)); // 3 blocks in front
            }
            
            // Calculate facing direction toward the placer (opposite of player's look direction)
            float playerYaw = Mth.wrapDegrees(player.getYRot());
            // For example, a player yaw of 30 gives 210, which wraps to -150, so the clone faces
            // back at the placer.
            float cloneYaw = Mth.wrapDegrees(playerYaw + 180.0f); // Face toward the player
            
            // Create and spawn the Battle Clone entity
            BattleCloneEntity battleClone = new BattleCloneEntity(
                serverLevel,
                serverPlayer,
                spawnPos,
                cloneYaw
            );

            // The copied configuration is applied before moveTo, so the spawn position and yaw are
            // set last.
            CompoundTag copiedCloneConfig = getCopiedCloneConfig(itemStack);
            if (copiedCloneConfig != null && !copiedCloneConfig.isEmpty()) {
                battleClone.applyCopiedConfiguration(copiedCloneConfig);
            }
            // Pitch 0 keeps the clone level regardless of where the player is looking.
            battleClone.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, cloneYaw, 0.0f);
            
            // Add the clone to the world
            boolean spawned = serverLevel.addFreshEntity(battleClone);
            
            // The stack is returned unshrunk in both outcomes, so using the item never consumes
            // it.
            if (spawned) {
                // Notify the player
                player.sendSystemMessage(Component.literal(
                    "Placed " + serverPlayer.getName().getString() + "'s Battle Clone at " + 
                    String.format("%.1f, %.1f, %.1f", spawnPos.x, spawnPos.y, spawnPos.z)
                ));
                
                return InteractionResultHolder.success(itemStack);
            } else {
                player.sendSystemMessage(Component.literal("Failed to spawn Battle Clone!"));
                return InteractionResultHolder.fail(itemStack);
            }
        }
        
        // Client side - return pass to prevent duplicate spawning
        return InteractionResultHolder.pass(itemStack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Copied items glint whenever either copied-clone key is present, independent of the glint
        // override component.
        return hasCopiedCloneConfig(stack) || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The translated description always comes first, and the copy notice follows only for
        // copied items.
        tooltipComponents.add(Component.translatable("item.cobblemon_secret_base_trainer.battle_clone.desc"));
        if (hasCopiedCloneConfig(stack)) {
            tooltipComponents.add(Component.literal("Contains copied Battle Clone configuration"));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
