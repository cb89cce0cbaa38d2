/*
 * Stand-in for the ICE JNI Registry library (Windows registry access), which no package registry
 * serves. See README "Stand-ins".
 */
package com.ice.jni.registry;

public class RegistryException extends Exception {
    private static final long serialVersionUID = 1L;

    public RegistryException(String message) {
        super(message);
    }
}
