// Stand-in for MTS's JSONAction: what a box does when clicked; its contents are not read here.
package minecrafttransportsimulator.jsondefs;

public class JSONAction {
}
