// Stand-in for MTS's WrapperWorld: one per level, holding the MTS entities added to it.
package mcinterface1201;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

import net.minecraft.world.level.Level;

public class WrapperWorld {
    private static final Map<Level, WrapperWorld> WRAPPERS = new WeakHashMap<>();
    private final List<AEntityB_Existing> entities = new ArrayList<>();

    public static WrapperWorld getWrapperFor(Level level) {
        return WRAPPERS.computeIfAbsent(level, ignored -> new WrapperWorld());
    }

    /** For the host: an entity joins the world. */
    public void addEntity(AEntityB_Existing entity) {
        entities.add(entity);
    }

    /** The added entities of exactly this class. */
    public <T extends AEntityB_Existing> List<T> getEntitiesOfType(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (AEntityB_Existing entity : entities) {
            if (entity.getClass() == type) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
