package com.p244860950.standin;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-ins for the app's server and the training platform in this JVM, on free
 * loopback ports, and points the app at them through the one setting Keys reads
 * (yqz.server = "127.0.0.1:httpPort:tcpPort"). Call it before Keys is loaded.
 */
public class StandIns {

    public static final String DEFAULT = "127.0.0.1:18866:18867";

    /**
     * Starts both once per JVM (the flag is a system property: Robolectric loads this class again in
     * each sandbox) and returns the address setting of the running servers. A later call (each test
     * makes one) gives the server its seed data again, so that no test sees what another changed;
     * it asks over HTTP, as the running server may be another sandbox's object.
     */
    public static synchronized String start() throws Exception {
        if (System.getProperty("yqz.standin") == null) {
            int http = new StandInServer(0).port();
            int tcp = PlatformServer.start(0);
            System.setProperty("yqz.server", "127.0.0.1:" + http + ":" + tcp);
            System.setProperty("yqz.standin", "started");
        } else {
            // The replies the app still owes the last test come first: one after this test's login would answer its old
            // token with the forced logout, and the app would log this test's student out.
            ThreadPoolExecutor requests = ReflectionHelpers.callStaticMethod(Class.forName("com.app.myapp.client.RestHelper"), "getThreadPool");
            for (int i = 0; i < 200 && requests.getActiveCount() + requests.getQueue().size() > 0; i++) Thread.sleep(50);
            String[] server = System.getProperty("yqz.server").split(":");
            HttpURLConnection reset = (HttpURLConnection) new URL("http://" + server[0] + ":" + server[1] + "/reset").openConnection();
            reset.setRequestMethod("POST");
            reset.getInputStream().close();
        }
        return System.getProperty("yqz.server");
    }
}
