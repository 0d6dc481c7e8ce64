/*
 * Tests the client shield renderer by rendering frames and checking the recorded draws: vertex
 * mode, shader, texture, blend, cull and depth-mask state, vertex positions and colours. Before
 * each test the client shield map and the image store are emptied. A test then either places a
 * real powered generator through TestHost and ticks the server, or puts a shield straight into
 * ClientShieldData with shield(). The off and facing helpers check the geometry in camera space:
 * that vertices sit on the radius-10 sphere, and which way the triangles wind around its centre.
 */
package com.rennelix;

import static com.mojang.blaze3d.vertex.VertexFormat.Mode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.BufferUploader.Draw;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

class ShieldRendererTest {
    static final BlockPos POS = new BlockPos(0, 64, 0);
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeEach
    void reset() {
        // Both stores are static and shared by every test in the JVM, so shields and textures from
        // an earlier test would otherwise show up in the next frame.
        ClientShieldData.updateShields(Map.of());
        ShieldImageStore.clearAll();
    }

    static List<Draw> frame() {
        // Throws away draws made before the frame, so the returned list holds only what this
        // renderFrame drew.
        BufferUploader.takeDraws();
        MC.renderFrame(0, 0, 0);
        return BufferUploader.takeDraws();
    }

    static List<Object> modes(List<Draw> draws) { return draws.stream().map(d -> (Object) d.mode()).toList(); }

    /** The block centre relative to the camera at the player's eyes. */
    static Vec3 seen(BlockPos c) { return c.getCenter().add(-MC.player.getX(), -MC.player.getY() - 1.62, -MC.player.getZ()); }

    /** How far the farthest vertex lies off a sphere of radius 10 around the block centre as the camera sees it. */
    static double off(Draw d, BlockPos c) {
        // With the player at (3.5, 60, -20) and POS centred at (0.5, 64.5, 0.5), seen gives (-3,
        // 2.88, 20.5), since the eyes are at 60 + 1.62.
        Vec3 s = seen(c);
        // A mesh with no vertices gives 99, so an expected 0 fails instead of passing with nothing
        // to check.
        return d.mesh().vertices().stream().mapToDouble(v -> Math.abs(new Vec3(v[0], v[1], v[2]).distanceTo(s) - 10)).max().orElse(99);
    }

    static void post(RenderLevelStageEvent.Stage stage) {
        // Posts straight to the event bus with a camera at the origin, skipping renderFrame, so
        // only the renderer's own checks on stage, level and player decide whether anything is
        // drawn.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Camera(Vec3.ZERO), new DeltaTracker.DefaultValue(0)));
    }

    /** 1 when every triangle faces away from the centre (front side outside), -1 when all face it, 0 when mixed. */
    static int facing(Draw d) {
        Vec3 s = seen(POS);
        int out = 0, in = 0;
        List<float[]> v = d.mesh().vertices();
        // Vertices are read in threes, one triangle each, which holds only for TRIANGLES draws.
        for (int i = 0; i < v.size(); i += 3) {
            float[] a = v.get(i), b = v.get(i + 1), c = v.get(i + 2);
            // The normal (b − a) × (c − a) follows the winding order, so its sign shows which side
            // of the triangle is the front.
            Vector3f n = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2]).cross(c[0] - a[0], c[1] - a[1], c[2] - a[2]);
            // Triangles of near-zero area, such as those pinched at the sphere's poles, have no
            // usable direction and are skipped.
            if (n.length() < 1e-4) continue;
            if (n.x * (a[0] - s.x) + n.y * (a[1] - s.y) + n.z * (a[2] - s.z) > 0) out++; else in++;
        }
        // If every triangle was skipped, in and out are both 0 and the result is 1.
        return in == 0 ? 1 : out == 0 ? -1 : 0;
    }

    static void shield(BlockPos pos, int color, int pattern, int width) {
        // Radius 10 matches the sphere that off() measures against.
        ClientShieldData.addShield(pos, 10, color, pattern, width, true, Set.of());
    }

    @Test
    void theLocalPlayerSeesAPoweredShieldAroundItsGenerator() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        // This spot is about 21 blocks from the generator, well outside the radius-10 shield, so
        // the camera views the sphere from outside.
        steve.connection.teleport(3.5, 60, -20, 0, 0);
        ShieldGeneratorBlockEntity gen = TestHost.placePowered(steve, POS);
        gen.setRadius(10);
        gen.setColor(0x3366FF);
        gen.setPattern(1);
        // Shield changes reach the client only on a server tick, so without it the frame would
        // draw nothing.
        steve.getServer().tickServer();

        List<Draw> draws = frame();
        assertEquals(List.of(TRIANGLES, DEBUG_LINES), modes(draws));
        for (Draw d : draws) {
            assertSame(GameRenderer.getPositionColorShader(), d.shader());
            assertTrue(d.blend() && !d.cull() && !d.depthMask());
            assertEquals(0, off(d, POS), 1e-3);
            float[] v = d.mesh().vertices().get(0);
            // 0x3366FF is split into bytes divided by 255: 0x33 gives 0.2, 0x66 gives 0.4 and 0xFF
            // gives 1.
            assertArrayEquals(new float[] {0.2f, 0.4f, 1f}, new float[] {v[3], v[4], v[5]}, 1e-6f);
        }
        // Once the frame ends the renderer must have put back blend off, cull on and depth mask
        // on, or later rendering would inherit its state.
        assertTrue(!RenderSystem.isBlendEnabled() && RenderSystem.isCullEnabled() && RenderSystem.isDepthMaskEnabled());

        // the owner puts an image on it from the settings screen; the server sends it back to every client
        TestHost.rightClick(steve, POS);
        // Eight bytes for a 2×1 image is four bytes per pixel.
        ShieldImagePackets.sendImageToServer(POS, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 2, 1);
        draws = frame();
        // Once there is an image, the pattern lines are gone and a textured triangle draw follows
        // the fill.
        assertEquals(List.of(TRIANGLES, TRIANGLES), modes(draws));
        Draw image = draws.get(1);
        assertSame(GameRenderer.getPositionTexShader(), image.shader());
        assertEquals(ShieldImageStore.getTexture(ShieldImageStore.posKey(0, 64, 0)), image.texture());
        // With culling on, only the front faces show; facing 1 seen from outside means they point
        // out toward the viewer.
        assertTrue(image.cull());
        assertEquals(1, facing(image), "seen from outside");
    }

    @Test
    void nothingIsDrawnAtOtherStagesWithoutLevelOrPlayerOrWithoutShields() {
        TestHost.startWithLocalPlayer("Steve");
        // With no shields known, a frame draws nothing.
        assertEquals(List.of(), modes(frame()));
        shield(POS, 0x00CCFF, 0, 1);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            if (stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES) post(stage);
        var level = MC.level;
        var player = MC.player;
        // The level and then the player are nulled one at a time and restored, so each check on
        // its own is shown to stop drawing.
        MC.level = null;
        post(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
        MC.level = level;
        MC.player = null;
        post(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
        MC.player = player;
        assertEquals(List.of(), modes(BufferUploader.takeDraws()));
        // A normal frame still draws the fill and the lines, so the shield was present during the
        // empty posts above.
        assertEquals(2, frame().size());
    }

    @Test
    void patternsLineWidthsAndColourZero() {
        TestHost.startWithLocalPlayer("Steve");
        // width 1..5: the pattern is drawn once per pass, each pass the same lines
        int[] passes = {1, 4, 5, 7, 9};
        for (int w = 1; w <= 5; w++) {
            // Adding at the same position replaces the earlier shield; if it added a second, the
            // counts below would double.
            shield(POS, 0x00CCFF, 1, w);
            List<Draw> lines = frame().stream().filter(d -> d.mode() == DEBUG_LINES).toList();
            assertEquals(passes[w - 1], lines.size());
            assertTrue(lines.stream().allMatch(d -> d.vertexCount() == lines.get(0).vertexCount()));
        }
        // pattern 0 hexagons (closed rings of 6 segments), 2 triangles (closed 3 segments), 3 circuit (traces, then pads), 4 none
        int[] ring = {12, 0, 6};
        for (int p = 0; p <= 4; p++) {
            shield(POS, 0x00CCFF, p, 1);
            List<Draw> draws = frame();
            assertEquals(p == 4 ? List.of(TRIANGLES) : p == 3 ? List.of(TRIANGLES, DEBUG_LINES, DEBUG_LINES)
                : List.of(TRIANGLES, DEBUG_LINES), modes(draws), "pattern " + p);
            if (p == 0 || p == 2) {
                List<float[]> v = draws.get(1).mesh().vertices();
                for (int i = 0; i < v.size(); i += ring[p])
                    assertArrayEquals(v.get(i), v.get(i + ring[p] - 1), "pattern " + p + " ring at " + i);
            }
        }
        // colour 0 draws nothing for that shield; the other is still drawn
        shield(new BlockPos(40, 64, 0), 0, 1, 1);
        List<Draw> draws = frame();
        assertEquals(List.of(TRIANGLES), modes(draws));
        // off() confirms that the one draw left is the sphere at POS.
        assertEquals(0, off(draws.get(0), POS), 1e-3);
    }

    @Test
    void anImageSphereShowsTheSideThePlayerIsOnAndNoPattern() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        shield(POS, 0x00CCFF, 1, 5);
        // Pattern 4 keeps this second shield to a fill alone, with no lines.
        shield(new BlockPos(0, 64, 40), 0x00CCFF, 4, 1); // no image: its fill is drawn with culling off
        // The 1×1 texture is put straight into the store, with no server round trip.
        ShieldImageStore.updateTexture(ShieldImageStore.posKey(0, 64, 0), 1, 1, new byte[] {9, 9, 9, 9});
        // At z = -30 the camera is about 30 blocks from the centre, outside the sphere. At z = 2
        // the eyes are at (0.5, 64.62, 2), about 1.5 from the centre, inside.
        for (double z : new double[] {-30, 2}) {
            steve.connection.teleport(0.5, 63, z, 0, 0);
            List<Draw> draws = frame();
            // The two fills plus the image make three draws; the image at POS replaces its width-5
            // pattern lines.
            assertEquals(List.of(TRIANGLES, TRIANGLES, TRIANGLES), modes(draws));
            Draw image = draws.stream().filter(d -> d.shader() == GameRenderer.getPositionTexShader()).findFirst().orElseThrow();
            for (Draw d : draws) assertEquals(d == image, d.cull());
            // Index 6 is the alpha of the first vertex; exactly one fill has alpha 0, the one
            // under the image.
            assertEquals(1, draws.stream().filter(d -> d.mesh().vertices().get(0)[6] == 0f).count(), "the fill under an image is clear");
            // The winding is flipped inside the sphere, so the front faces point at the viewer
            // from either side.
            assertEquals(z < 0 ? 1 : -1, facing(image));
            // After the frame, the shader must be left as the position-colour one and culling
            // turned back on.
            assertSame(GameRenderer.getPositionColorShader(), RenderSystem.getShader());
            assertTrue(RenderSystem.isCullEnabled());
        }
    }
}
