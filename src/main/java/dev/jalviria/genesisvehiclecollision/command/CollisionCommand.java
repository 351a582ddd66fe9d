/*
 * Registers an operator-gated ivcollision command tree when Forge fires its command registration
 * event. The debug and reload subcommands change the runtime debug flag in AddonConfig. The
 * inspect, boxes and profile subcommands build a fresh PhysicalCollisionProfile and print it
 * through sendProfile. lastimpact reads the record kept by VehicleCollisionHandler. Each handler
 * returns 1 when it reports something and 0 when it sends an error or finds nothing.
 */
package dev.jalviria.genesisvehiclecollision.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.jalviria.genesisvehiclecollision.collision.ImpactRecord;
import dev.jalviria.genesisvehiclecollision.collision.PhysicalCollisionBox;
import dev.jalviria.genesisvehiclecollision.collision.PhysicalCollisionProfile;
import dev.jalviria.genesisvehiclecollision.collision.PhysicalCollisionProfileBuilder;
import dev.jalviria.genesisvehiclecollision.collision.VehicleCollisionHandler;
import dev.jalviria.genesisvehiclecollision.collision.VehicleSelector;
import dev.jalviria.genesisvehiclecollision.config.AddonConfig;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class CollisionCommand {
    /**
     * Passed to VehicleSelector.findVehicle and used only for the nearest-vehicle fallback, when
     * the player is neither seated in nor riding a vehicle.
     */
    private static final double INSPECT_RADIUS = 9.0D;

    /**
     * This is an instance method, so this object must be registered on the Forge event bus for the
     * commands to exist.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Plain profile behaves like inspect. With an argument, the greedy string takes the rest
        // of the input, so the query may contain spaces. boxes is the only path that passes
        // verbose false.
        dispatcher.register(Commands.m_82127_("ivcollision")
                .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("debug")
                .then(Commands.m_82127_("on")
                        .executes(ctx -> setDebug(ctx.getSource(), true)))
                    .then(Commands.m_82127_("off")
                        .executes(ctx -> setDebug(ctx.getSource(), false))))
            .then(Commands.m_82127_("reload")
                    .executes(ctx -> reload(ctx.getSource())))
            .then(Commands.m_82127_("inspect")
                    .executes(ctx -> inspect(ctx.getSource(), true)))
            .then(Commands.m_82127_("boxes")
                    .executes(ctx -> inspect(ctx.getSource(), false)))
            .then(Commands.m_82127_("lastimpact")
                    .executes(ctx -> lastImpact(ctx.getSource())))
            .then(Commands.m_82127_("profile")
                    .executes(ctx -> inspect(ctx.getSource(), true))
                    .then(Commands.m_82129_("vehicle", StringArgumentType.greedyString())
                            .executes(ctx -> profile(ctx.getSource(), StringArgumentType.getString(ctx, "vehicle"))))));
    }

    private int setDebug(CommandSourceStack source, boolean enabled) {
        AddonConfig.setRuntimeDebugEnabled(enabled);
        source.m_288197_(() -> Component.m_237113_("Debug de colisiones " + (enabled ? "activado" : "desactivado") + "."), true);
        return 1;
    }

    private int reload(CommandSourceStack source) {
        // Only clears the runtime debug flag; it does not re-read any configuration, as the
        // message tells the user.
        AddonConfig.setRuntimeDebugEnabled(false);
        source.m_288197_(() -> Component.m_237113_("Estado temporal recargado. La configuracion TOML se vuelve a leer al reiniciar o al recargar Forge."), true);
        return 1;
    }

    private int lastImpact(CommandSourceStack source) {
        ImpactRecord impact = VehicleCollisionHandler.lastImpact();
        // Returns 0 so callers see that no impact has been recorded yet.
        if (impact == null) {
            source.m_288197_(() -> Component.m_237113_("No hay colisiones registradas todavia."), false);
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(impact.summary()).m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    private int inspect(CommandSourceStack source, boolean verbose) {
        // Only player sources can use this, because the vehicle is chosen relative to the player;
        // any other source gets an error and 0.
        if (source.m_81373_() instanceof ServerPlayer player) {
            EntityVehicleF_Physics vehicle = VehicleSelector.findVehicle(player, INSPECT_RADIUS);
            if (vehicle == null) {
                source.m_81352_(Component.m_237113_("No hay un vehiculo MTS/IV cercano para inspeccionar."));
                return 0;
            }
            PhysicalCollisionProfile profile = new PhysicalCollisionProfileBuilder().build(vehicle);
            return sendProfile(source, profile, verbose);
        }
        source.m_81352_(Component.m_237113_("Este comando debe ejecutarlo un jugador cerca de un vehiculo."));
        return 0;
    }

    private int profile(CommandSourceStack source, String query) {
        // Both sides are lowercased with Locale.ROOT, so the case-insensitive substring match does
        // not depend on the server's default locale. The first valid loaded vehicle, in iteration
        // order, whose model key contains the query wins. A profile is built for each vehicle
        // until one matches, so the cost grows with the number of loaded vehicles.
        String normalizedQuery = query.toLowerCase(Locale.ROOT);
        WrapperWorld wrapperWorld = WrapperWorld.getWrapperFor(source.m_81372_());
        PhysicalCollisionProfileBuilder builder = new PhysicalCollisionProfileBuilder();

        for (EntityVehicleF_Physics vehicle : wrapperWorld.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.isValid) {
                continue;
            }
            PhysicalCollisionProfile profile = builder.build(vehicle);
            if (profile.modelKey().toLowerCase(Locale.ROOT).contains(normalizedQuery)) {
                return sendProfile(source, profile, true);
            }
        }

        source.m_81352_(Component.m_237113_("No hay un vehiculo cargado cuyo perfil coincida con: " + query));
        return 0;
    }

    private int sendProfile(CommandSourceStack source, PhysicalCollisionProfile profile, boolean verbose) {
        // Counts boxes per zone enum name. These counts are computed every time but printed only
        // in verbose mode.
        Map<String, Long> zones = profile.boxes().stream()
                .collect(Collectors.groupingBy(box -> box.zoneType().name(), Collectors.counting()));

        source.m_288197_(() -> Component.m_237113_("Vehiculo: " + profile.modelKey()).m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Cajas fisicas: " + profile.boxes().size() + " | Ignoradas: " + profile.ignoredBoxCount() + " | Interaccion: " + profile.interactionBoxCount()), false);
        source.m_288197_(() -> Component.m_237113_("Part slots: " + profile.partSlotBoxCount() + " | Action boxes: " + profile.actionBoxCount() + " | Puertas detectadas: " + profile.doorBoxCount()), false);
        source.m_288197_(() -> Component.m_237113_("Caja exterior virtual: " + formatAabb(profile.virtualOuterBox())), false);
        // Read once and captured by the message lambda, so the line shows the impact current at
        // this moment.
        ImpactRecord impact = VehicleCollisionHandler.lastImpact();
        source.m_288197_(() -> Component.m_237113_("Ultima colision: " + (impact == null ? "ninguna" : impact.summary())), false);

        // Verbose mode lists zone counts sorted alphabetically by zone name. Otherwise up to 12
        // boxes are shown, highest priority first. For example, with 20 boxes only the 12 with the
        // largest priority appear, and equal priorities keep their original order because sorting
        // an ordered stream is stable.
        if (verbose) {
            zones.entrySet().stream()
                    .sorted(Comparator.comparing(Map.Entry::getKey))
                    .forEach(entry -> source.m_288197_(() -> Component.m_237113_("Zona " + entry.getKey() + ": " + entry.getValue()), false));
        } else {
            profile.boxes().stream()
                    .sorted(Comparator.comparingInt(PhysicalCollisionBox::priority).reversed())
                    .limit(12)
                    .forEach(box -> source.m_288197_(() -> Component.m_237113_(
                            box.zoneType().name() + " center=" + formatPoint(box.center()) + " half=" + formatHalfExtents(box)), false));
        }
        return 1;
    }

    /**
     * A null box prints the word for none; otherwise the box's three extents are shown with two
     * decimals. String.format uses the default locale, so the decimal separator may be a comma.
     */
    private static String formatAabb(AABB box) {
        if (box == null) {
            return "ninguna";
        }
        return String.format("%.2fx%.2fx%.2f", box.m_82362_(), box.m_82376_(), box.m_82385_());
    }

    private static String formatPoint(Point3D point) {
        return String.format("(%.2f, %.2f, %.2f)", point.x, point.y, point.z);
    }

    /**
     * Prints half extents, not full sizes, so each full size is twice the shown value.
     */
    private static String formatHalfExtents(PhysicalCollisionBox box) {
        return String.format("(%.2f, %.2f, %.2f)", box.halfWidth(), box.halfHeight(), box.halfDepth());
    }
}
