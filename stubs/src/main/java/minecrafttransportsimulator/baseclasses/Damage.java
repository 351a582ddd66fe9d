// Stand-in for MTS's Damage: an amount of damage dealt to a box of an entity.
package minecrafttransportsimulator.baseclasses;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

public class Damage {
    public final double amount;

    public Damage(double amount, BoundingBox box, AEntityB_Existing damgeSource, IWrapperEntity entityResponsible, Object language) {
        this.amount = amount;
    }
}
