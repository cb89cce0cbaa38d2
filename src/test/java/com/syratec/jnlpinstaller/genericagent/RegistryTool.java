package com.syratec.jnlpinstaller.genericagent;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;
import com.syratec.util.RegistryUtils;

import java.util.prefs.Preferences;

/**
 * Test helper run in a child JVM beside a program: seeds and reads the registry stand-in and
 * preferences of that host. Operations, one an argument, fields split by '|':
 * set|ROOT|path|name|value, dword|ROOT|path|name|number, key|ROOT|path, get|ROOT|path|name
 * (the value, or "-" when the key or value is missing), pref|/node|key (the value or "-").
 */
public class RegistryTool {
    static final String START = "--- registry ---\n";

    public static void main(String[] args) throws Exception {
        StringBuilder out = new StringBuilder(START);
        for (String op : args) {
            String[] f = op.split("\\|", -1);
            if (f[0].equals("pref")) {
                out.append(Preferences.userRoot().node(f[1]).get(f[2], "-")).append('\n');
                continue;
            }
            RegistryKey root = (RegistryKey) Registry.class.getField(f[1]).get(null);
            if (f[0].equals("set")) {
                RegistryUtils.setStringValue(RegistryUtils.createSubKey(root, f[2]), f[3], f[4]);
            } else if (f[0].equals("dword")) {
                RegDWordValue value = new RegDWordValue(null, f[3]);
                value.setData(Integer.parseInt(f[4]));
                RegistryUtils.createSubKey(root, f[2]).setValue(value);
            } else if (f[0].equals("key")) {
                RegistryUtils.createSubKey(root, f[2]);
            } else {
                try {
                    out.append(root.openSubKey(f[2]).getStringValue(f[3])).append('\n');
                } catch (NoSuchKeyException | NoSuchValueException e) {
                    out.append("-\n");
                }
            }
        }
        Preferences.userRoot().flush();
        System.out.print(out);
    }
}
