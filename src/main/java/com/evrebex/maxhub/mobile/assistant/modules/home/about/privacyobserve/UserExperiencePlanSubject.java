/*
 * Observer contract: a subject registers and unregisters UserExperiencePlanObserver listeners and
 * broadcasts string events to them.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.about.privacyobserve;

public interface UserExperiencePlanSubject {
    void addObserver(UserExperiencePlanObserver observer);
    void removeObserver(UserExperiencePlanObserver observer);
    void notify(String event);
}
