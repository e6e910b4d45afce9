/*
 * Shows a battle clone's dialogue step as a bottom panel that slides up over the world. The line
 * text types out a few characters per tick, then either up to three option buttons or a single
 * continue button appear. init sizes the panel and builds the buttons. tick advances the reveal
 * and keeps the wrapped-text cache and button visibility in step. render animates the panel, moves
 * the buttons with it and draws the clone's portrait, text and cursor. Any button sends a
 * DialogueChoicePacket for the packet's entity and step, then closes the screen; models beside
 * options come from a Cobblemon helper found by reflection and cached in static fields.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivel.secretbasetrainer.client.renderer.BattleCloneRenderer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.DialogueChoicePacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class BattleCloneDialogueRuntimeScreen extends Screen {
    /**
     * Reveal speed: a 40-character line is fully shown after 20 ticks.
     */
    private static final int CHARS_PER_TICK = 2;

    /**
     * Options beyond three in the packet are ignored, both for the panel height and for the
     * buttons.
     */
    private static final int MAX_OPTIONS = 3;
    /**
     * Wrapped text past four lines is cut off when drawn, and the cursor then stays after the
     * fourth line.
     */
    private static final int MAX_TEXT_LINES = 4;
    private static final long SLIDE_IN_DURATION_MS = 300L;

    /**
     * The portrait box is 50 px square, 8 px in from the panel's left edge and 10 px below its
     * top; the text column starts 8 px to its right.
     */
    private static final int PORTRAIT_SIZE = 50;
    private static final int PORTRAIT_PADDING = 8;
    private static final int PORTRAIT_TEXT_GAP = 8;
    private static final int PORTRAIT_TOP_OFFSET = 10;
    private static final float PORTRAIT_MODEL_Y_OFFSET = 10f;

    /**
     * Each option's model gets a 20 px square box 3 px left of the button label, scaled by 2.4 in
     * X and Y.
     */
    private static final int OPTION_MODEL_SIZE = 20;
    private static final int OPTION_MODEL_GAP = 3;
    private static final float OPTION_MODEL_SCALE = 2.4f;

    private static final ResourceLocation DEFAULT_PORTRAIT_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    /**
     * Static so the lookup is shared by every screen instance; the failure flag stops further
     * lookups once a search has come up empty.
     */
    private static Method drawProfilePokemonMethod = null;
    private static boolean profileRendererLookupFailed = false;

    

    private final OpenDialoguePacket packet;
    private final List<Button> optionButtons = new ArrayList<>();
    /**
     * Aligned by index with optionButtons; a null entry means that option has no model to draw.
     */
    private final List<ResourceLocation> optionPokemonSpeciesIds = new ArrayList<>();
    /**
     * Keyed by option index and kept across frames so each option's model keeps its own state;
     * cleared in init.
     */
    private final Map<Integer, FloatingState> optionPokemonStates = new HashMap<>();
    /**
     * Set only when the packet has no options; relayoutButtons uses its null check to choose which
     * layout to apply.
     */
    private Button continueButton;

    private ResourceLocation portraitTexture = DEFAULT_PORTRAIT_TEXTURE;
    /**
     * False until the clone entity has been found in the client level; render keeps retrying while
     * it is false.
     */
    private boolean portraitResolved;
    private PlayerModel<?> portraitModel;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * The panel animates from startPanelY to targetPanelY over SLIDE_IN_DURATION_MS; panelY holds
     * the current frame's position.
     */
    private int targetPanelY;
    private int startPanelY;
    private long panelSlideStartMs;

    /**
     * Number of characters of lineText shown so far; the buttons appear once it reaches the full
     * length.
     */
    private int visibleChars;
    private int cursorBlinkTicks;

    /**
     * Prefix of lineText and its wrapped lines, rebuilt only when visibleChars changes so render
     * does not re-split text every frame.
     */
    private String cachedPartialText = "";
    private List<FormattedCharSequence> cachedWrapped = List.of();
    

    private Component cachedHeader;

    /**
     * Panel Y at the last button relayout; Integer.MIN_VALUE forces a relayout on the first
     * render.
     */
    private int lastRelayoutY = Integer.MIN_VALUE;

    

    public BattleCloneDialogueRuntimeScreen(OpenDialoguePacket packet) {
        super(Component.literal(packet.cloneName()));
        this.packet = packet;
    }

    @Override
    protected void init() {
        super.init();

        // A null option list counts as zero options.
        int optionCount = Math.min(packet.optionTexts() == null ? 0 : packet.optionTexts().size(), MAX_OPTIONS);
        // Width follows the screen up to 300 but never drops below 240: a 400-wide screen gives
        // min(376, 300) = 300, a 200-wide one gives 176, raised to 240.
        this.panelWidth = Math.max(240, Math.min(this.width - 24, 300));
        int buttonBlockHeight = optionCount == 0 ? 18 : optionCount * 18;
        // The continue button takes one 18 px row; with three options the panel is 72 + 54 = 126
        // px tall.
        this.panelHeight = 62 + 10 + buttonBlockHeight;
        this.panelX = (this.width - this.panelWidth) / 2;
        this.targetPanelY = this.height - this.panelHeight - 12;
        // Starts 8 px below the bottom edge, so the panel begins fully off-screen.
        this.startPanelY = this.height + 8;
        this.panelSlideStartMs = Util.getMillis();
        this.panelY = this.startPanelY;

        this.visibleChars = 0;
        this.cursorBlinkTicks = 0;
        // The step index is shown 1-based next to the total.
        this.cachedHeader = Component.translatable("gui.cobblemon-secret-base-trainer.dialogue.header",
            packet.cloneName(), packet.stepIndex() + 1, packet.totalSteps());
        // The false argument selects the wide-arm model, matching the default texture path.
        this.portraitModel = new PlayerModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        this.portraitModel.young = false;
        this.portraitResolved = false;
        // The clone entity may not be loaded yet; render retries until it is.
        resolvePortraitTexture();

        List<String> options = packet.optionTexts();
        List<String> optionSpeciesIds = packet.optionPokemonSpeciesIds();
        this.optionButtons.clear();
        this.optionPokemonSpeciesIds.clear();
        this.optionPokemonStates.clear();
        ensureProfilePokemonMethod();
        int buttonWidth = this.panelWidth - 20;
        // Buttons are first placed against the off-screen start position; the first render moves
        // them onto the sliding panel.
        int baseY = this.panelY + this.panelHeight - 20;

        if (options != null && !options.isEmpty()) {
            int count = Math.min(options.size(), MAX_OPTIONS);
            for (int i = 0; i < count; i++) {
                // Options stack upward from the bottom row in 18 px steps: with three options, i =
                // 0, 1, 2 sit at baseY − 36, baseY − 18 and baseY.
                int y = baseY - ((count - 1 - i) * 18);
                final int optionIndex = i;
                // A missing or short species list yields an empty identifier that resolves to
                // null, so species entries stay index-aligned with the buttons.
                String speciesId = optionSpeciesIds != null && i < optionSpeciesIds.size() ? optionSpeciesIds.get(i) : "";
                this.optionPokemonSpeciesIds.add(resolveOptionPokemonSpeciesId(speciesId));
                Button button = this.addRenderableWidget(new CobblemonStyledButton(
                    this.panelX + 10,
                    y,
                    buttonWidth,
                    16,
                    Component.literal(options.get(i)),
                    b -> submitChoice(optionIndex)
                ));
                this.optionButtons.add(button);
            }
        } else {
            // With no options, a single continue button sends option index −1.
            this.continueButton = this.addRenderableWidget(new CobblemonStyledButton(
                this.panelX + 10,
                baseY,
                buttonWidth,
                16,
                Component.translatable("gui.cobblemon-secret-base-trainer.dialogue.continue"),
                b -> submitChoice(-1)
            ));
        }

        // Buttons start hidden and inactive unless the line text is empty.
        updateButtonVisibility();
        updateRenderedTextCache();
    }

    private void submitChoice(int optionIndex) {
        // Sends the chosen index tagged with the packet's entity ID and step index, then closes
        // the screen at once.
        NetworkHelper.sendToServer(new DialogueChoicePacket(this.packet.entityId(), this.packet.stepIndex(), optionIndex));
        this.onClose();
    }

    @Override
    public void tick() {
        super.tick();
        // Caches are rebuilt only while characters are still being revealed; after that, tick only
        // advances the blink counter.
        if (this.visibleChars < this.packet.lineText().length()) {
            this.visibleChars = Math.min(this.packet.lineText().length(), this.visibleChars + CHARS_PER_TICK);
            updateButtonVisibility();
            updateRenderedTextCache();
        }
        // Counts every tick, revealing or not; render uses it to blink the cursor.
        this.cursorBlinkTicks++;
    }

    private void revealAllText() {
        this.visibleChars = this.packet.lineText().length();
        updateButtonVisibility();
        updateRenderedTextCache();
    }

    /**
     * An empty lineText counts as fully revealed from the start.
     */
    private boolean isTextFullyRevealed() {
        return this.visibleChars >= this.packet.lineText().length();
    }

    /**
     * Hidden buttons are also made inactive so they cannot be clicked or focused before the text
     * finishes.
     */
    private void updateButtonVisibility() {
        boolean visible = isTextFullyRevealed();
        if (this.continueButton != null) {
            this.continueButton.visible = visible;
            this.continueButton.active = visible;
        }
        for (Button button : this.optionButtons) {
            button.visible = visible;
            button.active = visible;
        }
    }

    /**
     * Repeats the placement done in init but against the current panelY, keeping the buttons
     * attached to the sliding panel.
     */
    private void relayoutButtons() {
        int buttonWidth = this.panelWidth - 20;
        int baseY = this.panelY + this.panelHeight - 20;
        if (this.continueButton != null) {
            this.continueButton.setX(this.panelX + 10);
            this.continueButton.setY(baseY);
            this.continueButton.setWidth(buttonWidth);
        } else {
            int count = this.optionButtons.size();
            for (int i = 0; i < count; i++) {
                int y = baseY - ((count - 1 - i) * 18);
                Button button = this.optionButtons.get(i);
                button.setX(this.panelX + 10);
                button.setY(y);
                button.setWidth(buttonWidth);
            }
        }
    }

    private void updateRenderedTextCache() {
        // Math.min keeps the substring end within the text length.
        this.cachedPartialText = this.packet.lineText().substring(0, Math.min(this.visibleChars, this.packet.lineText().length()));
        // Wraps to the text column width, so the split depends on the panelWidth set in init.
        this.cachedWrapped = this.font.split(Component.literal(this.cachedPartialText), getTextWrapWidth());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While text is still typing, a click only completes the line and is consumed, so it never
        // reaches a button.
        if (!isTextFullyRevealed()) {
            revealAllText();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player world running while the dialogue is open.
        return false;
    }

    private int getAnimatedPanelY() {
        long elapsed = Util.getMillis() - this.panelSlideStartMs;
        // Linear progress from 0 to 1 over 300 ms, eased with a cubic ease-out: at 150 ms the raw
        // 0.5 becomes 1 − 0.5³ = 0.875, so most of the travel happens early.
        float progress = Math.min(1f, elapsed / (float) SLIDE_IN_DURATION_MS);
        progress = 1f - (1f - progress) * (1f - progress) * (1f - progress);
        return Math.round(this.startPanelY + (this.targetPanelY - this.startPanelY) * progress);
    }

    private int getContentX() {
        // 8 + 50 + 8 puts the text column 66 px right of the panel's left edge.
        return this.panelX + PORTRAIT_PADDING + PORTRAIT_SIZE + PORTRAIT_TEXT_GAP;
    }

    private int getTextWrapWidth() {
        // Leaves 10 px at the right edge, with an 80 px floor; a 300 px panel gives 300 − 66 − 10
        // = 224.
        return Math.max(80, this.panelWidth - (getContentX() - this.panelX) - 10);
    }

    private void resolvePortraitTexture() {
        Minecraft minecraft = Minecraft.getInstance();
        // No level or no matching clone entity leaves portraitResolved false, so the next render
        // tries again.
        if (minecraft.level == null) {
            return;
        }

        Entity entity = minecraft.level.getEntity(this.packet.entityId());
        if (!(entity instanceof BattleCloneEntity cloneEntity)) {
            return;
        }

        EntityRenderer<? super BattleCloneEntity> renderer = minecraft.getEntityRenderDispatcher().getRenderer(cloneEntity);
        // If the renderer is not a BattleCloneRenderer, the default texture is kept, yet the
        // lookup still counts as resolved and is not retried.
        if (renderer instanceof BattleCloneRenderer cloneRenderer) {
            this.portraitTexture = cloneRenderer.getTextureLocation(cloneEntity);
        }
        this.portraitResolved = true;
    }

    private void renderClonePortrait(GuiGraphics graphics) {
        int portraitX = this.panelX + PORTRAIT_PADDING;
        int portraitY = this.panelY + PORTRAIT_TOP_OFFSET;
        // A 1 px frame is drawn first and the inner square over it; the model is then inset by one
        // pixel.
        graphics.fill(portraitX - 1, portraitY - 1, portraitX + PORTRAIT_SIZE + 1, portraitY + PORTRAIT_SIZE + 1, 0xFF32466E);
        graphics.fill(portraitX, portraitY, portraitX + PORTRAIT_SIZE, portraitY + PORTRAIT_SIZE, 0xCC0C1424);

        renderClonePortraitModel(graphics, portraitX + 1, portraitY + 1, PORTRAIT_SIZE - 2);
    }

    private void renderClonePortraitModel(GuiGraphics graphics, int x, int y, int size) {
        if (this.portraitModel == null) {
            return;
        }

        // The scissor keeps the scaled model inside the portrait box.
        graphics.enableScissor(x, y, x + size, y + size);
        graphics.pose().pushPose();
        // Origin sits at the box's horizontal centre and below its bottom edge, with Z 120 so the
        // model draws in front of the panel fills.
        graphics.pose().translate((float) x + size / 2f, (float) y + size + 2f + PORTRAIT_MODEL_Y_OFFSET, 120f);
        // Maps model units to pixels; a 48 px box gives a scale of about 31.
        float scale = size / 1.55f;
        graphics.pose().scale(scale, scale, scale);
        graphics.pose().translate(0f, -0.0625f, 0f);

        graphics.pose().rotateAround(Axis.XP.rotationDegrees(-8f), 0f, 0f, 0f);
        graphics.pose().mulPose(Axis.YP.rotationDegrees(27f));

        // Flushes pending GUI geometry before switching to entity-inventory lighting, so earlier
        // draws are not lit by it.
        graphics.flush();
        Lighting.setupForEntityInInventory(Axis.XP.rotationDegrees(-8f));

        graphics.pose().pushPose();
        // Mirrors the Z axis and shifts the model by −1.15 units along Y, inside its own push/pop.
        graphics.pose().scale(1f, 1f, -1f);
        graphics.pose().translate(0f, -1.15f, 0f);

        // The same model is posed by hand every frame: flags, arm poses, part visibility and part
        // rotations are all reset, so the portrait stands in a neutral pose with every layer
        // shown.
        this.portraitModel.crouching = false;
        this.portraitModel.riding = false;
        this.portraitModel.attackTime = 0f;
        this.portraitModel.swimAmount = 0f;
        this.portraitModel.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        this.portraitModel.rightArmPose = HumanoidModel.ArmPose.EMPTY;

        this.portraitModel.head.visible = true;
        this.portraitModel.hat.visible = true;
        this.portraitModel.body.visible = true;
        this.portraitModel.jacket.visible = true;
        this.portraitModel.rightArm.visible = true;
        this.portraitModel.leftArm.visible = true;
        this.portraitModel.rightSleeve.visible = true;
        this.portraitModel.leftSleeve.visible = true;
        this.portraitModel.rightLeg.visible = true;
        this.portraitModel.leftLeg.visible = true;
        this.portraitModel.rightPants.visible = true;
        this.portraitModel.leftPants.visible = true;

        this.portraitModel.head.xRot = 0f;
        this.portraitModel.head.yRot = 0f;
        this.portraitModel.head.zRot = 0f;
        this.portraitModel.body.xRot = 0f;
        this.portraitModel.body.yRot = 0f;
        this.portraitModel.body.zRot = 0f;
        this.portraitModel.rightArm.xRot = 0f;
        this.portraitModel.rightArm.yRot = 0f;
        this.portraitModel.rightArm.zRot = 0f;
        this.portraitModel.leftArm.xRot = 0f;
        this.portraitModel.leftArm.yRot = 0f;
        this.portraitModel.leftArm.zRot = 0f;
        this.portraitModel.rightLeg.xRot = 0f;
        this.portraitModel.rightLeg.yRot = 0f;
        this.portraitModel.rightLeg.zRot = 0f;
        this.portraitModel.leftLeg.xRot = 0f;
        this.portraitModel.leftLeg.yRot = 0f;
        this.portraitModel.leftLeg.zRot = 0f;

        RenderType renderType = this.portraitModel.renderType(this.portraitTexture);
        // Overlay layers copy their base part's transform so they stay aligned with it.
        this.portraitModel.hat.copyFrom(this.portraitModel.head);
        this.portraitModel.jacket.copyFrom(this.portraitModel.body);
        this.portraitModel.rightSleeve.copyFrom(this.portraitModel.rightArm);
        this.portraitModel.leftSleeve.copyFrom(this.portraitModel.leftArm);
        this.portraitModel.rightPants.copyFrom(this.portraitModel.rightLeg);
        this.portraitModel.leftPants.copyFrom(this.portraitModel.leftLeg);

        // Drawn full-bright with no overlay tint, so world light does not darken the portrait.
        this.portraitModel.renderToBuffer(
            graphics.pose(),
            graphics.bufferSource().getBuffer(renderType),
                LightTexture.FULL_BRIGHT,
            OverlayTexture.NO_OVERLAY
        );

        graphics.pose().popPose();
        // A second flush draws the model under the inventory lighting, then 3D-item lighting is
        // restored; the two pops match the two pushes above.
        graphics.flush();
        Lighting.setupFor3DItems();
        graphics.pose().popPose();
        graphics.disableScissor();
    }

    private static void ensureProfilePokemonMethod() {
        // Returns at once if a method is cached or a lookup has failed; both are static, so a
        // failed lookup is never retried by a later screen.
        if (drawProfilePokemonMethod != null || profileRendererLookupFailed) {
            return;
        }

        try {
            Class<?> utilsClass = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
            for (Method method : utilsClass.getDeclaredMethods()) {
                if (!"drawProfilePokemon".equals(method.getName())) {
                    continue;
                }

                Class<?>[] params = method.getParameterTypes();
                // Takes the first method of that name whose first parameter is a ResourceLocation,
                // matching the species ID that the caller passes first.
                if (params.length > 0 && params[0] == ResourceLocation.class) {
                    drawProfilePokemonMethod = method;
                    drawProfilePokemonMethod.setAccessible(true);
                    break;
                }
            }
        } catch (Exception ignored) {
            // Cobblemon native profile rendering not available
        }

        // Covers both a class that fails to load and a class without a matching method.
        if (drawProfilePokemonMethod == null) {
            profileRendererLookupFailed = true;
        }
    }

    private ResourceLocation resolveOptionPokemonSpeciesId(String speciesIdentifier) {
        if (speciesIdentifier == null || speciesIdentifier.isBlank()) {
            return null;
        }

        try {
            // Trimmed and lower-cased in the root locale, so " Foo:Bar " parses as foo:bar; a
            // string without a colon gets the default namespace, and an unparsable one yields null
            // instead of throwing.
            return ResourceLocation.parse(speciesIdentifier.trim().toLowerCase(Locale.ROOT));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private void renderOptionPokemonModels(GuiGraphics graphics, float partialTick) {
        // Models appear only once the text is done and options exist; the continue button never
        // gets one.
        if (!isTextFullyRevealed() || this.optionButtons.isEmpty()) {
            return;
        }

        ensureProfilePokemonMethod();
        // With no helper found, the options render as plain buttons.
        if (drawProfilePokemonMethod == null) {
            return;
        }

        for (int i = 0; i < this.optionButtons.size(); i++) {
            ResourceLocation speciesId = i < this.optionPokemonSpeciesIds.size() ? this.optionPokemonSpeciesIds.get(i) : null;
            if (speciesId == null) {
                continue;
            }

            Button button = this.optionButtons.get(i);
            if (!button.visible) {
                continue;
            }

            String label = button.getMessage().getString();
            int textWidth = this.font.width(label);
            int textLeft = button.getX() + button.getWidth() / 2 - textWidth / 2;
            // Places the model box just left of the centred label, but no closer than 4 px to the
            // button's left edge: a button at x 10, 280 wide, with a 60 px label gives textLeft
            // 120 and modelX max(14, 97) = 97.
            int modelX = Math.max(button.getX() + 4, textLeft - OPTION_MODEL_SIZE - OPTION_MODEL_GAP);
            // Centres the 20 px box on the 16 px button, so it reaches 2 px above and below it.
            int modelY = button.getY() + (button.getHeight() - OPTION_MODEL_SIZE) / 2;
            renderOptionPokemonModel(graphics, speciesId, i, modelX, modelY, partialTick);
        }
    }

    private void renderOptionPokemonModel(GuiGraphics graphics, ResourceLocation speciesId, int optionIndex, int x, int y, float partialTick) {
        // State persists per option across frames; its aspects are reset to an empty set on every
        // call.
        FloatingState state = this.optionPokemonStates.computeIfAbsent(optionIndex, ignored -> new FloatingState());
        state.setCurrentAspects(Set.of());

        graphics.enableScissor(x, y, x + OPTION_MODEL_SIZE, y + OPTION_MODEL_SIZE);

        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        // Moves to the box's horizontal centre, 1 px below its top; the scale leaves Z unchanged.
        matrices.translate(x + 10.0, y + 1.0, 0.0);
        matrices.scale(OPTION_MODEL_SCALE, OPTION_MODEL_SCALE, 1.0F);
        Quaternionf rotation = new Quaternionf();
        rotation.rotationXYZ((float) Math.toRadians(13.0), (float) Math.toRadians(35.0), 0.0F);

        try {
            // Any exception from the reflective call is swallowed, so popPose and disableScissor
            // below still run and only the model is missing.
            int paramCount = drawProfilePokemonMethod.getParameterCount();
            Object[] args = buildProfileRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick);
            drawProfilePokemonMethod.invoke(null, args);
        } catch (Exception ignored) {
            // Keep the button usable even if profile rendering fails
        }

        matrices.popPose();
        graphics.disableScissor();
    }

    /**
     * Always passes species ID, pose stack, rotation, PROFILE pose, floating state and partial
     * tick, then one fixed trailing value per extra declared parameter up to sixteen; a
     * ten-parameter helper also gets 3.8F, true, false and false.
     */
    private Object[] buildProfileRenderArgs(int paramCount, ResourceLocation speciesId, PoseStack matrices,
                                            Quaternionf rotation, FloatingState state, float partialTick) {
        List<Object> args = new ArrayList<>();
        args.add(speciesId);
        args.add(matrices);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(state);
        args.add(partialTick);
        if (paramCount > 6) args.add(3.8F);
        if (paramCount > 7) args.add(true);
        if (paramCount > 8) args.add(false);
        if (paramCount > 9) args.add(false);
        if (paramCount > 10) args.add(1.0F);
        if (paramCount > 11) args.add(1.0F);
        if (paramCount > 12) args.add(1.0F);
        if (paramCount > 13) args.add(1.0F);
        if (paramCount > 14) args.add(0.0F);
        if (paramCount > 15) args.add(0.0F);
        return args.toArray();
    }

    

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Panel position is recomputed from elapsed time each frame; buttons move only when it
        // changes, so relayout stops once the slide ends.
        this.panelY = getAnimatedPanelY();
        if (this.panelY != this.lastRelayoutY) {
            relayoutButtons();
            this.lastRelayoutY = this.panelY;
        }
        if (!this.portraitResolved) {
            resolvePortraitTexture();
        }

        // Panel background, then four 1 px border edges and a faint divider 20 px below the top,
        // under the header.
        graphics.fill(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0xEC101828);
        graphics.fill(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + 1, 0xFF32466E);
        graphics.fill(this.panelX, this.panelY + this.panelHeight - 1, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0xFF32466E);
        graphics.fill(this.panelX, this.panelY, this.panelX + 1, this.panelY + this.panelHeight, 0xFF32466E);
        graphics.fill(this.panelX + this.panelWidth - 1, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0xFF32466E);
        graphics.fill(this.panelX + 1, this.panelY + 20, this.panelX + this.panelWidth - 1, this.panelY + 21, 0x4432466E);

        renderClonePortrait(graphics);

        int contentX = getContentX();
        graphics.drawString(this.font, this.cachedHeader, contentX, this.panelY + 8, 0xFFFFFFFF, true);

        int textStartY = this.panelY + 28;
        // Lines are 10 px apart, starting 28 px below the panel top.
        for (int i = 0; i < Math.min(this.cachedWrapped.size(), MAX_TEXT_LINES); i++) {
            graphics.drawString(this.font, this.cachedWrapped.get(i), contentX, textStartY + i * 10, 0xFFE6EEF8, false);
        }

        // The cursor blinks in six-tick phases, shown for ticks 0–5 and hidden for 6–11, and only
        // while text is still typing.
        if (!isTextFullyRevealed() && (this.cursorBlinkTicks / 6 % 2 == 0)) {
            // Sits after the last drawn line, or on the first line when nothing has been wrapped
            // yet.
            int lastLine = Math.max(0, Math.min(MAX_TEXT_LINES, this.cachedWrapped.size()) - 1);
            int cursorX = contentX + 2;
            if (!this.cachedWrapped.isEmpty()) {
                cursorX += this.font.width(this.cachedWrapped.get(lastLine));
            }
            int cursorY = textStartY + lastLine * 10;
            graphics.drawString(this.font, "_", cursorX, cursorY, 0xFF8FB5F5, false);
        }

        // Widgets draw after the panel so buttons sit on top of it, and option models draw last so
        // they sit over their buttons.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderOptionPokemonModels(graphics, partialTick);
    }

    /**
     * Empty override, so no backdrop is drawn and the world stays visible around the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
