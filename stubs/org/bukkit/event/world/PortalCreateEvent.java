// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Bukkit's PortalCreateEvent is cancellable, but this stub cannot be cancelled.
 */
public class PortalCreateEvent extends WorldEvent {

    public enum CreateReason { FIRE, OBC_DESTINATION }

    private final List<Block> blocks;
    private final CreateReason reason;

    public PortalCreateEvent(List<Block> blocks, World world, CreateReason reason) {
        super(world);
        this.blocks = blocks;
        this.reason = reason;
    }

    public List<Block> getBlocks() { return blocks; }
    public CreateReason getReason() { return reason; }
}
