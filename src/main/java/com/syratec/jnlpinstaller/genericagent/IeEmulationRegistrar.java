/*
 * On Windows only, register makes sure the current user's browser emulation feature-control key
 * holds a DWORD of at least IE10_KEY for each listed executable. It creates the key if needed and
 * writes a value only when the value is missing or lower. Registry errors are logged rather than
 * thrown, and the key handle is closed afterwards. unregister only logs a warning.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.OSDetector;
import com.syratec.util.Logger;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.nio.ByteBuffer;

public class IeEmulationRegistrar implements Registrar {
    private static final Logger LOG = new Logger(IeEmulationRegistrar.class);
    private static final String BROWSER_EMULATION_KEY = "SOFTWARE\\Microsoft\\Internet Explorer\\MAIN\\FeatureControl\\FEATURE_BROWSER_EMULATION";
    /**
     * Each name becomes a value name under the key, so adding an entry here applies the same check
     * and write to it.
     */
    private static final String[] EXEC_NAMES = new String[]{"RightNow.CX.exe"};
    private static final int IE10_KEY = 0x2711;

    @Override
    public void register() throws Exception {
        LOG.entering("register()");
        if (OSDetector.isWindows()) {
            RegistryKey registryKey = null;
            try {
                // The key is created when the profile does not have it yet. Registry failures are
                // caught below and only logged, so register never throws for them.
                registryKey = Registry.HKEY_CURRENT_USER.createSubKey(BROWSER_EMULATION_KEY, "");
                for (String execName : EXEC_NAMES) {
                    if (shouldBeWritten(registryKey, execName)) {
                        RegDWordValue dWordValue = new RegDWordValue(registryKey, execName);
                        dWordValue.setData(IE10_KEY);
                        registryKey.setValue(dWordValue);
                    }
                }
            }
            catch (Exception ex) {
                LOG.error("IE Emulation registration failed: ", ex);
            }
            finally {
                // Null when createSubKey itself failed, so there is no handle to close.
                if (registryKey != null) {
                    registryKey.closeKey();
                }
            }
        }
        LOG.exiting("register()");
    }

    /**
     * Reads the stored value's raw bytes and takes the first four as an int in ByteBuffer's
     * default big-endian order. For example, bytes read as 0x2710 are below IE10_KEY and give
     * true, while 0x2711 or more gives false. A missing value also gives true; other registry
     * errors propagate to register's catch.
     */
    private boolean shouldBeWritten(RegistryKey registryKey, String execName) throws RegistryException {
        boolean shouldBeWritten = false;
        try {
            ByteBuffer wrapped = ByteBuffer.wrap(registryKey.getValue(execName).getByteData());
            if (wrapped.getInt() < IE10_KEY) {
                shouldBeWritten = true;
            }
        }
        catch (NoSuchValueException ignore) {
            shouldBeWritten = true;
        }
        return shouldBeWritten;
    }

    @Override
    public void unregister() throws Exception {
        LOG.warn("Doing nothing. Please use Uninstaller to remove this software!");
    }

    @Override
    public String getName() {
        return "Five9 CTI Web Services Autorun Installer";
    }
}
