// Stand-in for Minecraft's PlayerModel (host stub for building and testing the mod; not the real library).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The humanoid model plus the skin's outer layer (jacket, sleeves, pants); slim = 3-pixel arms. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart jacket = new ModelPart();
    public final ModelPart leftSleeve = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftPants = new ModelPart();
    public final ModelPart rightPants = new ModelPart();

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }
}
