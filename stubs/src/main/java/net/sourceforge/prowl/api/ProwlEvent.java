/*
 * Replacement for the Prowl java client's net.sourceforge.prowl.api.ProwlEvent, which no Maven
 * registry serves. Only the members ProwlWrapper and ProwlClient use.
 */
package net.sourceforge.prowl.api;

public interface ProwlEvent {

    String getApiKey();

    String getApplication();

    String getEvent();

    String getDescription();

    int getPriority();
}
