// Stand-in for Forge and a Minecraft server: the example host. It loads the mod as Forge does, then runs lines of
// input from standard input or the file named as its argument (the README lists them); the cars it spawns are the
// MTS pack's part, and all that happens to them is the mod's own code.
package examplehost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.jalviria.genesisvehiclecollision.GenesisVehicleCollisionMod;

import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.jsondefs.JSONCollisionBox;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup.CollisionType;
import minecrafttransportsimulator.jsondefs.JSONVehicle;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

public final class ExampleHost {
    public final ServerLevel level = new ServerLevel(new MinecraftServer());
    public final ServerPlayer player = new ServerPlayer(level);
    public final Map<String, EntityVehicleF_Physics> vehicles = new LinkedHashMap<>();
    public final CommandDispatcher<CommandSourceStack> dispatcher;

    public ExampleHost(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Loads the mod as Forge does, once a run, and returns the dispatcher that holds its commands. */
    public static CommandDispatcher<CommandSourceStack> loadMod() throws ReflectiveOperationException {
        Class<GenesisVehicleCollisionMod> modClass = GenesisVehicleCollisionMod.class;
        ModLoadingContext.get().setActiveModId(modClass.getAnnotation(Mod.class).value());
        modClass.getConstructor().newInstance();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        ExampleHost host = new ExampleHost(loadMod());
        try (BufferedReader input = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                host.run(line.trim());
            }
        }
    }

    public void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), new CommandSourceStack(player, level, 4));
            } catch (CommandSyntaxException e) {
                System.out.println("[error] " + e.getMessage());
            }
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "vehicle" -> spawn(words[1], number(words, 2), number(words, 3), number(words, 4), number(words, 5), number(words, 6));
            case "block" -> level.setSolidBlock((int) number(words, 1), (int) number(words, 2), (int) number(words, 3));
            case "player" -> player.setPosition(number(words, 1), number(words, 2), number(words, 3));
            case "ride" -> WrapperPlayer.getWrapperFor(player).setRiding(vehicles.get(words[1]).allParts.get(0));
            case "click" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
            case "tick" -> {
                for (int tick = (int) Math.max(1.0D, number(words, 1)); tick > 0; tick--) {
                    tick();
                }
            }
            case "status" -> status();
            default -> System.out.println("[error] unknown line: " + line);
        }
    }

    private static double number(String[] words, int index) {
        return index < words.length ? Double.parseDouble(words[index]) : 0.0D;
    }

    /** A car "example:NAME": 2 wide, 1.5 high, 4.4 long, its bottom at x, y, z, facing yaw, moving speed blocks a tick forward. */
    private void spawn(String name, double x, double y, double z, double yaw, double speed) {
        JSONVehicle definition = new JSONVehicle();
        definition.packID = "example";
        definition.systemName = name;
        EntityVehicleF_Physics vehicle = new EntityVehicleF_Physics(definition);
        vehicle.position.set(new Point3D(x, y, z));
        vehicle.prevPosition.set(vehicle.position);
        vehicle.orientation.angles.y = yaw;
        vehicle.orientation.updateToAngles();
        vehicle.motion.set(new Point3D(0.0D, 0.0D, speed).rotate(vehicle.orientation));
        vehicle.currentMass = 1000.0D;

        for (double half : new double[] {1.1D, -1.1D}) {
            BoundingBox body = box(vehicle, new Point3D(0.0D, 0.75D, half), 1.0D, 0.75D, 1.1D);
            body.collisionTypes.addAll(List.of(CollisionType.BLOCK, CollisionType.ENTITY, CollisionType.VEHICLE));
        }
        BoundingBox door = box(vehicle, new Point3D(0.9D, 0.75D, 0.4D), 0.1D, 0.5D, 0.5D);
        door.collisionTypes.add(CollisionType.ENTITY);
        door.definition = new JSONCollisionBox();
        door.definition.variableName = "door_left";

        PartSeat seat = new PartSeat();
        seat.vehicleOn = vehicle;
        vehicle.allParts.add(seat);
        BoundingBox slot = new BoundingBox(new Point3D(0.4D, 0.6D, -0.2D), 0.3D, 0.3D, 0.3D);
        vehicle.allCollisionBoxes.add(slot);
        vehicle.partSlotBoxes.put(slot, seat);

        vehicle.updateBoxes();
        vehicles.put(name, vehicle);
        WrapperWorld.getWrapperFor(level).addEntity(vehicle);
    }

    private static BoundingBox box(EntityVehicleF_Physics vehicle, Point3D center, double width, double height, double depth) {
        BoundingBox box = new BoundingBox(center, width, height, depth);
        vehicle.collisionBoxes.add(box);
        vehicle.allCollisionBoxes.add(box);
        return box;
    }

    /** One server tick: MTS moves each vehicle, the game time advances, then the level and server tick events end. */
    public void tick() {
        vehicles.values().forEach(EntityVehicleF_Physics::update);
        level.advanceTime();
        // Only END phases are posted here, whereas a Forge server also posts START events before
        // each server and level tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    private void status() {
        vehicles.forEach((name, vehicle) -> System.out.println(String.format(Locale.ROOT,
                "%s pos=(%.2f, %.2f, %.2f) yaw=%.1f motion=(%.3f, %.3f, %.3f) damage=%.2f", name,
                vehicle.position.x, vehicle.position.y, vehicle.position.z, vehicle.orientation.angles.y,
                vehicle.motion.x, vehicle.motion.y, vehicle.motion.z, vehicle.damage)));
        System.out.println("sounds=" + level.soundsPlayed + " particles=" + level.particlesSent);
    }
}
