/*
 * Ties an event subscription to the Spring bean's life: after properties are set the listener
 * registers itself, and on destroy it unregisters, so subclasses only declare handlers.
 */
package io.raldavio.smb.build.listeners;

import com.atlassian.event.api.EventPublisher;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public abstract class BaseEventListener implements InitializingBean, DisposableBean {
    protected final EventPublisher eventPublisher;

    protected BaseEventListener(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    @Override
    public void afterPropertiesSet() {
        eventPublisher.register(this);
    }

    @Override
    public void destroy() {
        eventPublisher.unregister(this);
    }
}
