// Stand-in for MTS's APart: a part on a vehicle.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

public class APart extends AEntityB_Existing {
    public EntityVehicleF_Physics vehicleOn;
}
