// Stand-in for Minecraft's ParticleOptions: a marker for what a particle looks like.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
