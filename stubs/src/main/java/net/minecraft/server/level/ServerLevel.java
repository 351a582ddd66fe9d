// Stand-in for Minecraft's ServerLevel: solid unit blocks placed by the host, and counts of sounds and particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<AABB> solidBlocks = new ArrayList<>();
    public int soundsPlayed;
    public int particlesSent;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    /** For the host: a solid block at x, y, z. */
    public void setSolidBlock(int x, int y, int z) {
        solidBlocks.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** noCollision: false when the box intersects a solid block. */
    public boolean m_45772_(AABB box) {
        for (AABB block : solidBlocks) {
            if (block.m_82381_(box)) {
                return false;
            }
        }
        return true;
    }

    /** playSound */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundsPlayed++;
    }

    /** sendParticles */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particlesSent += count;
        return count;
    }
}
