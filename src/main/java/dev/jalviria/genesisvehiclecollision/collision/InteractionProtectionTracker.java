/*
 * Marks a vehicle as protected for a short, configurable number of server ticks after a
 * server-side player right-clicks an entity, block or item near it. Each of the three interaction
 * handlers funnels into protectNearby, which writes a countdown into a shared static map. The
 * end-of-tick handler counts every entry down and drops it at zero, and isProtected exposes the
 * map to the rest of the package.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import dev.jalviria.genesisvehiclecollision.config.AddonConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Keeps native interaction point boxes from becoming implicit collision shells. */
public final class InteractionProtectionTracker {
    /**
     * Remaining protection ticks keyed by vehicle uniqueUUID; being static, every tracker instance
     * and isProtected see the same entries.
     */
    private static final Map<UUID, Integer> PROTECTED_TICKS = new HashMap<>();

    @SubscribeEvent
    public void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        protectNearby(event.getEntity());
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        protectNearby(event.getEntity());
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        protectNearby(event.getEntity());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Counts down once per server tick, at the END phase only. A value of 3 becomes 2, then 1,
        // and is removed at the end of the third tick.
        if (event.phase != TickEvent.Phase.END || PROTECTED_TICKS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Integer>> iterator = PROTECTED_TICKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    /** True while a player interaction is protecting this vehicle's native boxes. */
    static boolean isProtected(EntityVehicleF_Physics vehicle) {
        return PROTECTED_TICKS.containsKey(vehicle.uniqueUUID);
    }

    private static void protectNearby(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.m_9236_() instanceof ServerLevel)
                || !AddonConfig.INTERACTION_PRESERVE_NATIVE_BOXES.get()) {
            return;
        }
        int duration = AddonConfig.INTERACTION_PROTECTION_WINDOW_TICKS.get();
        // A non-positive window turns protection off even when the preserve flag is enabled.
        if (duration <= 0) {
            return;
        }
        WrapperWorld world = WrapperWorld.getWrapperFor(serverPlayer.m_9236_());
        Point3D center = new Point3D(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        // Only the single vehicle the selector returns within a radius of 8 around the player's
        // coordinates gets protected.
        EntityVehicleF_Physics vehicle = VehicleSelector.findNearbyVehicle(world, center, 8.0D);
        if (vehicle != null) {
            // put overwrites any running countdown, so repeated interactions restart the full
            // window instead of adding to it.
            PROTECTED_TICKS.put(vehicle.uniqueUUID, duration);
        }
    }

}
