package com.p244860950.myapp.application;

/**
 * The app's fixed values. The server and training-platform addresses all come from one setting,
 * the system property {@code yqz.server} = "host:httpPort:tcpPort" (default 127.0.0.1:18866:18867),
 * which points them at the stand-ins on this machine.
 */
public class Keys {

    private static final String[] SERVER = System.getProperty("yqz.server", "127.0.0.1:18866:18867").split(":");

    private static final String HTTP = "http://" + SERVER[0] + ":" + SERVER[1] + "/";

    /** Server bases by region (pttype "1", "2", "4"); each ends in "/". */
    public static final String yjx_serverbody = HTTP + "cf/";
    public static final String yjx_serverbody_hlbe = HTTP + "hlbe/";
    public static final String yjx_serverbody_sd = HTTP + "sd/";

    /** Training-platform addresses by region. */
    public static final String mk_tcp_ip_cf = SERVER[0];
    public static final String mk_tcp_ip_hle = SERVER[0];
    public static final String mk_tcp_ip_sd = SERVER[0];
    public static final int mk_tcp_port_cf = Integer.parseInt(SERVER[2]);
    public static final int mk_tcp_port_hle = Integer.parseInt(SERVER[2]);
    public static final int mk_tcp_port_sd = Integer.parseInt(SERVER[2]);

    /** Quiet seconds before a heartbeat is sent. */
    public static final int mk_timing_heartbeat = 30;

    public static final String App_Policy = HTTP + "aspx/Policy.html";
    public static final String App_Xieyi = HTTP + "aspx/Agreement.html";

    /** SHA1 of the signing certificate the app must carry. No key is made for this build. */
    public static final String SHA1_VALUE = "";
}
