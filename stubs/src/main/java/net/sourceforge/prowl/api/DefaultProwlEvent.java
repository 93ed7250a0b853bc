/*
 * Replacement for the Prowl java client's net.sourceforge.prowl.api.DefaultProwlEvent, which no
 * Maven registry serves: the fields of one notification.
 */
package net.sourceforge.prowl.api;

public class DefaultProwlEvent implements ProwlEvent {

    private final String apiKey;
    private final String application;
    private final String event;
    private final String description;
    private final int priority;

    public DefaultProwlEvent(String apiKey, String application, String event, String description, int priority) {
        this.apiKey = apiKey;
        this.application = application;
        this.event = event;
        this.description = description;
        this.priority = priority;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApplication() {
        return application;
    }

    public String getEvent() {
        return event;
    }

    public String getDescription() {
        return description;
    }

    public int getPriority() {
        return priority;
    }
}
