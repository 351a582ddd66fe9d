/*
 * Boots the collision addon when Forge constructs the mod. It registers the common config spec,
 * then subscribes the interaction tracker, the collision handler and the command class to the
 * global Forge event bus, so everything else runs from events.
 */
package dev.jalviria.genesisvehiclecollision;

import dev.jalviria.genesisvehiclecollision.collision.InteractionProtectionTracker;
import dev.jalviria.genesisvehiclecollision.collision.VehicleCollisionHandler;
import dev.jalviria.genesisvehiclecollision.command.CollisionCommand;
import dev.jalviria.genesisvehiclecollision.config.AddonConfig;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/** Forge entry point for the collision addon. */
@Mod(GenesisVehicleCollisionMod.MOD_ID)
public final class GenesisVehicleCollisionMod {
    public static final String MOD_ID = "genesisvehiclecollision";

    public GenesisVehicleCollisionMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AddonConfig.SPEC);
        // The tracker keeps its protection map in a static field, so this instance only supplies
        // the event handlers.
        MinecraftForge.EVENT_BUS.register(new InteractionProtectionTracker());
        MinecraftForge.EVENT_BUS.register(new VehicleCollisionHandler());
        MinecraftForge.EVENT_BUS.register(new CollisionCommand());
    }
}
