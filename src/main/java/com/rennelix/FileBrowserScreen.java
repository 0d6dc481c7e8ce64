/*
 * A full-screen browser for local folders that lets the player pick an image for the shield at
 * shieldPos. init builds the path box and the up, drive, desktop, load and back buttons, then
 * refresh fills the list from currentDir. go either moves to a directory or loads an image file
 * that is in the current list. doLoad reads the file with ImageIO and turns it into RGBA bytes. It
 * sends them through ShieldImagePackets and stores them in ShieldImageStore for this position,
 * then returns to the parent screen. render recomputes the layout on every frame.
 */
package com.rennelix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class FileBrowserScreen extends Screen {
    private final BlockPos shieldPos;
    private final Screen parent;
    private File currentDir;
    /**
     * files and isDir are parallel lists that are always filled and cleared together; index i in
     * one matches index i in the other.
     */
    private List<File> files = new ArrayList<>();
    private List<Boolean> isDir = new ArrayList<>();
    private int scrollOffset = 0;
    /**
     * Index into files, or -1 for no selection; refresh and go reset it.
     */
    private int selected = -1;
    private EditBox pathInput;
    /**
     * Status line drawn under the list.
     */
    private String msg = "";
    private int msgColor = COL_TEXT_DIM;

    /**
     * isImg matches these suffixes against the lowercased name; a listed type that ImageIO cannot
     * decode makes ImageIO.read return null, which shows the unsupported-format message.
     */
    private static final String[] EXTS = {".png", ".jpg", ".jpeg", ".bmp", ".gif", ".tiff", ".tif", ".webp"};
    private final String homeDir;

    /**
     * All layout fields are set by calcLayout and used by init, mouse handling and render.
     */
    private int panelW, panelH, panelX, panelY, listX, listY, listW, listH, rowH, maxRows, btnY;

    // Column widths (pixels)
    private static final int COL_NAME = 200;
    /**
     * Column widths are added up from listX to place the headers, separators and cells; COL_SIZE
     * is only used to right-align the size text.
     */
    private static final int COL_DATE = 130;
    private static final int COL_TYPE = 60;
    private static final int COL_SIZE = 60;
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    private static final int COL_BG = 0xE6080C18;
    private static final int COL_PANEL = 0xCC0A1020;
    private static final int COL_BORDER = 0xFF00CCFF;
    private static final int COL_BORDER2 = 0xFF005577;
    private static final int COL_TEXT = 0xFF00CCFF;
    private static final int COL_TEXT_DIM = 0xFF668899;
    private static final int COL_HOVER = 0x2200CCFF;
    private static final int COL_SELECT = 0xFF113355;
    private static final int COL_HEADER = 0xCC001122;

    public FileBrowserScreen(BlockPos pos, Screen parent) {
        super(Component.literal("选择图片"));
        this.shieldPos = pos;
        this.parent = parent;
        this.homeDir = System.getProperty("user.home");
        this.currentDir = getDefaultDir();
    }

    /**
     * The first root whose path starts with D:\ wins, then the first root not starting with C:\,
     * then home/Desktop, then home; on a system whose only root is "/", that root is returned by
     * the second loop.
     */
    private File getDefaultDir() {
        File[] roots = File.listRoots();
        if (roots != null) {
            for (File r : roots) {
                if (r.getAbsolutePath().toUpperCase().startsWith("D:\\")) return r;
            }
            for (File r : roots) {
                if (!r.getAbsolutePath().toUpperCase().startsWith("C:\\")) return r;
            }
        }
        File desktop = new File(homeDir, "Desktop");
        return desktop.exists() ? desktop : new File(homeDir);
    }

    private void calcLayout() {
        // The panel takes 92% of the screen, capped at 800x600, and is centered: a 1000-pixel-wide
        // screen gives 920, capped to 800, so panelX is 100.
        panelW = Math.min((int)(width * 0.92), 800);
        panelH = Math.min((int)(height * 0.92), 600);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        // Fixed row height
        rowH = 14;
        listX = panelX + 4;
        listY = panelY + 32;
        listW = panelW - 8;

        int bottomArea = 22;
        // The list fills the space between the 32-pixel top strip and the 22-pixel bottom strip;
        // maxRows never drops below 10, even when fewer rows fit. For example, panelH 600 gives
        // listH 546 and 39 rows.
        listH = panelH - 32 - bottomArea;
        maxRows = Math.max(10, listH / rowH);

        btnY = panelY + panelH - 20;
    }

    @Override
    protected void init() {
        calcLayout();

        // The path box stops 50 pixels short of the right edge to leave room for the 40-pixel up
        // button.
        pathInput = new EditBox(this.font, panelX + 4, panelY + 4, panelW - 50, 14, Component.empty());
        pathInput.setValue(currentDir.getAbsolutePath());
        pathInput.setMaxLength(500);
        this.addRenderableWidget(pathInput);

        addRenderableWidget(new SciFiButton(panelX + panelW - 44, panelY + 3, 40, 14, Component.literal("§b↑上级"), b -> {
            if (currentDir != null && currentDir.getParentFile() != null)
                go(currentDir.getParentFile().getAbsolutePath());
        }));

        File[] roots = File.listRoots();
        int dx = listX;
        if (roots != null) {
            for (File root : roots) {
                String label = root.getAbsolutePath();
                // Only the label loses its trailing separator, so "C:\" shows as "C:"; drivePath
                // keeps the full root for go, and each lambda captures its own copy.
                if (label.endsWith("\\")) label = label.substring(0, label.length() - 1);
                if (label.endsWith("/")) label = label.substring(0, label.length() - 1);
                String drivePath = root.getAbsolutePath();
                // Drive buttons run left to right, each at least 28 pixels wide with a 2-pixel
                // gap, and the desktop button is placed after the last one.
                int bw = Math.max(28, this.font.width(label) + 8);
                addRenderableWidget(new SciFiButton(dx, btnY, bw, 16, Component.literal("§e" + label), b -> go(drivePath)));
                dx += bw + 2;
            }
        }

        int dw = Math.max(32, this.font.width("桌面") + 10);
        addRenderableWidget(new SciFiButton(dx, btnY, dw, 16, Component.literal("§b桌面"), b -> {
            File d = new File(homeDir, "Desktop");
            go(d.exists() ? d.getAbsolutePath() : homeDir);
        }));

        int bw = Math.max(44, this.font.width("✔加载") + 12);
        // The back button sits at the right edge and the load button sits one button width plus a
        // 4-pixel gap to its left.
        addRenderableWidget(new SciFiButton(panelX + panelW - bw * 2 - 6, btnY, bw, 16, Component.literal("§a✔加载"), b -> doLoad()));
        addRenderableWidget(new SciFiButton(panelX + panelW - bw - 2, btnY, bw, 16, Component.literal("←返回"), b -> this.minecraft.setScreen(parent)));

        // Called last so the list matches the directory already shown in the path box.
        refresh();
    }

    /**
     * Left empty because render paints its own full-screen backdrop.
     */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    /**
     * A missing path shows a message. A file is loaded only if it is an image listed in the
     * current directory, and any other file is ignored without a message. A directory becomes
     * current, with scrolling and selection reset.
     */
    private void go(String path) {
        if (path == null || path.isEmpty()) return;
        File f = new File(path);
        if (!f.exists()) { setMsg("§c不存在: " + path); return; }
        if (f.isFile()) {
            if (isImg(f)) {
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).equals(f)) { selected = i; doLoad(); return; }
                }
            }
            return;
        }
        currentDir = f;
        pathInput.setValue(f.getAbsolutePath());
        scrollOffset = 0; selected = -1;
        refresh();
    }

    private void refresh() {
        // The path is shown first; if listFiles returns null because the folder is unreadable or
        // not a directory, the list stays empty and an error replaces the message.
        files.clear(); isDir.clear(); selected = -1;
        setMsg("§7" + currentDir.getAbsolutePath());
        File[] list = currentDir.listFiles();
        if (list == null) { setMsg("§c无法读取"); return; }

        // Dirs first, then files, alphabetical
        Arrays.sort(list, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
            return a.getName().compareToIgnoreCase(b.getName());
        });

        for (File f : list) {
            if (f.isHidden()) continue;
            if (f.isDirectory()) { files.add(f); isDir.add(true); }
            else if (isImg(f)) { files.add(f); isDir.add(false); }
        }
    }

    private boolean isImg(File f) {
        String n = f.getName().toLowerCase();
        for (String e : EXTS) if (n.endsWith(e)) return true;
        return false;
    }

    private void doLoad() {
        if (selected < 0 || selected >= files.size()) { setMsg("§e先点选一个图片文件"); return; }
        // Loading while a folder is selected opens that folder instead.
        if (isDir.get(selected)) { go(files.get(selected).getAbsolutePath()); return; }

        File file = files.get(selected);
        try {
            ImageIO.setUseCache(false);
            BufferedImage img = ImageIO.read(file);
            if (img == null) { setMsg("§c格式不支持"); return; }

            int w = img.getWidth(), h = img.getHeight();
            // Row-major, 4 bytes per pixel, with index (y*w+x)*4.
            byte[] rgba = new byte[w * h * 4];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // getRGB returns packed ARGB, which is reordered to R,G,B,A: 0x80FF0000
                    // becomes FF,00,00,80.
                    int p = img.getRGB(x, y);
                    int i = (y * w + x) * 4;
                    rgba[i]   = (byte)((p >> 16) & 0xFF);
                    rgba[i+1] = (byte)((p >>  8) & 0xFF);
                    rgba[i+2] = (byte)(p & 0xFF);
                    rgba[i+3] = (byte)((p >> 24) & 0xFF);
                }
            }
            img.flush();
            // The image goes to the server first. It is also applied locally under this position's
            // key, so the texture changes without waiting for a reply. Then the screen closes and
            // the action bar shows the file name and size.
            ShieldImagePackets.sendImageToServer(shieldPos, rgba, w, h);
            // Apply texture only to this specific shield position
            long key = ShieldImageStore.posKey(shieldPos.getX(), shieldPos.getY(), shieldPos.getZ());
            ShieldImageStore.updateTexture(key, w, h, rgba);
            this.minecraft.setScreen(parent);
            if (this.minecraft.player != null)
                this.minecraft.player.displayClientMessage(Component.literal("§a已加载: " + file.getName() + " (" + w + "x" + h + ")"), true);
        } catch (Exception ex) { setMsg("§c失败: " + ex.getMessage()); }
    }

    private void setMsg(String m) { setMsg(m, COL_TEXT_DIM); }
    private void setMsg(String m, int c) { msg = m; msgColor = c; }

    /**
     * Widgets get the click first. In the list, the row is floor((my-listY)/rowH) plus
     * scrollOffset, so a click 30 pixels down is row 2 plus the offset. The first click selects a
     * row, and a second click on the same row opens it or loads it.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (super.mouseClicked(mx, my, button)) return true;
        int listBottom = listY + maxRows * rowH;
        if (mx >= listX && mx <= listX + listW && my >= listY && my < listBottom) {
            int row = (int)((my - listY) / rowH) + scrollOffset;
            if (row >= 0 && row < files.size()) {
                if (selected == row) {
                    if (isDir.get(row)) go(files.get(row).getAbsolutePath());
                    else doLoad();
                } else {
                    selected = row;
                }
                return true;
            }
        }
        return false;
    }

    @Override public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        // Each scroll notch moves 3 rows. The offset is clamped to [0, size-maxRows], so 50 files
        // with 39 rows allow offsets 0 to 11.
        scrollOffset -= (int)(verticalAmount * 3);
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, files.size() - maxRows)));
        return true;
    }

    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        // Recomputed every frame so drawing follows the current screen size; widget positions are
        // set only in init.
        calcLayout();
        g.fill(0, 0, width, height, 0xF0020408);
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, COL_BG);
        g.fill(panelX, panelY, panelX + panelW, panelY + 1, COL_BORDER);
        g.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, COL_BORDER);
        g.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
        g.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, COL_BORDER);

        // Header row
        g.fill(panelX + 1, listY - 14, panelX + panelW - 1, listY, COL_HEADER);
        g.fill(panelX + 1, listY - 1, panelX + panelW - 1, listY, COL_BORDER2);
        int hx = listX + 4;
        g.drawString(font, "§b名称", hx, listY - 11, COL_TEXT);
        hx += COL_NAME;
        g.drawString(font, "§b修改日期", hx, listY - 11, COL_TEXT);
        hx += COL_DATE;
        g.drawString(font, "§b类型", hx, listY - 11, COL_TEXT);
        hx += COL_TYPE;
        g.drawString(font, "§b大小", hx, listY - 11, COL_TEXT);
        // Header separator lines
        int sepX = listX + COL_NAME;
        // Vertical separators run from the header top to the bottom of the row area at each column
        // boundary.
        g.fill(sepX, listY - 14, sepX + 1, listY + maxRows * rowH, 0x22005577);
        sepX += COL_DATE;
        g.fill(sepX, listY - 14, sepX + 1, listY + maxRows * rowH, 0x22005577);
        sepX += COL_TYPE;
        g.fill(sepX, listY - 14, sepX + 1, listY + maxRows * rowH, 0x22005577);

        // List area
        g.fill(listX, listY, listX + listW, listY + maxRows * rowH, 0xCC040610);

        // Draws at most maxRows entries starting at scrollOffset.
        for (int i = 0; i < maxRows && i + scrollOffset < files.size(); i++) {
            int idx = i + scrollOffset;
            int ry = listY + i * rowH;

            // Row highlight
            boolean sel = (idx == selected);
            // A selected row is filled with the selection color, and hover shading is used only on
            // rows that are not selected.
            boolean hov = (mx >= listX && mx <= listX + listW && my >= ry && my < ry + rowH);
            if (sel) g.fill(listX, ry, listX + listW, ry + rowH, COL_SELECT);
            else if (hov) g.fill(listX, ry, listX + listW, ry + rowH, COL_HOVER);
            // Bottom border
            g.fill(listX, ry + rowH - 1, listX + listW, ry + rowH, 0x11005577);

            File f = files.get(idx);
            int cx = listX + 4;

            // Name column (top-aligned: text at row start + 2px offset)
            if (isDir.get(idx)) g.drawString(font, "§e📁 " + f.getName(), cx, ry + 2, 0xFFDDAA44);
            else g.drawString(font, "§b🖼 " + f.getName(), cx, ry + 2, 0xFF88BBDD);
            cx += COL_NAME;

            // Date column
            String date = DATE_FMT.format(new Date(f.lastModified()));
            g.drawString(font, "§7" + date, cx, ry + 2, COL_TEXT_DIM);
            cx += COL_DATE;

            // Type column
            if (isDir.get(idx)) g.drawString(font, "§7文件夹", cx, ry + 2, COL_TEXT_DIM);
            else {
                String ext = "";
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                // The type is the text after the last dot, in upper case, and is blank when the
                // name has no dot.
                if (dot >= 0) ext = name.substring(dot + 1).toUpperCase();
                g.drawString(font, "§7" + ext, cx, ry + 2, COL_TEXT_DIM);
            }
            cx += COL_TYPE;

            // Size column (right-aligned)
            if (!isDir.get(idx)) {
                long sz = f.length();
                String ss;
                // Sizes use 1024-based units with one decimal: 1536 bytes shows "1.5K" and 2097152
                // shows "2.0M". The text is right-aligned 2 pixels inside the size column.
                if (sz >= 1024*1024) ss = String.format("%.1fM", sz / (1024.0*1024));
                else if (sz >= 1024) ss = String.format("%.1fK", sz / 1024.0);
                else ss = sz + "B";
                int sw = font.width(ss);
                g.drawString(font, "§7" + ss, cx + COL_SIZE - sw - 2, ry + 2, COL_TEXT_DIM);
            }
        }

        // Scrollbar
        if (files.size() > maxRows) {
            int sbH = maxRows * rowH;
            int sbX = listX + listW + 2;
            g.fill(sbX, listY, sbX + 3, listY + sbH, 0xFF112233);
            // The thumb height matches the visible share, with at least 10 pixels, and r places it
            // along the track. With 546-pixel rows, 39 visible rows and 78 files, the thumb is 273
            // pixels high. At the largest offset, 39, it sits 273 pixels below listY.
            float r = (float) scrollOffset / Math.max(1, files.size() - maxRows);
            int thumbH = Math.max(10, sbH * maxRows / files.size());
            int thumbY = listY + (int)(r * (sbH - thumbH));
            g.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, COL_BORDER);
        }

        // Bottom info bar
        g.fill(panelX + 1, listY + maxRows * rowH + 2, panelX + panelW - 1, btnY - 2, COL_HEADER);
        // The status text sits just below the last list row, above the button strip.
        g.drawString(font, msg, panelX + 6, listY + maxRows * rowH + 5, msgColor);

        // Widgets are drawn here by hand because render does not call super.render.
        for (Renderable widget : this.renderables) widget.render(g, mx, my, pt);
    }

    /**
     * All typed characters go to the path box, and Enter (GLFW 257, or 335 on the keypad) in the
     * focused path box goes to the typed path.
     */
    @Override public boolean charTyped(char c, int m) { return pathInput.charTyped(c, m); }
    @Override public boolean keyPressed(int key, int scan, int mod) {
        // Escape (256) returns to the parent screen instead of closing every screen.
        if (key == 256) { this.minecraft.setScreen(parent); return true; }
        if ((key == 257 || key == 335) && pathInput.isFocused()) { go(pathInput.getValue()); return true; }
        // Other keys go to the path box, and its result tells the caller whether the key was
        // handled.
        return pathInput.keyPressed(key, scan, mod);
    }
    /**
     * Returning false keeps the game running while the browser is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
