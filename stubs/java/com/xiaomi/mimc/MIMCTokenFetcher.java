package com.xiaomi.mimc;

/**
 * Stand-in for the Xiaomi MIMC SDK (not served): the app hands the user the token it signs in
 * with. Here that is the app server's login token, which the server stand-in checks.
 */
public interface MIMCTokenFetcher {

    String fetchToken() throws Exception;
}
