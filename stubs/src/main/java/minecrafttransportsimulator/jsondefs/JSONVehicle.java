// Stand-in for MTS's JSONVehicle: a pack's vehicle definition.
package minecrafttransportsimulator.jsondefs;

public class JSONVehicle {
    public String packID;
    public String systemName;
    public final Motorized motorized = new Motorized();

    public static class Motorized {
        public boolean isAircraft;
    }
}
