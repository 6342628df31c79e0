// Stand-in for Atlassian Event's EventPublisher: calls each registered listener's public @EventListener methods whose
// one parameter accepts the event; as Atlassian's publisher does, a listener's exception is logged, not thrown.
package stubs.bamboo;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class HostEventPublisher implements EventPublisher {
    private static final Logger logger = Logger.getLogger(HostEventPublisher.class);

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void publish(Object event) {
        // Listeners always run synchronously on the publishing thread, even for events that
        // Atlassian's publisher would dispatch through its asynchronous executor.
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException ex) {
                        logger.error("Listener " + method + " failed on " + event.getClass().getSimpleName(), ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
    }

    @Override
    public void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregister(Object listener) {
        listeners.remove(listener);
    }
}
