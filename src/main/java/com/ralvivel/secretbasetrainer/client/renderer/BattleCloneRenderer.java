package com.ralvivel.secretbasetrainer.client.renderer;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws a Battle Clone as a standing player wearing its custom skin, or its owner's skin.
 */
@Environment(EnvType.CLIENT)
public class BattleCloneRenderer extends EntityRenderer<BattleCloneEntity> {

    /**
     * The clone is not a living entity, so the model is never animated; it keeps its rest pose.
     */
    private final PlayerModel<LivingEntity> model;

    public BattleCloneRenderer(EntityRendererProvider.Context context) {
        super(context);
        // false selects the wide-arm model, matching the default steve texture.
        this.model = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        this.model.young = false;
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(BattleCloneEntity clone, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Model space is upside down with its origin at the neck, so it is turned to the clone's
        // facing, flipped, and lifted 1.5 blocks to stand on the ground.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        this.model.renderToBuffer(poseStack, bufferSource.getBuffer(this.model.renderType(getTextureLocation(clone))),
                packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        // The base renderer adds the name tag.
        super.render(clone, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Never null. A custom skin chosen in the config screen wins (server-synced bytes first, then
     * the local skins folder); a missing or invalid one falls back to the owner's skin, and a clone
     * without the owner's texture data gets the default skin for the owner's id.
     */
    @Override
    public ResourceLocation getTextureLocation(BattleCloneEntity clone) {
        String selectedSkin = clone.getSelectedSkin();
        if (selectedSkin != null && !selectedSkin.isEmpty()) {
            ResourceLocation customSkin = CloneSkinManager.getSkinTexture(selectedSkin);
            if (customSkin != null) {
                return customSkin;
            }
        }

        GameProfile ownerProfile = clone.buildCachedOwnerProfile();
        if (ownerProfile != null) {
            return Minecraft.getInstance().getSkinManager().getInsecureSkin(ownerProfile).texture();
        }

        UUID ownerId = clone.getOwnerUUID();
        return ownerId != null ? DefaultPlayerSkin.get(ownerId).texture() : DefaultPlayerSkin.getDefaultTexture();
    }
}
