/*
 * Builds the drone's part tree once in the constructor and then poses it on every frame. The
 * animation method writes rotor spin, a bob offset, a travel tilt and the cargo box's visibility
 * into the stored parts, and the render method draws the whole tree from the root. Those writes
 * stay on the parts, so the animation call has to run before each draw. A model shared by several
 * drones holds only the pose of the drone set up last.
 */
package com.velvaro.client;

import com.velvaro.common.entity.DroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Programmatic model for the drone. Everything is built at runtime; the rotors
 * spin procedurally from the entity's tick age.
 */
public class DroneModel extends EntityModel<DroneEntity> {

    private final ModelPart root;
    private final ModelPart frame;
    private final ModelPart[] rotors = new ModelPart[4];
    private final ModelPart cargoBox;

    public DroneModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The frame is an empty pivot at the origin that holds every other part, so a tilt set on
        // it leans the whole drone as one piece.
        PartDefinition frame = root.m_171599_("frame", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // --- hull: body, top shell, nose and lens ---
        frame.m_171599_("hull", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4F, -1F, -5F, 8F, 2F, 10F), PartPose.f_171404_);
        frame.m_171599_("shell", CubeListBuilder.m_171558_()
                .m_171514_(0, 12).m_171481_(-3F, 0.9F, -3.5F, 6F, 1F, 7F), PartPose.f_171404_);
        frame.m_171599_("nose", CubeListBuilder.m_171558_()
                .m_171514_(0, 21).m_171481_(-2F, -1.05F, -6.1F, 4F, 2F, 2F), PartPose.f_171404_);
        frame.m_171599_("lens", CubeListBuilder.m_171558_()
                .m_171514_(13, 21).m_171481_(-1F, -0.5F, -6.6F, 2F, 1F, 1F), PartPose.f_171404_);

        // --- X frame arms ---
        frame.m_171599_("arm_a", CubeListBuilder.m_171558_()
                .m_171514_(0, 26).m_171481_(-6F, -0.5F, -0.5F, 12F, 1F, 1F),
                PartPose.m_171423_(0F, 0.45F, 0F, 0F, 0.7853982F, 0F));
        // Both arms use the same 12-long bar, turned by plus and minus 0.7853982 radians (45
        // degrees) about the vertical axis to form the X.
        frame.m_171599_("arm_b", CubeListBuilder.m_171558_()
                .m_171514_(0, 26).m_171481_(-6F, -0.5F, -0.5F, 12F, 1F, 1F),
                PartPose.m_171423_(0F, 0.45F, 0F, 0F, -0.7853982F, 0F));

        // --- rotor pods and rotors at the arm ends ---
        addPod(frame, "pod_0", 4.5F, 4.5F);
        // Pods and rotors share the same four corner points, so each corner carries one pod with
        // one rotor above it.
        addPod(frame, "pod_1", -4.5F, 4.5F);
        addPod(frame, "pod_2", -4.5F, -4.5F);
        addPod(frame, "pod_3", 4.5F, -4.5F);
        // The names rotor_0 to rotor_3 must match the "rotor_" + i lookup at the end of the
        // constructor, or that lookup breaks.
        addRotor(frame, "rotor_0", 4.5F, 4.5F);
        addRotor(frame, "rotor_1", -4.5F, 4.5F);
        addRotor(frame, "rotor_2", -4.5F, -4.5F);
        addRotor(frame, "rotor_3", 4.5F, -4.5F);

        // --- cargo box, struts and landing skids ---
        frame.m_171599_("cargo", CubeListBuilder.m_171558_()
                .m_171514_(0, 40).m_171481_(-2F, -2.95F, -2.5F, 4F, 2F, 5F), PartPose.f_171404_);
        // The struts drop from the hull at (±2.8, ±3.2), and the two skids run 8 long along z at x
        // ±2.8, beneath the struts.
        addStrut(frame, "strut_0", 2.8F, 3.2F);
        addStrut(frame, "strut_1", -2.8F, 3.2F);
        addStrut(frame, "strut_2", -2.8F, -3.2F);
        addStrut(frame, "strut_3", 2.8F, -3.2F);
        addSkid(frame, "skid_0", 2.8F);
        addSkid(frame, "skid_1", -2.8F);

        // --- antenna ---
        frame.m_171599_("antenna", CubeListBuilder.m_171558_()
                .m_171514_(19, 45).m_171481_(-0.5F, 1.8F, 2.2F, 1F, 2F, 1F), PartPose.f_171404_);
        frame.m_171599_("antenna_tip", CubeListBuilder.m_171558_()
                .m_171514_(19, 50).m_171481_(-0.5F, 3.7F, 2.2F, 1F, 1F, 1F), PartPose.f_171404_);

        // The mesh uses a 64 by 64 texture, so every texture offset above has to fit inside it.
        LayerDefinition definition = LayerDefinition.m_171565_(mesh, 64, 64);
        this.root = definition.m_171564_();
        this.frame = this.root.m_171324_("frame");
        // Index i fetches "rotor_" + i, which gives rotors[0..3] the same corner order as the
        // addRotor calls.
        for (int i = 0; i < this.rotors.length; i++) {
            this.rotors[i] = this.frame.m_171324_("rotor_" + i);
        }
        this.cargoBox = this.frame.m_171324_("cargo");
    }

    private static void addPod(PartDefinition frame, String name, float x, float z) {
        frame.m_171599_(name, CubeListBuilder.m_171558_()
                .m_171514_(0, 29).m_171481_(-1F, -1F, -1F, 2F, 2F, 2F),
                PartPose.m_171419_(x, 1.6F, z));
    }

    private static void addStrut(PartDefinition frame, String name, float x, float z) {
        frame.m_171599_(name, CubeListBuilder.m_171558_()
                .m_171514_(19, 40).m_171481_(-0.5F, -3.4F, -0.5F, 1F, 3F, 1F),
                PartPose.m_171419_(x, 0F, z));
    }

    private static void addSkid(PartDefinition frame, String name, float x) {
        frame.m_171599_(name, CubeListBuilder.m_171558_()
                .m_171514_(0, 48).m_171481_(-0.5F, -4F, -4F, 1F, 1F, 8F),
                PartPose.m_171419_(x, 0F, 0F));
    }

    private static void addRotor(PartDefinition frame, String name, float x, float z) {
        // The rotor part itself is empty and pivots 2.4 up at its corner, so a turn set on it
        // spins the hub and both blades together about that point.
        PartDefinition rotor = frame.m_171599_(name, CubeListBuilder.m_171558_(), PartPose.m_171419_(x, 2.4F, z));
        rotor.m_171599_("hub", CubeListBuilder.m_171558_()
                .m_171514_(13, 29).m_171481_(-1F, -0.5F, -1F, 2F, 1F, 2F), PartPose.f_171404_);
        rotor.m_171599_("blade_a", CubeListBuilder.m_171558_()
                .m_171514_(0, 36).m_171481_(-3F, 0.3F, -1F, 6F, 1F, 2F), PartPose.f_171404_);
        // blade_b is blade_a's box turned a quarter turn, which makes the two blades a cross.
        rotor.m_171599_("blade_b", CubeListBuilder.m_171558_()
                .m_171514_(0, 36).m_171481_(-3F, 0.3F, -1F, 6F, 1F, 2F),
                PartPose.m_171430_(0F, (float) Math.PI / 2F, 0F));
    }

    @Override
    public void m_6973_(DroneEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Rotors spin; alternate rotors turn the opposite way.
        float spin = ageInTicks * 3.1F;
        // Indices 0 and 2 sit at the opposite corners (4.5, 4.5) and (-4.5, -4.5) and take +spin,
        // while 1 and 3 take -spin; at age 10 these are 31 and -31 radians.
        for (int i = 0; i < this.rotors.length; i++) {
            this.rotors[i].f_104204_ = (i % 2 == 0) ? spin : -spin;
        }
        // Root bob follows the entity's hover wave.
        this.root.f_104201_ = Mth.m_14031_(ageInTicks * 0.12F) * 0.5F;
        // Tilt into the direction of travel.
        Vec3 motion = entity.m_20184_();
        // The z velocity times 0.9 sets this tilt and the negated x velocity sets the other, each
        // limited to ±0.35; a z speed of 0.28 gives 0.252, while 0.5 would give 0.45 and is cut to
        // 0.35.
        this.frame.f_104203_ = (float) Mth.m_14008_(motion.f_82481_ * 0.9, -0.35, 0.35);
        this.frame.f_104205_ = (float) Mth.m_14008_(-motion.f_82479_ * 0.9, -0.35, 0.35);
        // Show the cargo box only while carrying cargo.
        this.cargoBox.f_104207_ = entity.getCargoStacks() > 0;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // Drawing from the root renders every child, so each part is drawn exactly as the last
        // animation call left it.
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
