/*
 * Client screen that picks an image file for the block at a given position, either by typed path
 * or through an AWT file dialog. It decodes the file with ImageIO and flattens it into row-major
 * RGBA bytes. The bytes go to the server through ShieldImagePackets and also into the local
 * ShieldImageStore texture under a key built from the same coordinates. Clearing follows the same
 * two paths with an empty image. Every action reports its outcome by replacing status, which
 * render draws each frame.
 */
package com.rennelix;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class ImageChooserScreen extends Screen {

    /**
     * Block position from which both the outgoing packets and the local texture key are built; it
     * stays fixed for the life of the screen.
     */
    private final BlockPos pos;
    /**
     * Message drawn under the buttons. The leading § code sets its colour, and each button handler
     * overwrites it.
     */
    private String status = "§7输入图片路径后点击加载";
    private EditBox pathInput;

    public ImageChooserScreen(BlockPos pos) {
        super(Component.literal("选择护盾贴图"));
        this.pos = pos;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int cy = this.height / 2;

        // 路径输入框
        pathInput = new EditBox(this.font, cx - 120, cy - 35, 240, 18, Component.literal("图片路径"));
        pathInput.setMaxLength(500);
        // Registered with addWidget rather than addRenderableWidget, so the box takes input but
        // super.render does not draw it; render draws it last instead.
        this.addWidget(pathInput);

        // 按钮
        this.addRenderableWidget(new SciFiButton(cx - 80, cy - 10, 160, 20, Component.literal("§a加载图片"), b -> {
            loadImage();
        }));

        this.addRenderableWidget(new SciFiButton(cx - 80, cy + 15, 160, 20, Component.literal("§c清除贴图"), b -> {
            clearImage();
        }));

        // 文件浏览按钮（异步打开 AWT 文件选择器）
        this.addRenderableWidget(new SciFiButton(cx - 80, cy + 45, 160, 20, Component.literal("§b打开文件选择器"), b -> {
            openDialog();
        }));

        this.addRenderableWidget(new SciFiButton(cx - 40, cy + 80, 80, 20, Component.literal("返回"), b -> {
            this.onClose();
        }));
    }

    private void loadImage() {
        // Surrounding whitespace is trimmed, so a pasted path with a trailing space still
        // resolves.
        String path = pathInput.getValue().trim();
        if (path.isEmpty()) {
            status = "§c请输入图片路径";
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            status = "§c文件不存在";
            return;
        }

        try {
            // 禁用 ImageIO 磁盘缓存
            ImageIO.setUseCache(false);
            // ImageIO.read returns null, not an exception, when no installed reader accepts the
            // file, and the next check reports that as an unsupported format.
            BufferedImage bufImg = ImageIO.read(file);
            if (bufImg == null) {
                status = "§c不支持的图片格式";
                return;
            }

            int w = bufImg.getWidth();
            int h = bufImg.getHeight();
            // The image is kept at full resolution with four bytes per pixel, so a 100x50 image
            // gives 20,000 bytes.
            byte[] rgba = new byte[w * h * 4];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // getRGB packs a pixel as ARGB, and the shifts below reorder it to R, G, B, A.
                    // With w=4, pixel (1,2) starts at (2*4+1)*4 = 36.
                    int pixel = bufImg.getRGB(x, y);
                    int idx = (y * w + x) * 4;
                    rgba[idx] = (byte)((pixel >> 16) & 0xFF);     // R
                    rgba[idx + 1] = (byte)((pixel >> 8) & 0xFF);  // G
                    rgba[idx + 2] = (byte)(pixel & 0xFF);          // B
                    rgba[idx + 3] = (byte)((pixel >> 24) & 0xFF); // A
                }
            }

            bufImg.flush(); // 释放图像资源

            // 发送到服务端（使用原始分辨率）
            ShieldImagePackets.sendImageToServer(this.pos, rgba, w, h);

            // 同时本地更新纹理
            long key = ShieldImageStore.posKey(pos.getX(), pos.getY(), pos.getZ());
            ShieldImageStore.updateTexture(key, w, h, rgba);

            status = "§a已加载: " + file.getName() + " (" + w + "x" + h + ")";
        } catch (Exception e) {
            // Any failure from decoding, sending or the texture update ends here and shows the
            // exception message.
            status = "§c加载失败: " + e.getMessage();
        }
    }

    private void clearImage() {
        // A zero-length buffer with a 0x0 size is sent for this position, and the local texture is
        // removed at once.
        ShieldImagePackets.sendImageToServer(this.pos, new byte[0], 0, 0);
        long key = ShieldImageStore.posKey(pos.getX(), pos.getY(), pos.getZ());
        ShieldImageStore.removeTexture(key);
        status = "§e贴图已清除";
    }

    private void openDialog() {
        // 在独立线程中打开 AWT 文件选择器
        new Thread(() -> {
            try {
                FileDialog dialog = new FileDialog((Frame) null, "选择图片", FileDialog.LOAD);
                // Sets the dialog's initial file-name field to a pattern list; how that filters
                // depends on the platform's dialog.
                dialog.setFile("*.png;*.jpg;*.jpeg;*.bmp");
                dialog.setVisible(true);
                String dir = dialog.getDirectory();
                String file = dialog.getFile();
                dialog.dispose();
                // Both values are null when the dialog is cancelled, and then nothing changes.
                if (dir != null && file != null) {
                    String fullPath = new File(dir, file).getAbsolutePath();
                    // 回到主线程更新 UI
                    this.minecraft.execute(() -> {
                        pathInput.setValue(fullPath);
                        status = "§7已选择: " + file + "，点击加载图片";
                    });
                }
            } catch (Exception e) {
                this.minecraft.execute(() -> {
                    status = "§c无法打开文件选择器，请手动输入路径";
                });
            }
        }, "FileDialog-Thread").start();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int cx = this.width / 2;
        // Background and buttons draw first, so the text and the edit box below are layered on top
        // of them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // 标题
        guiGraphics.drawCenteredString(this.font, "§b◆ 护盾贴图设置 ◆", cx, this.height / 2 - 70, 0x00CCFF);

        // 状态文字
        guiGraphics.drawCenteredString(this.font, status, cx, this.height / 2 + 105, 0xFFFFFF);

        // 说明
        guiGraphics.drawCenteredString(this.font, "§7支持 PNG/JPG/BMP，原分辨率加载", cx, this.height / 2 + 120, 0x666666);

        // 标签
        guiGraphics.drawString(this.font, "§7图片路径:", cx - 120, this.height / 2 - 48, 0x888888);

        pathInput.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
