// Stand-in for MTS's IWrapperEntity: a game entity as MTS sees it.
package minecrafttransportsimulator.mcinterface;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;

public interface IWrapperEntity {
    AEntityB_Existing getEntityRiding();

    void setRiding(AEntityB_Existing entity);

    Point3D getPosition();
}
