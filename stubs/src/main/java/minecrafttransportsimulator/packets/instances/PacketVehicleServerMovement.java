// Stand-in for MTS's PacketVehicleServerMovement: a server-side move of a vehicle for the clients; there are none here.
package minecrafttransportsimulator.packets.instances;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

public class PacketVehicleServerMovement {
    public PacketVehicleServerMovement(EntityVehicleF_Physics vehicle, Point3D motion, Point3D rotation, double pathing) {
    }
}
