// Stand-in for MTS's EntityVehicleF_Physics: a vehicle with its boxes, parts and mass; update() is one MTS tick of movement.
package minecrafttransportsimulator.entities.instances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.jsondefs.JSONVehicle;

public class EntityVehicleF_Physics extends AEntityB_Existing {
    public final JSONVehicle definition;
    public final Set<BoundingBox> collisionBoxes = new LinkedHashSet<>();
    public final Set<BoundingBox> allCollisionBoxes = new LinkedHashSet<>();
    public final Map<BoundingBox, APart> partSlotBoxes = new HashMap<>();
    public final List<APart> allParts = new ArrayList<>();
    public final Point3D headingVector = new Point3D(0.0D, 0.0D, 1.0D);
    public final BoundingBox encompassingBox = new BoundingBox(new Point3D(), 0.0D, 0.0D, 0.0D);
    public double currentMass;
    public double damage;
    public final Point3D serverDeltaM = new Point3D();
    public final Point3D serverDeltaR = new Point3D();
    public double serverDeltaP;

    public EntityVehicleF_Physics(JSONVehicle definition) {
        this.definition = definition;
    }

    public double getMass() {
        return currentMass;
    }

    /**
     * Only sums the amount; the attack in MTS also uses the hit box and the source, and it can
     * destroy the vehicle.
     */
    public void attack(Damage damage) {
        this.damage += damage.amount;
    }

    public void addToServerDeltas(Point3D motion, Point3D rotation, double pathing) {
        serverDeltaM.add(motion);
        serverDeltaR.add(rotation);
        serverDeltaP += pathing;
    }

    /**
     * Only adds motion to position and rebuilds the boxes; the update in MTS also applies forces
     * and gravity and collides with blocks.
     */
    public void update() {
        prevPosition.set(position);
        position.add(motion);
        ticksExisted++;
        updateBoxes();
    }

    /** Places every box at its local center, turned with the vehicle, and the encompassing box around the collision boxes. */
    public void updateBoxes() {
        Point3D min = null;
        Point3D max = null;
        for (BoundingBox box : allCollisionBoxes) {
            box.globalCenter.set(box.localCenter).rotate(orientation).add(position);
            if (collisionBoxes.contains(box)) {
                Point3D low = box.globalCenter.copy().add(-box.widthRadius, -box.heightRadius, -box.depthRadius);
                Point3D high = box.globalCenter.copy().add(box.widthRadius, box.heightRadius, box.depthRadius);
                min = min == null ? low : new Point3D(Math.min(min.x, low.x), Math.min(min.y, low.y), Math.min(min.z, low.z));
                max = max == null ? high : new Point3D(Math.max(max.x, high.x), Math.max(max.y, high.y), Math.max(max.z, high.z));
            }
        }
        headingVector.set(new Point3D(0.0D, 0.0D, 1.0D).rotate(orientation));
        if (min != null) {
            encompassingBox.globalCenter.set(min).add(max).scale(0.5D);
            encompassingBox.widthRadius = (max.x - min.x) / 2.0D;
            encompassingBox.heightRadius = (max.y - min.y) / 2.0D;
            encompassingBox.depthRadius = (max.z - min.z) / 2.0D;
        }
    }
}
