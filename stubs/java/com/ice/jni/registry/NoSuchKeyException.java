/*
 * Stand-in for the ICE JNI Registry library: thrown when a key does not exist.
 */
package com.ice.jni.registry;

public class NoSuchKeyException extends RegistryException {
    private static final long serialVersionUID = 1L;

    public NoSuchKeyException(String message) {
        super(message);
    }
}
