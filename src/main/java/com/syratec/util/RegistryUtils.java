package com.syratec.util;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.util.Collections;

/**
 * Class contains utility functions to work with Windows registry.
 */
public class RegistryUtils {

    private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(RegistryUtils.class);
    private static final String CLASSNAME = RegistryUtils.class.getSimpleName();

    private RegistryUtils() {
    }

    /**
     * Creates a subkey of the specified key with
     * the default permissions.
     * @exception RegistryException thrown from the
     * underlying library
     */
    public static RegistryKey createSubKey(RegistryKey key, String subKeyName) throws RegistryException {
        return key.createSubKey(subKeyName, "");
    }
    
    /**
     * Creates the subkey, then stores defaultValue under the empty value name.
     */
    public static RegistryKey createSubKey(RegistryKey key, String subKeyName, String defaultValue) throws RegistryException {
        RegistryKey subKey = RegistryUtils.createSubKey(key, subKeyName);
        RegistryUtils.setStringValue(subKey, "", defaultValue);
        return subKey;
    }
    
    public static void setStringValue(RegistryKey key, String valueName, String data) throws RegistryException {
        RegStringValue regValue = new RegStringValue(key, valueName, data);
        key.setValue(regValue);
    }

    /**
     * Deletes the specified key and all subkeys. If the key
     * does not exist, nothing is deleted.
     * @param registryRoot the root key the delete operation occurs
     * in
     * @param subKeyName a string containing the full path to the 
     * key name, relative to the RegistryRoot.
     */
    public static void deleteSubKeyRecursively(RegistryKey registryRoot, String subKeyName) throws RegistryException {
        final String METHODNAME = "deleteSubKey";
        Log.entering(LOG, CLASSNAME, METHODNAME, new Object[] { registryRoot, subKeyName });

        RegistryKey subKey;
        try {
            // A missing key counts as already deleted, so deleting an absent path is a no-op.
            subKey = registryRoot.openSubKey(subKeyName, 4);
        } catch (NoSuchKeyException e) {
            LOG.trace("The key is not found: " + e.getMessage());
            return; // key is not found
        }
        // Children are removed depth-first, so each key has no subkeys left when it is deleted.
        try {
            for (Object name : Collections.list(subKey.keyElements())) {
                deleteSubKeyRecursively(subKey, (String) name);
            }
        } finally {
            // The handle is closed before the key is deleted through its parent, and on an error.
            subKey.closeKey();
        }
        registryRoot.deleteSubKey(subKeyName);
    }
}
