/*
 * Stand-in for the ICE JNI Registry library: thrown when a value does not exist.
 */
package com.ice.jni.registry;

public class NoSuchValueException extends RegistryException {
    private static final long serialVersionUID = 1L;

    public NoSuchValueException(String message) {
        super(message);
    }
}
