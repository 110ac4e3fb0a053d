package com.zenrario.renrenmusic;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in game server (stubs/server) once per JVM on 127.0.0.1 and points the app at
 * it: system property renrenmusic.baseUrl (RequestManager) and renrenmusic.adConfigUrl
 * (HBAdConfigManager). It must run before the first application starts, because the application
 * already sends requests in onCreate: surefire runs it as a JUnit listener (testRunStarted); an
 * example program calls start() first. The server is loaded by the system class loader, so every
 * Robolectric sandbox talks to the same one.
 */
public class TestServer extends RunListener {

    public static final String BASE_URL = "renrenmusic.baseUrl";
    public static final String AD_CONFIG_URL = "renrenmusic.adConfigUrl";

    @Override
    public void testRunStarted(Description description) {
        start();
    }

    /** Returns the server's base URL, starting the server if it is not running yet. */
    public static synchronized String start() {
        if (System.getProperty(BASE_URL) == null) {
            try {
                Class<?> server = Class.forName("com.zenrario.renrenmusic.stubserver.StubServer", true,
                        ClassLoader.getSystemClassLoader());
                String base = "http://127.0.0.1:" + server.getMethod("start").invoke(null);
                System.setProperty(AD_CONFIG_URL, base + "/api/adConfig");
                System.setProperty(BASE_URL, base);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty(BASE_URL);
    }
}
