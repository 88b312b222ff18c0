package com.brivatix.sdk.core.net;

/**
 * Hosts of the SDK's backends, without a trailing slash; paths are appended with a leading one.
 * The system property "brivatix.server" (a base URL such as http://127.0.0.1:8080/) points every
 * host at that one server.
 */
public class Constants {

    /**
     * Read once when the class loads, so setting the property later changes no host.
     */
    private static final String SERVER = System.getProperty("brivatix.server");

    public static final String MANAGER_HOST = host("http://manager.vendor.example");
    public static final String MESSAGE_SCHED_HOST = host("http://msgsched.vendor.example");
    public static final String VIDEO_SCHED_HOST = host("http://videosched.vendor.example");
    public static final String VIDEO_SERVICE_HOST = host("http://videoservice.vendor.example");
    public static final String MESSAGE_BACKEND_HOST = host("http://msgbackend.vendor.example");
    public static final String LOG_HOST = host("http://log.vendor.example");

    private static String host(String defaultHost) {
        if (SERVER == null || SERVER.trim().isEmpty()) {
            return defaultHost;
        }
        String base = SERVER.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
