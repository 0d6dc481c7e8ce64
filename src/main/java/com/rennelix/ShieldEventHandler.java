/*
 * Server-side event listeners that make shield zones, looked up through a ShieldDataManager
 * fetched for each ServerLevel, block damage, explosions, projectiles, spawns and movement. Each
 * handler takes an entity, explosion or block position and, when SableBridge reports Sable loaded,
 * passes it through SableCompat.projectOutOfSubLevel. It then tests that position against the
 * shields, either with getShieldContaining or by comparing the squared distance to each shield's
 * world center against its radius. Matching events are cancelled or filtered, and each tick
 * blocked players and unpermitted mobs are pushed out or clamped at the boundary. The handlers
 * share no state beyond the manager each one fetches.
 */
package com.rennelix;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ShieldEventHandler {

    /**
     * HIGHEST priority lets this run before normal-priority listeners. Only a right-click on a
     * living entity while holding a ShieldPassPermitItem is handled; other items and non-living
     * targets return and the event continues unchanged.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Level plevel = event.getEntity().level();
        if (plevel.isClientSide()) return;

        if (event.getTarget() instanceof LivingEntity target) {
            if (!(event.getItemStack().getItem() instanceof ShieldPassPermitItem)) return;
            // Cancelling stops the normal entity interaction from also running, and the item's own
            // interactLivingEntity result becomes the cancellation result the game reports for the
            // click.
            event.setCanceled(true);
            InteractionResult result = event.getItemStack().getItem()
                    .interactLivingEntity(event.getItemStack(), event.getEntity(), target, event.getHand());
            event.setCancellationResult(result);
            return;
        }
    }

    /**
     * Players are rejected first, so this handler never protects them. Any other living entity
     * standing inside a shield takes no incoming damage at all, whatever the source.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player) return;

        LivingEntity entity = event.getEntity();
        Level level = entity.level();
        if (level.isClientSide()) return;

        if (level instanceof ServerLevel serverLevel) {
            ShieldDataManager mgr = ShieldDataManager.get(serverLevel);
            double ex = entity.getX();
            double ey = entity.getY();
            double ez = entity.getZ();

            // Sub-level coordinates are converted before the lookup; every handler below repeats
            // this step for each position it tests.
            if (SableBridge.isSableLoaded()) {
                Vec3 projected = SableCompat.projectOutOfSubLevel(level, new Vec3(ex, ey, ez));
                ex = projected.x;
                ey = projected.y;
                ez = projected.z;
            }

            if (mgr.getShieldContaining(ex, ey, ez) != null) {
                event.setCanceled(true);
            }
            return;
        }
    }

    /**
     * Cancelling at Start stops the whole explosion when its center lies in a shield, so it also
     * harms nothing outside that shield. Explosions centred elsewhere go on to Detonate below.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onExplosionStart(ExplosionEvent.Start event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;

        if (level instanceof ServerLevel serverLevel) {
            ShieldDataManager mgr = ShieldDataManager.get(serverLevel);
            Vec3 pos = event.getExplosion().center();

            if (SableBridge.isSableLoaded()) {
                pos = SableCompat.projectOutOfSubLevel(level, pos);
            }

            if (mgr.getShieldContaining(pos.x, pos.y, pos.z) != null) {
                event.setCanceled(true);
            }
            return;
        }
    }

    /**
     * For explosions that do go off, entities and blocks inside any shield are removed from the
     * affected lists, so only unshielded targets are hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;

        if (level instanceof ServerLevel serverLevel) {
            ShieldDataManager mgr = ShieldDataManager.get(serverLevel);

            event.getAffectedEntities().removeIf(entity -> {
                double ex = entity.getX();
                double ey = entity.getY();
                double ez = entity.getZ();

                if (SableBridge.isSableLoaded()) {
                    Vec3 projected = SableCompat.projectOutOfSubLevel(level, new Vec3(ex, ey, ez));
                    ex = projected.x;
                    ey = projected.y;
                    ez = projected.z;
                }

                return mgr.getShieldContaining(ex, ey, ez) != null;
            });

            event.getAffectedBlocks().removeIf(blockPos -> {
                // Blocks are tested at their center. For example, BlockPos (10, 64, -3) is checked
                // at (10.5, 64.5, -2.5), so a block counts as shielded when its middle lies
                // inside.
                double bx = blockPos.getX() + 0.5;
                double by = blockPos.getY() + 0.5;
                double bz = blockPos.getZ() + 0.5;

                // Unlike entities, a block position is projected only when isInPlotGrid reports it
                // inside the plot grid; other blocks are tested at their raw center.
                if (SableBridge.isSableLoaded() && SableCompat.isInPlotGrid(level, blockPos)) {
                    Vec3 projected = SableCompat.projectOutOfSubLevel(level, new Vec3(bx, by, bz));
                    bx = projected.x;
                    by = projected.y;
                    bz = projected.z;
                }

                return mgr.getShieldContaining(bx, by, bz) != null;
            });
            return;
        }
    }

    /**
     * Stops non-player projectiles that land in or just outside a shield. A projectile with no
     * owner, or a non-player owner, is tested.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        Level level = projectile.level();
        if (level.isClientSide()) return;

        // Projectiles fired by players are never stopped by shields
        if (projectile.getOwner() instanceof Player) return;

        if (level instanceof ServerLevel serverLevel) {
            ShieldDataManager mgr = ShieldDataManager.get(serverLevel);

            double x = projectile.getX();
            double y = projectile.getY();
            double z = projectile.getZ();

            if (SableBridge.isSableLoaded()) {
                Vec3 projected = SableCompat.projectOutOfSubLevel(level, new Vec3(x, y, z));
                x = projected.x;
                y = projected.y;
                z = projected.z;
            }

            // The first shield whose range holds the projectile ends the loop. The 4.0 is added to
            // the squared radius, not to the radius. For radius 10 the limit is 104, so impacts up
            // to about 10.2 blocks from the center are stopped; for radius 0 the limit is 4, which
            // is 2 blocks.
            for (Map.Entry<BlockPos, ShieldDataManager.ShieldInfo> entry : mgr.getAllShields().entrySet()) {
                BlockPos center = entry.getKey();
                int radius = entry.getValue().radius();
                Vec3 wc = mgr.getWorldCenter(center);
                double dx = x - wc.x, dy = y - wc.y, dz = z - wc.z;
                double distSq = dx * dx + dy * dy + dz * dz;
                double rSq = (double) radius * radius;
                if (distSq <= rSq + 4.0) {
                    // Discarding removes the projectile, and cancelling keeps its impact from
                    // being applied this tick.
                    projectile.discard();
                    event.setCanceled(true);
                    return;
                }
            }
            return;
        }
    }

    /**
     * A spawn inside a shield is cancelled unless that shield allows friendly passthrough and the
     * mob is not a Monster. Only the shield returned by getShieldContaining is consulted, so a
     * second overlapping shield's flag is not considered.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMobSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        Level level = mob.level();
        if (level.isClientSide()) return;

        if (level instanceof ServerLevel serverLevel) {
            ShieldDataManager mgr = ShieldDataManager.get(serverLevel);

            double mx = mob.getX();
            double my = mob.getY();
            double mz = mob.getZ();

            if (SableBridge.isSableLoaded()) {
                Vec3 projected = SableCompat.projectOutOfSubLevel(level, new Vec3(mx, my, mz));
                mx = projected.x;
                my = projected.y;
                mz = projected.z;
            }

            ShieldDataManager.ShieldInfo info = mgr.getShieldContaining(mx, my, mz);
            if (info != null) {
                if (info.friendlyPassthrough() && isFriendlyMob(mob)) {
                    return;
                }
                event.setSpawnCancelled(true);
            }
            return;
        }
    }

    /**
     * Runs for every entity each tick. Players take the first branch and return; all other
     * entities take the general branch below.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();

        if (entity instanceof Player player) {
            if (player.level().isClientSide()) return;
            if (player.level() instanceof ServerLevel sl) {
                ShieldDataManager mgr = ShieldDataManager.get(sl);

                double px = player.getX();
                double py = player.getY();
                double pz = player.getZ();

                if (SableBridge.isSableLoaded()) {
                    Vec3 projected = SableCompat.projectOutOfSubLevel(sl, new Vec3(px, py, pz));
                    px = projected.x;
                    py = projected.y;
                    pz = projected.z;
                }

                // Every shield is checked, so a player blocked by several shields can be moved
                // more than once in one tick.
                for (Map.Entry<BlockPos, ShieldDataManager.ShieldInfo> entry : mgr.getAllShields().entrySet()) {
                    BlockPos center = entry.getKey();
                    ShieldDataManager.ShieldInfo info = entry.getValue();
                    boolean blocked = info.isPlayerBlocked(player.getUUID());
                    if (!blocked) {
                        // The generator block entity is asked only when the shield info does not
                        // already block the player. If no ShieldGeneratorBlockEntity sits at the
                        // center, only the info's answer counts.
                        if (sl.getBlockEntity(center) instanceof ShieldGeneratorBlockEntity be) {
                            blocked = be.isPlayerBlocked(player.getUUID());
                        }
                    }
                    if (blocked) {
                        Vec3 wc = mgr.getWorldCenter(center);
                        double dx = px - wc.x, dy = py - wc.y, dz = pz - wc.z;
                        double distSq = dx * dx + dy * dy + dz * dz;
                        double rSq = (double) info.radius() * info.radius();
                        // A blocked player inside the radius is thrown to radius + 1. Within 2
                        // blocks outside it, the next position is predicted instead.
                        if (distSq <= rSq) {
                            pushOutside(player, wc.x, wc.y, wc.z, info.radius());
                        } else if (distSq <= (info.radius() + 2.0) * (info.radius() + 2.0)) {
                            // Predict next-tick position from velocity so a fast-moving player
                            // cannot cross the shield boundary in a single tick.
                            Vec3 vel = player.getDeltaMovement();
                            // The prediction starts from the raw position plus velocity and is
                            // then projected, so it is compared in the same frame as px, py and
                            // pz.
                            double nextX = player.getX() + vel.x;
                            double nextY = player.getY() + vel.y;
                            double nextZ = player.getZ() + vel.z;
                            if (SableBridge.isSableLoaded()) {
                                Vec3 nextProjected = SableCompat.projectOutOfSubLevel(sl, new Vec3(nextX, nextY, nextZ));
                                nextX = nextProjected.x;
                                nextY = nextProjected.y;
                                nextZ = nextProjected.z;
                            }
                            double nextDistSq = (nextX - wc.x) * (nextX - wc.x)
                                    + (nextY - wc.y) * (nextY - wc.y)
                                    + (nextZ - wc.z) * (nextZ - wc.z);
                            // Only a move that would end inside the radius is clamped. A player
                            // already heading away is left alone.
                            if (nextDistSq <= rSq) {
                                // Trajectory would cross boundary: clamp to just outside
                                double dist = Math.sqrt(distSq);
                                if (dist > 0.01) {
                                    // This places the player 0.3 past the radius along the current
                                    // direction. With radius 8 and a player 9.5 from the center,
                                    // the scale is 8.3 / 9.5 ≈ 0.874, leaving them 8.3 from the
                                    // center.
                                    double scale = (info.radius() + 0.3) / dist;
                                    player.setPos(
                                            wc.x + dx * scale,
                                            wc.y + dy * scale,
                                            wc.z + dz * scale
                                    );
                                    // Horizontal speed is zeroed and vertical speed is cut to 10%,
                                    // so the player does not keep pushing into the boundary.
                                    player.setDeltaMovement(0, vel.y * 0.1, 0);
                                }
                            }
                        }
                    }
                }
            }
            // Returning here keeps players out of the general loop, so the mob and non-mob rules
            // below never apply to them.
            return;
        }

        if (entity instanceof Player) return;
        Level level = entity.level();
        if (level.isClientSide()) return;

        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();

        if (SableBridge.isSableLoaded()) {
            Vec3 projected = SableCompat.projectOutOfSubLevel(level, new Vec3(x, y, z));
            x = projected.x;
            y = projected.y;
            z = projected.z;
        }

        if (level instanceof ServerLevel serverLevel) {
            ShieldDataManager mgr = ShieldDataManager.get(serverLevel);

            // First pass for friendly mobs. If no generator explicitly blocks the mob and it is
            // within radius + 2 of any passthrough shield, the whole handler returns. That skips
            // every shield for this tick, not just the one that matched.
            if (entity instanceof Mob && isFriendlyMob(entity)) {
                boolean explicitlyBlocked = false;
                for (Map.Entry<BlockPos, ShieldDataManager.ShieldInfo> entry : mgr.getAllShields().entrySet()) {
                    BlockPos center = entry.getKey();
                    // A block at any generator, even one far away, disables the early return
                    // above.
                    if (isMobExplicitlyBlocked(level, center, entity.getUUID())) {
                        explicitlyBlocked = true;
                        break;
                    }
                }
                if (!explicitlyBlocked) {
                    for (Map.Entry<BlockPos, ShieldDataManager.ShieldInfo> entry : mgr.getAllShields().entrySet()) {
                        BlockPos center = entry.getKey();
                        int radius = entry.getValue().radius();
                        double marginSq = (radius + 2.0) * (radius + 2.0);
                        Vec3 wc = mgr.getWorldCenter(center);
                        double dx = x - wc.x, dy = y - wc.y, dz = z - wc.z;
                        double distSq = dx * dx + dy * dy + dz * dz;
                        if (distSq <= marginSq && entry.getValue().friendlyPassthrough()) {
                            return;
                        }
                    }
                }
            }

            // Entities beyond radius + 2 from a shield are ignored. For radius 5, marginSq is 49,
            // so anything more than 7 blocks out is skipped.
            for (Map.Entry<BlockPos, ShieldDataManager.ShieldInfo> entry : mgr.getAllShields().entrySet()) {
                BlockPos center = entry.getKey();
                int radius = entry.getValue().radius();
                Vec3 wc = mgr.getWorldCenter(center);
                double cx = wc.x;
                double cy = wc.y;
                double cz = wc.z;
                double dx = x - cx, dy = y - cy, dz = z - cz;
                double distSq = dx * dx + dy * dy + dz * dz;
                double rSq = (double) radius * radius;
                double marginSq = (radius + 2.0) * (radius + 2.0);

                if (distSq > marginSq) continue;
                // A friendly mob passes a passthrough shield unless that particular generator
                // blocks it.
                if (entry.getValue().friendlyPassthrough() && entity instanceof Mob && isFriendlyMob(entity)) {
                    if (!isMobExplicitlyBlocked(level, center, entity.getUUID())) continue;
                }

                boolean isInside = distSq <= rSq;
                Vec3 vel = entity.getDeltaMovement();

                if (isInside) {
                    // A mob inside is thrown to radius + 1 unless the generator's isMobAllowed
                    // lets it stay. A missing generator block entity counts as not allowed.
                    if (entity instanceof Mob) {
                        boolean permitted = false;
                        if (level.getBlockEntity(center) instanceof ShieldGeneratorBlockEntity be) {
                            permitted = be.isMobAllowed(entity.getUUID());
                        }
                        if (!permitted) {
                            pushOutside(entity, cx, cy, cz, radius);
                        }
                    } else {
                        // Non-mob entities inside: keep them from leaving the shield
                        double nextX = entity.getX() + vel.x;
                        double nextY = entity.getY() + vel.y;
                        double nextZ = entity.getZ() + vel.z;
                        if (SableBridge.isSableLoaded()) {
                            Vec3 nextProjected = SableCompat.projectOutOfSubLevel(level, new Vec3(nextX, nextY, nextZ));
                            nextX = nextProjected.x;
                            nextY = nextProjected.y;
                            nextZ = nextProjected.z;
                        }
                        double nextDistSq = (nextX - cx) * (nextX - cx)
                                + (nextY - cy) * (nextY - cy)
                                + (nextZ - cz) * (nextZ - cz);
                        // Non-mob entities are held inside at radius - 0.3 when their next step
                        // would leave. With radius 6 and distance 5.9, the scale is 5.7 / 5.9,
                        // placing the entity 5.7 from the center.
                        if (nextDistSq > rSq) {
                            double dist = Math.sqrt(distSq);
                            // Guards the division by dist; an entity that is practically at the
                            // center is left where it is.
                            if (dist > 0.01) {
                                double scale = (radius - 0.3) / dist;
                                entity.setPos(cx + dx * scale, cy + dy * scale, cz + dz * scale);
                                entity.setDeltaMovement(0, vel.y * 0.1, 0);
                            }
                        }
                    }
                } else {
                    // Outside: check if next position would cross the boundary
                    boolean permitted = false;
                    // Only mobs can be permitted here, so every non-mob entity in the outer band
                    // is always subject to the crossing check.
                    if (entity instanceof Mob && level.getBlockEntity(center) instanceof ShieldGeneratorBlockEntity be) {
                        permitted = be.isMobAllowed(entity.getUUID());
                    }
                    if (!permitted) {
                        double nextX = entity.getX() + vel.x;
                        double nextY = entity.getY() + vel.y;
                        double nextZ = entity.getZ() + vel.z;
                        if (SableBridge.isSableLoaded()) {
                            Vec3 nextProjected = SableCompat.projectOutOfSubLevel(level, new Vec3(nextX, nextY, nextZ));
                            nextX = nextProjected.x;
                            nextY = nextProjected.y;
                            nextZ = nextProjected.z;
                        }
                        double nextDistSq = (nextX - cx) * (nextX - cx)
                                + (nextY - cy) * (nextY - cy)
                                + (nextZ - cz) * (nextZ - cz);
                        // An entity whose next step would land inside is stopped at radius + 0.3
                        // along its current direction, with horizontal speed zeroed and vertical
                        // speed cut to 10%.
                        if (nextDistSq <= rSq) {
                            // Trajectory would cross shield boundary into the zone
                            double dist = Math.sqrt(distSq);
                            if (dist > 0.01) {
                                double scale = (radius + 0.3) / dist;
                                entity.setPos(cx + dx * scale, cy + dy * scale, cz + dz * scale);
                                entity.setDeltaMovement(0, vel.y * 0.1, 0);
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Any Mob that is not a Monster counts as friendly; non-mob entities never do.
     */
    private static boolean isFriendlyMob(Entity entity) {
        if (entity instanceof Monster) return false;
        if (entity instanceof Mob) return true;
        return false;
    }

    /**
     * Returns false when no ShieldGeneratorBlockEntity is at shieldPos, so a missing generator
     * never blocks a mob.
     */
    private static boolean isMobExplicitlyBlocked(Level level, BlockPos shieldPos, UUID mobId) {
        if (level.getBlockEntity(shieldPos) instanceof ShieldGeneratorBlockEntity be) {
            return be.isMobBlocked(mobId);
        }
        return false;
    }

    /**
     * Moves the entity to radius + 1 along the ray from the center and zeroes all of its velocity.
     * For example, with radius 4, center (0, 64, 0) and an entity at (1, 64, 0), the scale is 5
     * and the entity ends at (5, 64, 0).
     */
    private static void pushOutside(Entity entity, double cx, double cy, double cz, int radius) {
        double dx = entity.getX() - cx;
        double dy = entity.getY() - cy;
        double dz = entity.getZ() - cz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        double targetX, targetY, targetZ;
        // An entity within 0.01 of the center has no usable direction, so it is sent to the +Z
        // side instead.
        if (dist < 0.01) {
            targetX = cx;
            targetY = cy;
            targetZ = cz + radius + 1.0;
        } else {
            double scale = (radius + 1.0) / dist;
            targetX = cx + dx * scale;
            targetY = cy + dy * scale;
            targetZ = cz + dz * scale;
        }

        entity.setPos(targetX, targetY, targetZ);
        entity.setDeltaMovement(0, 0, 0);
    }
}
