/*
 * Declares the single callback a listener implements to be told of a user experience plan click.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.about.privacyobserve;

public interface UserExperiencePlanObserver {
    void onUserExperiencePlanClick();
}
