// Stand-in for MTS's JSONAnimationDefinition: the variable an animation follows.
package minecrafttransportsimulator.jsondefs;

public class JSONAnimationDefinition {
    public String variable;
}
