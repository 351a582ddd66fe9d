// Stand-in for MTS's InterfaceManager: the packet interface; no clients are connected here, so nothing is sent.
package minecrafttransportsimulator.mcinterface;

import minecrafttransportsimulator.packets.instances.PacketVehicleServerMovement;

public class InterfaceManager {
    public static final PacketInterface packetInterface = new PacketInterface();

    public static class PacketInterface {
        public void sendToAllClients(PacketVehicleServerMovement packet) {
        }
    }
}
