/*
 * Keeps one process-wide list of user experience plan observers and passes each notification on to
 * all of them. The list is copy-on-write, so an observer may add or remove itself during notify
 * without breaking the loop.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.about.privacyobserve;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one UserExperiencePlanSubject of the app: notify tells every added observer that the user
 * experience plan was clicked.
 */
public class ObserverManager implements UserExperiencePlanSubject {

    private static final ObserverManager INSTANCE = new ObserverManager();

    private final List<UserExperiencePlanObserver> observers = new CopyOnWriteArrayList<>();

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void addObserver(UserExperiencePlanObserver observer) {
        // Nulls and observers already present (by equals) are skipped, so each observer is called
        // once per notify.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(UserExperiencePlanObserver observer) {
        observers.remove(observer);
    }

    /**
     * The event string is not passed on. Every observer gets the same call whatever the event is.
     */
    @Override
    public void notify(String event) {
        for (UserExperiencePlanObserver observer : observers) {
            observer.onUserExperiencePlanClick();
        }
    }
}
