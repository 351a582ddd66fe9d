// Stand-in for MTS's AEntityB_Existing: an entity that exists in the world, with position, motion and orientation.
package minecrafttransportsimulator.entities.components;

import java.util.UUID;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

public class AEntityB_Existing {
    public final UUID uniqueUUID = UUID.randomUUID();
    public boolean isValid = true;
    public int ticksExisted;
    public final Point3D position = new Point3D();
    public final Point3D prevPosition = new Point3D();
    public final Point3D motion = new Point3D();
    public final RotationMatrix orientation = new RotationMatrix();
    public IWrapperEntity rider;
}
