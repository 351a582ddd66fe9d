// Stand-in for MTS's WrapperPlayer: one per player, with what the player rides.
package mcinterface1201;

import java.util.Map;
import java.util.WeakHashMap;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import net.minecraft.world.entity.player.Player;

public class WrapperPlayer implements IWrapperEntity {
    private static final Map<Player, WrapperPlayer> WRAPPERS = new WeakHashMap<>();
    private final Player player;
    private AEntityB_Existing riding;

    private WrapperPlayer(Player player) {
        this.player = player;
    }

    public static WrapperPlayer getWrapperFor(Player player) {
        return WRAPPERS.computeIfAbsent(player, WrapperPlayer::new);
    }

    @Override
    public AEntityB_Existing getEntityRiding() {
        return riding;
    }

    /** Seats the player in the entity, which then has the player as its rider. */
    @Override
    public void setRiding(AEntityB_Existing entity) {
        riding = entity;
        if (entity != null) {
            entity.rider = this;
        }
    }

    @Override
    public Point3D getPosition() {
        return new Point3D(player.m_20185_(), player.m_20186_(), player.m_20189_());
    }
}
