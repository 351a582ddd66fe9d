// Stand-in for MTS's JSONCollisionGroup: a pack's group of boxes and what they collide with.
package minecrafttransportsimulator.jsondefs;

import java.util.List;

public class JSONCollisionGroup {
    public String applyAfter;
    public List<JSONAnimationDefinition> animations;

    public enum CollisionType {
        BLOCK,
        ENTITY,
        VEHICLE
    }
}
