// Stand-in for Minecraft's Level: holds the game time, which the host advances once a tick.
package net.minecraft.world.level;

public class Level {
    private long gameTime;

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** For the host: one tick has passed. */
    public void advanceTime() {
        gameTime++;
    }
}
