/*
 * Part of the Windows stand-in host (see README "Stand-ins"): the JDK starts processes and sets
 * socket options only for the OS it was built for and refuses any other os.name, so a run with
 * -Dos.name="Windows 10" could start no process and open no connection. Named by
 * -Djava.system.class.loader, this loader is made before main; it prepares both under this host's
 * real OS name, puts the faked name back and then only delegates to its parent.
 */
package standin;

public class HostLoader extends ClassLoader {

    public HostLoader(ClassLoader parent) throws ClassNotFoundException {
        super(parent);
        String osName = System.getProperty("os.name");
        System.setProperty("os.name", "Linux");
        Class.forName("java.lang.ProcessImpl", true, null);
        Class.forName("jdk.net.ExtendedSocketOptions", true, parent);
        System.setProperty("os.name", osName);
    }
}
