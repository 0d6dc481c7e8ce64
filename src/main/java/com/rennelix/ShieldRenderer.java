/*
 * Draws each active shield listed by ClientShieldData as a sphere around its generator, once per
 * frame in the AFTER_PARTICLES stage of level rendering. onRenderWorld works out each shield's
 * camera-relative center, its color channels and a sine pulse from game time. It sets blending on,
 * culling off and depth writes off, then picks a translucent fill, a textured sphere when
 * ShieldImageStore holds a texture for that position, or one of four line patterns drawn once per
 * line-width pass. Every helper begins, fills and uploads its own buffer on the shared Tesselator.
 * drawTexturedSphere switches to the texture shader and back-face culling and then restores the
 * color shader and disabled culling, so the state onRenderWorld set still holds for the next
 * shield. All vertex positions come from sphX/sphY/sphZ, where theta is the polar angle from +Y
 * and phi the azimuth.
 */
package com.rennelix;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Рендерит сферические щиты.
 * Узоры: шестигранники, сетка, треугольники, схема; либо текстура-картинка на сфере.
 */
@EventBusSubscriber(modid = "rennelix", value = Dist.CLIENT)
public class ShieldRenderer {

    /**
     * Only the textured sphere uses this: buildSphereQuads gets 64 latitude bands by 128 longitude
     * bands, which is 64*128*2 = 16384 triangles per textured shield.
     */
    private static final int SPHERE_SEGMENTS = 64;
    /**
     * Radians per game tick fed to sin for the pulse; one full pulse cycle takes 2π/0.025 ≈ 251
     * ticks.
     */
    private static final float PULSE_SPEED   = 0.025f;
    /**
     * Rotation in radians is gameTime * 0.003, so a pattern makes one full turn about the Y axis
     * every ≈2094 ticks.
     */
    private static final float ROTATE_SPEED  = 0.003f;

    // ─── Хексагональная сетка ───────────────────────────────────────────────────
    private static final double HEX_THETA_SIZE = 0.18;
    private static final double HEX_PHI_SIZE   = 0.32;
    /**
     * Multiplied by √3 in drawHexSphere to give the base azimuth spacing between hex centers on
     * the equator, ≈0.208 rad.
     */
    private static final double HEX_R          = 0.12;

    /**
     * Called for every level render stage; the class's EventBusSubscriber annotation registers it
     * on the client side only.
     */
    @SubscribeEvent
    public static void onRenderWorld(RenderLevelStageEvent event) {
        // Returning early on every other stage means the shields are drawn once per frame, after
        // particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.getInstance();
        // With no level or player (for example outside a world) nothing is drawn; the player is
        // also needed later for the inside-sphere test.
        if (mc.level == null || mc.player == null) return;

        // Keys are generator block positions; an empty map skips all render-state changes.
        Map<BlockPos, ShieldDataManager.ShieldInfo> shields = ClientShieldData.getActiveShields();
        if (shields.isEmpty()) return;

        // Every center below has the camera position subtracted, because vertex positions are
        // handed to the matrix camera-relative.
        Vec3 camPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        // Vertex positions are passed camera-relative
        Matrix4f matrix = poseStack.last().pose();

        // Whole game ticks drive both pulse and rotation, so the animation advances in tick steps;
        // partialTick only smooths the Sable render center.
        long time = mc.level.getGameTime();
        float rotation = time * ROTATE_SPEED;
        // Fraction of the current tick, passed to getShieldRenderCenter for an interpolated
        // position.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        // Default alpha blending, no face culling so the inside and outside of each shell show,
        // and no depth writes so translucent shells do not hide later geometry behind them; all
        // three are undone after the loop.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Tesselator tesselator = Tesselator.getInstance();

        // Shields are drawn in map iteration order, each with its own set of buffer uploads.
        for (Map.Entry<BlockPos, ShieldDataManager.ShieldInfo> entry : shields.entrySet()) {
            BlockPos center = entry.getKey();
            ShieldDataManager.ShieldInfo info = entry.getValue();
            int radius  = info.radius();
            int color   = info.color();
            int pattern = info.pattern();
            int lineWidth = info.lineWidth();

            // color is read as 0xRRGGBB and any higher byte is ignored; for example 0x33CCFF gives
            // cr=0.2, cg=0.8, cb=1.0.
            float cr = ((color >> 16) & 0xFF) / 255f;
            float cg = ((color >> 8)  & 0xFF) / 255f;
            float cb = ((color)       & 0xFF) / 255f;

            // ─── Render center, relative to the camera ────────────────────────
            // With Sable loaded, the block entity provides the interpolated render center.
            double rx, ry, rz;
            // With Sable, the block entity supplies the center; a missing or different block
            // entity falls back to the block center.
            if (SableBridge.isSableLoaded()) {
                BlockEntity be = mc.level.getBlockEntity(center);
                if (be instanceof ShieldGeneratorBlockEntity sbe) {
                    Vec3 rc = sbe.getShieldRenderCenter(partialTick);
                    rx = rc.x - camPos.x;
                    ry = rc.y - camPos.y;
                    rz = rc.z - camPos.z;
                } else {
                    // The +0.5 moves the corner of the block position to the middle of the block.
                    rx = center.getX() + 0.5 - camPos.x;
                    ry = center.getY() + 0.5 - camPos.y;
                    rz = center.getZ() + 0.5 - camPos.z;
                }
            } else {
                rx = center.getX() + 0.5 - camPos.x;
                ry = center.getY() + 0.5 - camPos.y;
                rz = center.getZ() + 0.5 - camPos.z;
            }

            // Maps sin into 0..1 so the alpha formulas below vary between fixed bounds.
            float pulse = (float)(Math.sin(time * PULSE_SPEED) * 0.5 + 0.5);

            // ─── Texture check ────────────────────────────────────────────────
            long texKey = ShieldImageStore.posKey(center.getX(), center.getY(), center.getZ());
            // A null result means this shield has no image, which sends it to the line patterns.
            ResourceLocation texLoc = ShieldImageStore.getTexture(texKey);
            // A color of exactly 0 marks a transparent shield: no fill, no image and no lines are
            // drawn for it, so pure black never renders.
            boolean isTransparent = (color == 0);

            // ─── 1. Полупрозрачный объём сферы ────────────────────────────────
            float texFillAlpha = isTransparent ? 0 : (texLoc != null ? 0.0f : 0.10f + pulse * 0.06f);
            if (!isTransparent) {
                // Drawn before the textured sphere or lines of the same shield, so those are
                // blended over the fill.
                drawSphereFill(tesselator, matrix, rx, ry, rz, radius, texFillAlpha, cr, cg, cb);
            }

            // ─── 1.5 Прозрачный щит — каркас не рисуем ──────────────────────
            if (isTransparent) continue;

            // ─── 2. 3D Images ────────────────────────────────────────────────
            if (texLoc != null) {
                // World-space shield center, used to check whether the player is inside
                double shieldCx, shieldCy, shieldCz;
                // The world-space center is used here rather than the render center, because it is
                // compared with the player's world position.
                if (SableBridge.isSableLoaded()) {
                    BlockEntity be = mc.level.getBlockEntity(center);
                    if (be instanceof ShieldGeneratorBlockEntity sbe) {
                        Vec3 wc = sbe.getShieldWorldCenter();
                        shieldCx = wc.x;
                        shieldCy = wc.y;
                        shieldCz = wc.z;
                    } else {
                        shieldCx = center.getX() + 0.5;
                        shieldCy = center.getY() + 0.5;
                        shieldCz = center.getZ() + 0.5;
                    }
                } else {
                    shieldCx = center.getX() + 0.5;
                    shieldCy = center.getY() + 0.5;
                    shieldCz = center.getZ() + 0.5;
                }
                // Offset from the shield center to the player's position.
                double pdx = mc.player.getX() - shieldCx;
                double pdy = mc.player.getY() - shieldCy;
                double pdz = mc.player.getZ() - shieldCz;
                // Compares squared distances to avoid a square root; with radius 10 and an offset
                // of (6, 8, 0), 100 ≤ 100 counts as inside.
                boolean playerInside = (pdx*pdx + pdy*pdy + pdz*pdz) <= (double) radius * radius;
                // The inverse of playerInside becomes reverseWinding, so with culling on, a player
                // outside and a player inside see opposite faces of the same mesh.
                drawTexturedSphere(tesselator, matrix, rx, ry, rz, radius, rotation, texLoc, !playerInside);
                // A shield with an image never draws a line pattern.
                continue;
            }

            // ─── 3. Grid/Pattern (не для text/image) ──────────────────────────
            if (pattern == 4) continue;

            // Line width → number of passes with small offsets
            // To make lines thicker we draw multiple passes with tiny offsets
            int passes;
            double[][] offsets;
            // Pass offsets are 0.25 blocks along X and Z only; Y is never shifted.
            double step = 0.25;

            // Widths 2–5 pick a pass set; any other value, including 1, 0 or negatives, gives a
            // single centered pass.
            switch (lineWidth) {
                case 2 -> { // Medium: left/right/front/back, no center (4 passes)
                    // This set has no zero-offset pass, so no line is drawn at the true center
                    // position.
                    passes = 4;
                    offsets = new double[][]{{-step,0,0}, {step,0,0}, {0,0,-step}, {0,0,step}};
                }
                case 3 -> { // Thick: center + 4 around (5 passes)
                    passes = 5;
                    offsets = new double[][]{{0,0,0}, {-step,0,0}, {step,0,0}, {0,0,-step}, {0,0,step}};
                }
                case 4 -> { // Very thick: center + 6 around (7 passes)
                    passes = 7;
                    offsets = new double[][]{{0,0,0}, {-step,0,0}, {step,0,0}, {0,0,-step}, {0,0,step}, {-step,0,-step}, {step,0,step}};
                }
                case 5 -> { // Extra thick: center + 8 around (9 passes)
                    passes = 9;
                    offsets = new double[][]{{0,0,0}, {-step,0,0}, {step,0,0}, {0,0,-step}, {0,0,step}, {-step,0,-step}, {step,0,step}, {-step,0,step}, {step,0,-step}};
                }
                default -> { // Thin: just center (1 pass)
                    passes = 1;
                    offsets = new double[][]{{0,0,0}};
                }
            }

            // Each pass rebuilds and uploads the whole pattern, so cost grows with the pass count;
            // width 5 means nine full uploads per shield.
            for (int p = 0; p < passes; p++) {
                double ox = rx + offsets[p][0];
                double oy = ry + offsets[p][1];
                double oz = rz + offsets[p][2];

                // Pattern values other than 0–3 match no case and draw nothing here.
                switch (pattern) {
                    case 0 -> drawHexSphere(tesselator, matrix, ox, oy, oz, radius, pulse, rotation, cr, cg, cb);
                    case 1 -> drawGridSphere(tesselator, matrix, ox, oy, oz, radius, pulse, rotation, cr, cg, cb);
                    case 2 -> drawTriangleSphere(tesselator, matrix, ox, oy, oz, radius, pulse, rotation, cr, cg, cb);
                    case 3 -> drawCircuitSphere(tesselator, matrix, ox, oy, oz, radius, pulse, rotation, cr, cg, cb);
                }
            }
        }

        // Restores culling, depth writes and blending once all shields are drawn.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PATTERN #0 - Hexagonal mesh
    // ══════════════════════════════════════════════════════════════════════════

    private static void drawHexSphere(Tesselator t, Matrix4f m, double cx, double cy, double cz,
                                       int r, float pulse, float rot, float cr, float cg, float cb) {
        // Hex lines run from 0.75 to 0.90 alpha as the pulse moves.
        float alpha = 0.75f + pulse * 0.15f;
        // Base azimuth spacing, ≈0.208 rad, which is later widened by 1/sin(theta).
        double phiBase   = HEX_R * Math.sqrt(3.0);

        BufferBuilder buf = t.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        // ceil(π / 0.18) = 18 rows of hexagon centers.
        int numRows = (int) Math.ceil(Math.PI / HEX_THETA_SIZE);

        for (int row = 0; row < numRows; row++) {
            // Row centers sit at 0.09, 0.27, … 3.15; the last one exceeds π − 0.06 and is skipped,
            // so 17 rows are drawn.
            double theta = (row + 0.5) * HEX_THETA_SIZE;
            if (theta < 0.06 || theta > Math.PI - 0.06) continue;

            double sinT = Math.sin(theta);
            // Guards the division by sinT on the next lines.
            if (sinT < 0.01) continue;

            // Dividing by sin(theta) keeps cells about the same width on the surface. Rounding to
            // a whole column count makes each ring close evenly, and there are at least 6 columns.
            // At the equator 2π/0.208 rounds to 30 columns; at theta 0.09 it rounds to 3, which is
            // raised to 6.
            double phiStep = phiBase / sinT;
            int numCols = (int) Math.round(2 * Math.PI / phiStep);
            if (numCols < 6) numCols = 6;
            phiStep = 2 * Math.PI / numCols;

            // Odd rows are shifted half a column so neighboring rows interlock.
            double phiOffset = (row % 2 == 1) ? phiStep * 0.5 : 0;

            for (int col = 0; col < numCols; col++) {
                double phi = col * phiStep + phiOffset + rot;
                // dR is the hexagon's half-width in radians. Its corners lie at 60° steps (0.866 ≈
                // sin 60°), and the phi part is scaled by 1/sinT so hexagons are not squeezed as
                // rings shrink toward the poles.
                double dR = 0.066;
                double[][] verts = {
                    {-dR,               0              },
                    {-dR * 0.5,  dR * 0.866 / sinT},
                    { dR * 0.5,  dR * 0.866 / sinT},
                    { dR,               0              },
                    { dR * 0.5, -dR * 0.866 / sinT},
                    {-dR * 0.5, -dR * 0.866 / sinT},
                };

                float[] px = new float[6];
                float[] py = new float[6];
                float[] pz = new float[6];

                for (int v = 0; v < 6; v++) {
                    double th = theta + verts[v][0];
                    double ph = phi   + verts[v][1];
                    // Clamping theta keeps corners just off the poles.
                    th = Math.max(0.02, Math.min(Math.PI - 0.02, th));
                    while (ph < 0) ph += 2 * Math.PI;
                    while (ph >= 2 * Math.PI) ph -= 2 * Math.PI;

                    // Corner positions are computed once here and then reused for both ends of the
                    // edges.
                    px[v] = sphX(cx, r, th, ph);
                    py[v] = sphY(cy, r, th, ph);
                    pz[v] = sphZ(cz, r, th, ph);
                }

                // Six edges as DEBUG_LINES pairs, 12 vertices per hexagon; edges shared by
                // neighboring hexagons are drawn by each of them.
                for (int v = 0; v < 6; v++) {
                    int nv = (v + 1) % 6;
                    buf.addVertex(m, px[v], py[v], pz[v]).setColor(cr, cg, cb, alpha);
                    buf.addVertex(m, px[nv], py[nv], pz[nv]).setColor(cr, cg, cb, alpha);
                }
            }
        }
        // All hexagons of this pass go up in one upload.
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PATTERN #1 - Grid (big cells)
    // ══════════════════════════════════════════════════════════════════════════

    private static void drawGridSphere(Tesselator t, Matrix4f m, double cx, double cy, double cz,
                                        int r, float pulse, float rot, float cr, float cg, float cb) {
        // Grid alpha runs from 0.50 to 0.75.
        float alpha = 0.50f + pulse * 0.25f;
        // Spacing in radians for both latitude rings and meridians.
        double step = 0.22;

        BufferBuilder buf = t.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        // Latitude lines
        for (double theta = step; theta < Math.PI; theta += step) {
            // Rings sit at theta 0.22, 0.44, … 3.08, which gives 14 rings, each closed with 120
            // straight segments.
            for (int i = 0; i < 120; i++) {
                double p1 = 2 * Math.PI * i / 120 + rot;
                double p2 = 2 * Math.PI * (i + 1) / 120 + rot;
                buf.addVertex(m, sphX(cx,r,theta,p1), sphY(cy,r,theta,p1), sphZ(cz,r,theta,p1)).setColor(cr, cg, cb, alpha);
                buf.addVertex(m, sphX(cx,r,theta,p2), sphY(cy,r,theta,p2), sphZ(cz,r,theta,p2)).setColor(cr, cg, cb, alpha);
            }
        }
        // Longitude lines
        for (double phi = 0; phi < 2 * Math.PI; phi += step) {
            // Meridians sit at phi 0, 0.22, … 6.16, which gives 29 of them; the gap from the last
            // one back to the first is ≈0.12 rad. Each runs pole to pole in 120 segments.
            double p = phi + rot;
            for (int i = 0; i < 120; i++) {
                double t1 = Math.PI * i / 120;
                double t2 = Math.PI * (i + 1) / 120;
                buf.addVertex(m, sphX(cx,r,t1,p), sphY(cy,r,t1,p), sphZ(cz,r,t1,p)).setColor(cr, cg, cb, alpha);
                buf.addVertex(m, sphX(cx,r,t2,p), sphY(cy,r,t2,p), sphZ(cz,r,t2,p)).setColor(cr, cg, cb, alpha);
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PATTERN #2 - Triangle tessellation
    // ══════════════════════════════════════════════════════════════════════════

    private static void drawTriangleSphere(Tesselator t, Matrix4f m, double cx, double cy, double cz,
                                            int r, float pulse, float rot, float cr, float cg, float cb) {
        // Same alpha range as the grid, 0.50 to 0.75.
        float alpha = 0.50f + pulse * 0.25f;
        // 20 theta bands by 40 phi columns give 800 outlined triangles.
        int seg = 20;

        BufferBuilder buf = t.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i < seg; i++) {
            double th1 = Math.PI * i / seg;
            double th2 = Math.PI * (i + 1) / seg;
            int phiSeg = seg * 2;

            for (int j = 0; j < phiSeg; j++) {
                double p1 = 2 * Math.PI * j / phiSeg + rot;
                double p2 = 2 * Math.PI * (j + 1) / phiSeg + rot;
                // The apex sits at the column's mid-azimuth on the upper latitude, so triangles
                // point upward.
                double pMid = (p1 + p2) / 2;

                // In band 0, th1 is 0, so every apex in that band falls on the north pole.
                float x1 = sphX(cx,r,th1,pMid); float y1 = sphY(cy,r,th1,pMid); float z1 = sphZ(cz,r,th1,pMid);
                float x2 = sphX(cx,r,th2,p1);  float y2 = sphY(cy,r,th2,p1);  float z2 = sphZ(cz,r,th2,p1);
                float x3 = sphX(cx,r,th2,p2);  float y3 = sphY(cy,r,th2,p2);  float z3 = sphZ(cz,r,th2,p2);

                // Three edges (1-2, 2-3, 3-1) as six DEBUG_LINES vertices.
                buf.addVertex(m, x1,y1,z1).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x2,y2,z2).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x2,y2,z2).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x3,y3,z3).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x3,y3,z3).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x1,y1,z1).setColor(cr,cg,cb,alpha);
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PATTERN #3 - Circuit (PCB trace style: trace lines + node circles)
    // ══════════════════════════════════════════════════════════════════════════

    private static void drawCircuitSphere(Tesselator t, Matrix4f m, double cx, double cy, double cz,
                                           int r, float pulse, float rot, float cr, float cg, float cb) {
        // Circuit alpha runs from 0.80 to 0.95.
        float alpha = 0.80f + pulse * 0.15f;
        // The grid cell is π/18 = 10° in theta and 2π/36 = 10° in phi.
        int rows = 18, cols = 36;
        double rs = Math.PI / rows, cs = 2 * Math.PI / cols;

        // ── Pre-compute traces ────────────────────────────────────────────────
        int seed = 54321;
        // Each trace: array of [theta, phi] grid-cell positions
        List<double[][]> traces = new ArrayList<>();

        // The seed is reset on every call, so the same traces come back each frame and only rot
        // moves them; of the 800 attempts, some are rejected and add nothing.
        for (int attempt = 0; attempt < 800; attempt++) {
            // Linear congruential step; the mask keeps the seed non-negative so the modulo results
            // below are never negative.
            seed = seed * 1103515245 + 12345 & 0x7fffffff;
            // si falls in 1..16 and sj in 0..35.
            int si = 1 + (seed & 0x7fffffff) % (rows - 2);
            seed = seed * 1103515245 + 12345 & 0x7fffffff;
            int sj = (seed & 0x7fffffff) % cols;

            double startTheta = si * rs;
            // Rows too close to a pole are skipped; si = 1 gives 0.1745 < 0.2 and is rejected,
            // while si = 16 gives 2.79 and is kept.
            if (startTheta < 0.2 || startTheta > Math.PI - 0.2) continue;

            seed = seed * 1103515245 + 12345 & 0x7fffffff;
            // type 0–9 picks the shape: 0–2 latitude, 3–4 meridian, 5–6 diagonal, 7–8
            // across-then-down L, 9 down-then-across L.
            int type = (seed & 0x7fffffff) % 10;

            if (type < 3) {
                // Latitude (east-west)
                seed = seed * 1103515245 + 12345 & 0x7fffffff;
                // 1 to 5 steps, which gives len + 1 points.
                int len = 1 + (seed & 0x7fffffff) % 5;
                double[][] pts = new double[len + 1][2];
                for (int k = 0; k <= len; k++) {
                    // Column index wraps so a trace can cross the phi = 0 seam.
                    int jj = (sj + k) % cols;
                    pts[k][0] = startTheta;
                    // Rotation is baked into the stored angles, so lines and pads turn together.
                    pts[k][1] = jj * cs + rot;
                }
                traces.add(pts);
            } else if (type < 5) {
                // Meridian (north-south)
                seed = seed * 1103515245 + 12345 & 0x7fffffff;
                int len = 1 + (seed & 0x7fffffff) % 4;
                // End row must stay inside the grid; for example, si = 14 with len = 4 is
                // rejected.
                if (si + len < rows) {
                    double endTheta = (si + len) * rs;
                    // Also rejects meridians ending near the south pole: row 17 gives 2.97 > π −
                    // 0.2 ≈ 2.94.
                    if (endTheta <= Math.PI - 0.2) {
                        double[][] pts = new double[len + 1][2];
                        for (int k = 0; k <= len; k++) {
                            pts[k][0] = (si + k) * rs;
                            pts[k][1] = sj * cs + rot;
                        }
                        traces.add(pts);
                    }
                }
            } else if (type < 7) {
                // Diagonal
                seed = seed * 1103515245 + 12345 & 0x7fffffff;
                int len = 1 + (seed & 0x7fffffff) % 3;
                // Each step moves one row down and one column across.
                if (si + len < rows) {
                    double[][] pts = new double[len + 1][2];
                    for (int k = 0; k <= len; k++) {
                        pts[k][0] = (si + k) * rs;
                        pts[k][1] = ((sj + k) % cols) * cs + rot;
                    }
                    traces.add(pts);
                }
            } else if (type < 9) {
                // L-shape: horizontal then vertical
                seed = seed * 1103515245 + 12345 & 0x7fffffff;
                int hLen = 1 + (seed & 0x7fffffff) % 3;
                seed = seed * 1103515245 + 12345 & 0x7fffffff;
                int vLen = 1 + (seed & 0x7fffffff) % 3;
                if (si + vLen < rows) {
                    // Column where the horizontal run turns south.
                    int bendJ = (sj + hLen) % cols;
                    // The bend point is shared, so the two runs need hLen + vLen + 1 points.
                    double[][] pts = new double[hLen + vLen + 1][2];
                    for (int k = 0; k <= hLen; k++) {
                        int jj = (sj + k) % cols;
                        pts[k][0] = si * rs;
                        pts[k][1] = jj * cs + rot;
                    }
                    for (int k = 1; k <= vLen; k++) {
                        pts[hLen + k][0] = (si + k) * rs;
                        pts[hLen + k][1] = bendJ * cs + rot;
                    }
                    traces.add(pts);
                }
            } else {
                // L-shape: vertical then horizontal
                seed = seed * 1103515245 + 12345 & 0x7fffffff;
                int vLen = 1 + (seed & 0x7fffffff) % 3;
                seed = seed * 1103515245 + 12345 & 0x7fffffff;
                int hLen = 1 + (seed & 0x7fffffff) % 3;
                if (si + vLen < rows) {
                    // Row where the vertical run turns east.
                    int endI = si + vLen;
                    double[][] pts = new double[vLen + hLen + 1][2];
                    for (int k = 0; k <= vLen; k++) {
                        pts[k][0] = (si + k) * rs;
                        pts[k][1] = sj * cs + rot;
                    }
                    for (int k = 1; k <= hLen; k++) {
                        int jj = (sj + k) % cols;
                        pts[vLen + k][0] = endI * rs;
                        pts[vLen + k][1] = jj * cs + rot;
                    }
                    traces.add(pts);
                }
            }
        }

        // ── Draw trace lines ──────────────────────────────────────────────────
        BufferBuilder buf = t.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        // Consecutive points are joined by straight chords, not arcs, so long steps cut slightly
        // inside the sphere.
        for (double[][] pts : traces) {
            for (int k = 0; k < pts.length - 1; k++) {
                float x1 = sphX(cx,r,pts[k][0],pts[k][1]),   y1 = sphY(cy,r,pts[k][0],pts[k][1]),   z1 = sphZ(cz,r,pts[k][0],pts[k][1]);
                float x2 = sphX(cx,r,pts[k+1][0],pts[k+1][1]), y2 = sphY(cy,r,pts[k+1][0],pts[k+1][1]), z2 = sphZ(cz,r,pts[k+1][0],pts[k+1][1]);
                buf.addVertex(m, x1,y1,z1).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x2,y2,z2).setColor(cr,cg,cb,alpha);
            }
        }
        BufferUploader.drawWithShader(buf.buildOrThrow());

        // ── Draw node pads (PCB solder-pad circles) ───────────────────────────
        buf = t.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        // Keys of pads already drawn, so an endpoint shared by several traces gets one pad.
        HashSet<Long> drawnNodes = new HashSet<>();
        // The pad radius is 0.2 blocks at every shield radius; 8 segments make each pad an
        // octagon.
        float circleR = 0.20f;
        int circleSegs = 8;

        for (double[][] pts : traces) {
            for (int end = 0; end < 2; end++) {
                // Only the first and last points of a trace get pads; bends do not.
                double theta = (end == 0) ? pts[0][0] : pts[pts.length - 1][0];
                double phi   = (end == 0) ? pts[0][1] : pts[pts.length - 1][1];
                // Theta and phi, truncated to thousandths of a radian, are packed into the high
                // and low halves of one long.
                long key = (((long)(theta * 1000)) << 32) | (long)(phi * 1000);
                if (drawnNodes.contains(key)) continue;
                drawnNodes.add(key);

                float nx = sphX(cx,r,theta,phi), ny = sphY(cy,r,theta,phi), nz = sphZ(cz,r,theta,phi);
                double dx = nx - cx, dy = ny - cy, dz = nz - cz;
                double nlen = Math.sqrt(dx*dx + dy*dy + dz*dz);
                // The offset length is about r, so pads are skipped only for a radius near zero.
                if (nlen < 0.01) continue;
                float nnx = (float)(dx/nlen), nny = (float)(dy/nlen), nnz = (float)(dz/nlen);

                float tx1, ty1, tz1;
                // (nz, 0, −nx) has zero dot product with the normal. Near the poles, where |ny| ≥
                // 0.9 makes it short, the X axis is used instead.
                if (Math.abs(nny) < 0.9f) { tx1 = nnz; ty1 = 0; tz1 = -nnx; }
                else { tx1 = 1; ty1 = 0; tz1 = 0; }
                double tl = Math.sqrt(tx1*tx1 + ty1*ty1 + tz1*tz1);
                tx1 /= tl; ty1 /= tl; tz1 /= tl;
                // Cross product of the normal and the first tangent, giving the second axis of the
                // pad circle.
                float tx2 = nny*tz1 - nnz*ty1, ty2 = nnz*tx1 - nnx*tz1, tz2 = nnx*ty1 - nny*tx1;

                // Each pad adds 8 segments, 16 vertices.
                for (int s = 0; s < circleSegs; s++) {
                    double a1 = 2*Math.PI*s/circleSegs, a2 = 2*Math.PI*(s+1)/circleSegs;
                    float px1 = nx + (float)(tx1*Math.cos(a1)+tx2*Math.sin(a1))*circleR;
                    float py1 = ny + (float)(ty1*Math.cos(a1)+ty2*Math.sin(a1))*circleR;
                    float pz1 = nz + (float)(tz1*Math.cos(a1)+tz2*Math.sin(a1))*circleR;
                    float px2 = nx + (float)(tx1*Math.cos(a2)+tx2*Math.sin(a2))*circleR;
                    float py2 = ny + (float)(ty1*Math.cos(a2)+ty2*Math.sin(a2))*circleR;
                    float pz2 = nz + (float)(tz1*Math.cos(a2)+tz2*Math.sin(a2))*circleR;
                    buf.addVertex(m, px1,py1,pz1).setColor(cr,cg,cb,alpha);
                    buf.addVertex(m, px2,py2,pz2).setColor(cr,cg,cb,alpha);
                }
            }
        }
        // Pads use a second buffer and upload, drawn after every trace line.
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Image (texture)
    // ══════════════════════════════════════════════════════════════════════════

    private static void drawTexturedSphere(Tesselator t, Matrix4f m, double cx, double cy, double cz,
                                            int r, float rotation, ResourceLocation texLoc, boolean viewFromOutside) {
        // The texture is bound to unit 0 before the textured shader is selected.
        RenderSystem.setShaderTexture(0, texLoc);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        // Culling is enabled only for this draw; the winding chosen in buildSphereQuads decides
        // which side of the shell stays visible.
        RenderSystem.enableCull(); // отсекаем задние грани, видна только одна сторона сферы

        BufferBuilder buf = t.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);

        buildSphereQuads(buf, m, cx, cy, cz, r, SPHERE_SEGMENTS, rotation, viewFromOutside);

        BufferUploader.drawWithShader(buf.buildOrThrow());

        // Restores the state onRenderWorld set, so the next shield's fill and lines draw
        // untextured and unculled.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
    }

    /**
     * Строит треугольники сферы с UV-координатами.
     * reverseWinding=true  → обратный порядок обхода вершин.
     * reverseWinding=false → стандартный порядок обхода.
     */
    private static void buildSphereQuads(BufferBuilder buf, Matrix4f m,
                                          double cx, double cy, double cz,
                                          int r, int segs, float rotOffset,
                                          boolean reverseWinding) {
        // segs theta bands; v runs 0 at the north pole to 1 at the south pole, one band step at a
        // time.
        for (int i = 0; i < segs; i++) {
            float th1 = (float)(Math.PI * i / segs);
            float th2 = (float)(Math.PI * (i + 1) / segs);
            float v1 = (float) i / segs;
            float v2 = (float)(i + 1) / segs;

            for (int j = 0; j < segs * 2; j++) {
                // Unrotated azimuths; they produce u, so the texture stays fixed to each cell.
                float p1 = (float)(2 * Math.PI * j / (segs * 2));
                float p2 = (float)(2 * Math.PI * (j + 1) / (segs * 2));

                // Rotation moves only the positions, so the image turns along with the sphere.
                float rp1 = p1 + rotOffset;
                float rp2 = p2 + rotOffset;

                // u spans 0..1 once around; with segs = 64, column j = 64 gives p1 = π and u1 =
                // 0.5.
                float u1 = p1 / (float)(2 * Math.PI);
                float u2 = p2 / (float)(2 * Math.PI);

                // Cell corners: 1 upper-left, 2 lower-left, 3 lower-right, 4 upper-right.
                float x1 = sphX(cx,r,th1,rp1), y1 = sphY(cy,r,th1,rp1), z1 = sphZ(cz,r,th1,rp1);
                float x2 = sphX(cx,r,th2,rp1), y2 = sphY(cy,r,th2,rp1), z2 = sphZ(cz,r,th2,rp1);
                float x3 = sphX(cx,r,th2,rp2), y3 = sphY(cy,r,th2,rp2), z3 = sphZ(cz,r,th2,rp2);
                float x4 = sphX(cx,r,th1,rp2), y4 = sphY(cy,r,th1,rp2), z4 = sphZ(cz,r,th1,rp2);

                // Both branches emit the same two triangles per cell with the corner order
                // reversed, (1,3,2),(1,4,3) versus (1,2,3),(1,3,4), so with culling on exactly one
                // side of each face is drawn.
                if (reverseWinding) {
                    // Reversed winding: the opposite side of each face is front-facing
                    buf.addVertex(m, x1,y1,z1).setUv(u1, v1);
                    buf.addVertex(m, x3,y3,z3).setUv(u2, v2);
                    buf.addVertex(m, x2,y2,z2).setUv(u1, v2);
                    buf.addVertex(m, x1,y1,z1).setUv(u1, v1);
                    buf.addVertex(m, x4,y4,z4).setUv(u2, v1);
                    buf.addVertex(m, x3,y3,z3).setUv(u2, v2);
                } else {
                    buf.addVertex(m, x1,y1,z1).setUv(u1, v1);
                    buf.addVertex(m, x2,y2,z2).setUv(u1, v2);
                    buf.addVertex(m, x3,y3,z3).setUv(u2, v2);
                    buf.addVertex(m, x1,y1,z1).setUv(u1, v1);
                    buf.addVertex(m, x3,y3,z3).setUv(u2, v2);
                    buf.addVertex(m, x4,y4,z4).setUv(u2, v1);
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 3D Volumetric sphere fill
    // ══════════════════════════════════════════════════════════════════════════

    private static void drawSphereFill(Tesselator t, Matrix4f m, double cx, double cy, double cz,
                                        int r, float alpha, float cr, float cg, float cb) {
        // 32 bands by 64 columns give 4096 triangles; the fill ignores rotation because its color
        // is uniform.
        int segs = 32;

        BufferBuilder buf = t.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i < segs; i++) {
            float th1 = (float)(Math.PI * i / segs);
            float th2 = (float)(Math.PI * (i + 1) / segs);

            for (int j = 0; j < segs * 2; j++) {
                float p1 = (float)(2 * Math.PI * j / (segs * 2));
                float p2 = (float)(2 * Math.PI * (j + 1) / (segs * 2));

                float x1 = sphX(cx,r,th1,p1), y1 = sphY(cy,r,th1,p1), z1 = sphZ(cz,r,th1,p1);
                float x2 = sphX(cx,r,th2,p1), y2 = sphY(cy,r,th2,p1), z2 = sphZ(cz,r,th2,p1);
                float x3 = sphX(cx,r,th2,p2), y3 = sphY(cy,r,th2,p2), z3 = sphZ(cz,r,th2,p2);
                float x4 = sphX(cx,r,th1,p2), y4 = sphY(cy,r,th1,p2), z4 = sphZ(cz,r,th1,p2);

                // Two triangles per cell, corners in the same order as the non-reversed textured
                // branch.
                buf.addVertex(m, x1,y1,z1).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x2,y2,z2).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x3,y3,z3).setColor(cr,cg,cb,alpha);

                buf.addVertex(m, x1,y1,z1).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x3,y3,z3).setColor(cr,cg,cb,alpha);
                buf.addVertex(m, x4,y4,z4).setColor(cr,cg,cb,alpha);
            }
        }

        // One upload for the whole fill.
        BufferUploader.drawWithShader(buf.buildOrThrow());
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Sphere coordinate utils
    // ══════════════════════════════════════════════════════════════════════════

    private static float sphX(double cx, int r, double theta, double phi) {
        // x = cx + r·sinθ·cosφ; for r = 10, θ = π/2, φ = 0 this gives cx + 10.
        return (float)(cx + r * Math.sin(theta) * Math.cos(phi));
    }
    private static float sphY(double cy, int r, double theta, double phi) {
        // θ = 0 is the top (+Y), so y ranges from cy + r down to cy − r; phi has no effect.
        return (float)(cy + r * Math.cos(theta));
    }
    private static float sphZ(double cz, int r, double theta, double phi) {
        // z = cz + r·sinθ·sinφ, so φ = π/2 on the equator gives cz + r.
        return (float)(cz + r * Math.sin(theta) * Math.sin(phi));
    }
}
