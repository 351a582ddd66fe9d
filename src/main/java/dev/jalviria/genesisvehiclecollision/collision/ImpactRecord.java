/*
 * Immutable record of one contact between two vehicles, holding each side's zone, the speed,
 * point, normal and game time.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import java.util.Locale;

import minecrafttransportsimulator.baseclasses.Point3D;

public record ImpactRecord(String firstVehicle, String secondVehicle, CollisionZoneType firstZone,
        CollisionZoneType secondZone, double speed, Point3D point, Point3D normal, long gameTime) {
    /**
     * Locale.ROOT fixes the decimal point, so a speed of 3.14159 prints as speed=3.14.
     */
    public String summary() {
        return firstVehicle + ' ' + firstZone + " -> " + secondVehicle + ' ' + secondZone
                + " speed=" + String.format(Locale.ROOT, "%.2f", speed);
    }
}
