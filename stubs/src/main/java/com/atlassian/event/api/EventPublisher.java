// Stand-in for Atlassian Event's API (not served): only the members this plug-in calls.
package com.atlassian.event.api;

public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
