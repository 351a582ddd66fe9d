// Stand-in for Forge's MinecraftForge: the game event bus, which calls each registered @SubscribeEvent method whose parameter accepts the event.
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final List<Map.Entry<Object, Method>> handlers = new ArrayList<>();

        @Override
        public void register(Object target) {
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                    handlers.add(Map.entry(target, method));
                }
            }
        }

        @Override
        public boolean post(Event event) {
            for (Map.Entry<Object, Method> handler : handlers) {
                Method method = handler.getValue();
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(handler.getKey(), event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Always false, so no event counts as cancelled; Forge returns true for a cancelled
            // event and also orders handlers by priority.
            return false;
        }
    };
}
