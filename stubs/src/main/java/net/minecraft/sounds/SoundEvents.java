// Stand-in for Minecraft's SoundEvents: the one sound the mod plays.
package net.minecraft.sounds;

public class SoundEvents {
    /** ANVIL_LAND */
    public static final SoundEvent f_11668_ = new SoundEvent("block.anvil.land");
}
