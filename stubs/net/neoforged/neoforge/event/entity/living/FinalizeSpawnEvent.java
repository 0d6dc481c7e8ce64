// Stand-in for NeoForge's FinalizeSpawnEvent: a mob about to spawn; a listener may cancel the spawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;

public class FinalizeSpawnEvent extends Event {
    private final Mob mob;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob) { this.mob = mob; }

    public Mob getEntity() { return mob; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
}
