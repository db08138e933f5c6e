package cwka.standin;

import cwka.Attribute;
import cwka.AttributeListHolder;
import cwka.MqxOSPOA;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Stand-in for the RuntimeTAD device side: an MqxOS object served on loopback by an ORB in this
 * process, started by the stand-in native library's InitLib and stopped by its ReleaseLib. It
 * answers GetDataList from a settings file named by the setting RUNTIMETAD_SETTINGS (environment
 * variable, or system property runtimetad.settings):
 * <ul>
 * <li>host: the loopback name the object is served on (localhost when not set)</li>
 * <li>plugin.1, plugin.2, ...: "Name;CLSID" of each connection plug-in, answered for "RuntimeTAD1"</li>
 * <li>connection.&lt;CLSID&gt;: that plug-in's connection string, answered for "RuntimeTAD2:&lt;CLSID&gt;"</li>
 * </ul>
 */
public class MqxOSServer extends MqxOSPOA {

    private static ORB orb;

    private final Properties settings;

    MqxOSServer(Properties settings) {
        this.settings = settings;
    }

    /**
     * Serves a new MqxOS object and gives its IOR; null when it cannot be served.
     */
    public static synchronized String start() {
        try {
            Properties settings = loadSettings();
            Properties orbProperties = new Properties();
            orbProperties.setProperty("com.sun.corba.ee.ORBServerHost", settings.getProperty("host", "localhost"));
            orb = ORB.init(new String[0], orbProperties);
            POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
            root.the_POAManager().activate();
            return orb.object_to_string(root.servant_to_reference(new MqxOSServer(settings)));
        } catch (Exception e) {
            stop();
            return null;
        }
    }

    public static synchronized void stop() {
        if (orb != null) {
            orb.shutdown(false);
            orb.destroy();
            orb = null;
        }
    }

    private static Properties loadSettings() throws IOException {
        Properties settings = new Properties();
        String file = System.getenv("RUNTIMETAD_SETTINGS");
        file = System.getProperty("runtimetad.settings", file);
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        return settings;
    }

    public boolean GetDataList(int flags, String name, AttributeListHolder attributes) {
        List<Attribute> data = new ArrayList<Attribute>();
        if ("RuntimeTAD1".equals(name)) {
            for (int i = 1; settings.getProperty("plugin." + i) != null; i++) {
                data.add(new Attribute(settings.getProperty("plugin." + i)));
            }
        } else if (name.startsWith("RuntimeTAD2:")) {
            String connection = settings.getProperty("connection." + name.substring("RuntimeTAD2:".length()));
            if (connection == null) {
                return false;
            }
            data.add(new Attribute(connection));
        } else {
            return false;
        }
        attributes.value = data.toArray(new Attribute[0]);
        return true;
    }
}
