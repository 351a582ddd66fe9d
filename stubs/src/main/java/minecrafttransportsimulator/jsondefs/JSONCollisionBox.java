// Stand-in for MTS's JSONCollisionBox: a pack's definition of one box.
package minecrafttransportsimulator.jsondefs;

public class JSONCollisionBox {
    public String variableName;
    public JSONAction action;
}
