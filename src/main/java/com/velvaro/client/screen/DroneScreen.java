/*
 * Shows a 176 by 208 drone panel with three mode buttons and text lines for the cargo count, the
 * target position and a hint. A button press sends its id (0 follow, 1 stay, 2 deliver) through
 * the menu's container id. Every frame the buttons are relabeled from the menu's mode, so the
 * button of the active mode carries a marker prefix.
 */
package com.velvaro.client.screen;

import com.velvaro.common.entity.DroneMode;
import com.velvaro.common.inventory.DroneMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Drone control panel: shows the cargo load and the delivery target, and offers
 * buttons to switch between follow, stay and deliver.
 */
public class DroneScreen extends AbstractContainerScreen<DroneMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("velvaro", "textures/gui/drone.png");

    private Button followButton;
    private Button stayButton;
    private Button deliverButton;

    public DroneScreen(DroneMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        // The width and height match the 176 by 208 region drawn from the background texture.
        this.f_97727_ = 208;
        // Hide the title label.
        this.f_97731_ = -1000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The buttons are 52 wide at x offsets 8, 62 and 116, which leaves 2 pixels between
        // buttons and 8 at each edge of the 176-wide panel. They start without a marker and are
        // relabeled on the first frame.
        this.followButton = this.m_142416_(Button.m_253074_(buttonLabel("gui.velvaro.follow", false),
                button -> this.press(0)).m_252987_(this.f_97735_ + 8, this.f_97736_ + 78, 52, 18).m_253136_());
        this.stayButton = this.m_142416_(Button.m_253074_(buttonLabel("gui.velvaro.stay", false),
                button -> this.press(1)).m_252987_(this.f_97735_ + 62, this.f_97736_ + 78, 52, 18).m_253136_());
        this.deliverButton = this.m_142416_(Button.m_253074_(buttonLabel("gui.velvaro.deliver", false),
                button -> this.press(2)).m_252987_(this.f_97735_ + 116, this.f_97736_ + 78, 52, 18).m_253136_());
    }

    /**
     * The id is sent only when both client references are present; otherwise the press has no
     * effect.
     */
    private void press(int buttonId) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    private static Component buttonLabel(String key, boolean active) {
        // The prefix marks the button of the current mode, and the translated key text follows it,
        // so the label is rebuilt as a literal each call.
        String prefix = active ? "\u25B6 " : "";
        return Component.m_237113_(prefix + Component.m_237115_(key).getString());
    }

    private void updateButtons() {
        DroneMode mode = this.f_97732_.getMode();
        this.followButton.m_93666_(buttonLabel("gui.velvaro.follow", mode == DroneMode.FOLLOW));
        this.stayButton.m_93666_(buttonLabel("gui.velvaro.stay", mode == DroneMode.STAY));
        this.deliverButton.m_93666_(buttonLabel("gui.velvaro.deliver", mode == DroneMode.DELIVER));
        // The deliver button's active flag follows hasDeliveryTarget, so that button stays off
        // until the menu reports a target.
        this.deliverButton.f_93623_ = this.f_97732_.hasDeliveryTarget();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // The buttons are refreshed before super draws them, so their labels match the current
        // mode in the same frame.
        this.updateButtons();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int textColor = 0x404040;
        // The cargo line always shows the load against a fixed 9.
        graphics.m_280614_(this.f_96547_,
                Component.m_237110_("gui.velvaro.cargo", this.f_97732_.getCargoStacks(), 9),
                this.f_97735_ + 8, this.f_97736_ + 100, textColor, false);

        BlockPos target = this.f_97732_.getTargetPos();
        // With no target a placeholder line is shown; otherwise the target's x, y and z fill the
        // translated text, which is drawn in a different color.
        Component targetLine = target == null
                ? Component.m_237115_("gui.velvaro.no_target")
                : Component.m_237110_("gui.velvaro.target", target.m_123341_(), target.m_123342_(),
                        target.m_123343_());
        graphics.m_280614_(this.f_96547_, targetLine, this.f_97735_ + 70, this.f_97736_ + 100,
                target == null ? 0x777777 : 0x1F6B2A, false);

        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.velvaro.hint"),
                this.f_97735_ + 8, this.f_97736_ + 109, 0x606060, false);

        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The whole 176 by 208 panel is copied from the top-left corner of the texture.
        graphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_,
                176, 208);
    }
}
