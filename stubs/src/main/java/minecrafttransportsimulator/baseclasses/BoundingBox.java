// Stand-in for MTS's BoundingBox: an axis-aligned box on a vehicle, with its half sizes and where it comes from.
package minecrafttransportsimulator.baseclasses;

import java.util.EnumSet;
import java.util.Set;

import minecrafttransportsimulator.jsondefs.JSONCollisionBox;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;

public class BoundingBox {
    public final Point3D localCenter;
    public final Point3D globalCenter;
    public double widthRadius;
    public double heightRadius;
    public double depthRadius;
    public JSONCollisionBox definition;
    public JSONCollisionGroup groupDef;
    public final Set<JSONCollisionGroup.CollisionType> collisionTypes = EnumSet.noneOf(JSONCollisionGroup.CollisionType.class);

    public BoundingBox(Point3D localCenter, double widthRadius, double heightRadius, double depthRadius) {
        this.localCenter = localCenter;
        this.globalCenter = localCenter.copy();
        this.widthRadius = widthRadius;
        this.heightRadius = heightRadius;
        this.depthRadius = depthRadius;
    }
}
