/*
 * Bundles the collision boxes built for one vehicle with its pack identifiers, diagnostic box
 * counts and an optional outer box. bounds merges the outer box and the world-aligned bounds of
 * every box into one AABB. center takes the middle of that result, falling back to the vehicle
 * position when there is nothing to merge.
 */
package dev.jalviria.genesisvehiclecollision.collision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.world.phys.AABB;

/** Collision volumes and bounds for one loaded MTS vehicle. */
public final class PhysicalCollisionProfile {
    private final EntityVehicleF_Physics vehicle;
    private final String packId;
    private final String systemName;
    private final String subName;
    private final List<PhysicalCollisionBox> boxes;
    /**
     * These counts are only stored and returned here; nothing in this class compares them with the
     * boxes list.
     */
    private final int nativeBoxCount;
    private final int ignoredBoxCount;
    private final int interactionBoxCount;
    private final int partSlotBoxCount;
    private final int actionBoxCount;
    private final int doorBoxCount;
    private final AABB virtualOuterBox;

    public PhysicalCollisionProfile(EntityVehicleF_Physics vehicle, String packId, String systemName, String subName,
            List<PhysicalCollisionBox> boxes, int nativeBoxCount, int ignoredBoxCount, int interactionBoxCount,
            int partSlotBoxCount, int actionBoxCount, int doorBoxCount, AABB virtualOuterBox) {
        this.vehicle = vehicle;
        this.packId = packId;
        this.systemName = systemName;
        this.subName = subName;
        // Copying before wrapping keeps later changes to the caller's list out of this profile.
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
        this.nativeBoxCount = nativeBoxCount;
        this.ignoredBoxCount = ignoredBoxCount;
        this.interactionBoxCount = interactionBoxCount;
        this.partSlotBoxCount = partSlotBoxCount;
        this.actionBoxCount = actionBoxCount;
        this.doorBoxCount = doorBoxCount;
        this.virtualOuterBox = virtualOuterBox;
    }

    public EntityVehicleF_Physics vehicle() { return vehicle; }
    public String packId() { return packId; }
    public String systemName() { return systemName; }
    public String subName() { return subName; }
    /**
     * Appends the sub name only when it is non-blank: pack, car and red give pack:car:red, while a
     * null sub name gives pack:car.
     */
    public String modelKey() { return packId + ':' + systemName + (subName == null || subName.isBlank() ? "" : ':' + subName); }
    public List<PhysicalCollisionBox> boxes() { return boxes; }
    public int nativeBoxCount() { return nativeBoxCount; }
    public int ignoredBoxCount() { return ignoredBoxCount; }
    public int interactionBoxCount() { return interactionBoxCount; }
    public int partSlotBoxCount() { return partSlotBoxCount; }
    public int actionBoxCount() { return actionBoxCount; }
    public int doorBoxCount() { return doorBoxCount; }
    public AABB virtualOuterBox() { return virtualOuterBox; }

    public AABB bounds(double inflate) {
        // Starts from the inflated outer box when present, then unions in each box's bounds. It
        // returns null only when there is no outer box and no boxes.
        AABB bounds = virtualOuterBox == null ? null : virtualOuterBox.m_82400_(inflate);
        for (PhysicalCollisionBox box : boxes) {
            AABB boxBounds = box.toAabb(inflate);
            bounds = bounds == null ? boxBounds : bounds.m_82367_(boxBounds);
        }
        return bounds;
    }

    public Point3D center() {
        AABB bounds = bounds(0.0D);
        if (bounds == null) {
            // A copy is returned, so changing the result leaves vehicle.position untouched.
            return vehicle.position.copy();
        }
        return new Point3D(bounds.m_82399_().f_82479_, bounds.m_82399_().f_82480_, bounds.m_82399_().f_82481_);
    }

    public boolean hasUsableBoxes() {
        // Ignores the outer box, so a profile with only an outer box still reports no usable
        // boxes.
        return !boxes.isEmpty();
    }
}
