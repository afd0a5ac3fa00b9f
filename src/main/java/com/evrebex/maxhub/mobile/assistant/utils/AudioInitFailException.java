/*
 * A checked exception that AudioRecord throws when the platform recorder fails to initialize.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

public class AudioInitFailException extends Exception {
    public AudioInitFailException(){
        super();
    }
    public AudioInitFailException(String message){
        super(message);
    }
}
