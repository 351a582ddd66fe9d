// Stand-in for MTS's PartSeat: a seat part that a player rides.
package minecrafttransportsimulator.entities.instances;

public class PartSeat extends APart {
}
