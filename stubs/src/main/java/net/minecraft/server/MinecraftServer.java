// Stand-in for Minecraft's MinecraftServer: its console is standard output.
package net.minecraft.server;

import net.minecraft.network.chat.Component;

public class MinecraftServer {
    /** sendSystemMessage */
    public void m_213846_(Component message) {
        System.out.println(message.getString());
    }
}
