/*
 * Common contract the installer drives for each component: register, unregister and a display
 * name.
 */
package com.syratec.jnlpinstaller.genericagent;

public interface Registrar {

    public void register() throws Exception;

    public void unregister() throws Exception;

    public String getName();
}
