package com.evrebex.maxhub.common;

/**
 * Base of the objects that own an engine instance. The subclass creates it from the constructor
 * arguments and this class keeps its handle; crcp's engine is plain Java, UinputSimulator's is JNI.
 */
public abstract class NativeObject {

    private long mNativeInstance;

    public NativeObject(Object... args) {
        mNativeInstance = createNativeInstance(args);
    }

    protected abstract long createNativeInstance(Object... args);

    protected abstract void releaseNativeInstance();
}
