// Stand-in for Minecraft's SoundEvent: a named sound.
package net.minecraft.sounds;

public class SoundEvent {
    private final String name;

    SoundEvent(String name) {
        this.name = name;
    }
}
