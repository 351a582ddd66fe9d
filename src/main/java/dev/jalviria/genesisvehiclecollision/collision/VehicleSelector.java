/*
 * Resolves which physics vehicle a server player means. It first uses what the player is riding: a
 * seat's vehicle, or the vehicle itself. It then looks for a vehicle part whose rider is the
 * player, and last takes the nearest valid vehicle within a range. Each world scan walks every
 * loaded EntityVehicleF_Physics and skips invalid ones.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import net.minecraft.server.level.ServerPlayer;

public final class VehicleSelector {
    private VehicleSelector() {
    }

    /**
     * Checks run in this order: seat vehicle, ridden vehicle, rider scan, nearest vehicle. A seat
     * with a null vehicleOn falls through to the later checks. The result is null only when all
     * four find nothing.
     */
    public static EntityVehicleF_Physics findVehicle(ServerPlayer player, double range) {
        WrapperPlayer wrapperPlayer = WrapperPlayer.getWrapperFor(player);
        AEntityB_Existing riding = wrapperPlayer.getEntityRiding();
        if (riding instanceof PartSeat seat && seat.vehicleOn != null) {
            return seat.vehicleOn;
        }
        if (riding instanceof EntityVehicleF_Physics vehicle) {
            return vehicle;
        }

        WrapperWorld wrapperWorld = WrapperWorld.getWrapperFor(player.m_9236_());
        EntityVehicleF_Physics bySeat = findVehicleWithRider(wrapperWorld, wrapperPlayer);
        if (bySeat != null) {
            return bySeat;
        }
        return findNearbyVehicle(wrapperWorld, wrapperPlayer.getPosition(), range);
    }

    /**
     * Compares squared distances, so no square root is needed. The limit starts at range squared,
     * so a vehicle exactly at range still counts. Example: range 9 gives a limit of 81, and an
     * offset of (3, 4, 0) gives 25, which qualifies. Because the test is <=, the later vehicle in
     * iteration order wins ties. A range of zero or less returns null without scanning.
     */
    public static EntityVehicleF_Physics findNearbyVehicle(WrapperWorld wrapperWorld, Point3D position, double range) {
        if (range <= 0.0D) {
            return null;
        }
        EntityVehicleF_Physics closestVehicle = null;
        double closestDistance = range * range;
        for (EntityVehicleF_Physics vehicle : wrapperWorld.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid) {
                continue;
            }
            double deltaX = vehicle.position.x - position.x;
            double deltaY = vehicle.position.y - position.y;
            double deltaZ = vehicle.position.z - position.z;
            double distance = (deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ);
            if (distance <= closestDistance) {
                closestDistance = distance;
                closestVehicle = vehicle;
            }
        }
        return closestVehicle;
    }

    /**
     * Returns the first valid vehicle with any part whose rider equals the given wrapper. Calling
     * equals on the rider means a part with a null rider simply fails the match.
     */
    private static EntityVehicleF_Physics findVehicleWithRider(WrapperWorld wrapperWorld, IWrapperEntity rider) {
        for (EntityVehicleF_Physics vehicle : wrapperWorld.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid) {
                continue;
            }
            for (APart part : vehicle.allParts) {
                if (rider.equals(part.rider)) {
                    return vehicle;
                }
            }
        }
        return null;
    }
}
