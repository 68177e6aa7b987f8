/*
 * Pairs a machine's display name with its IP address; both are set in the constructor and only
 * read afterwards.
 */
package com.belnolia.cookaraclient.info;

public class ServerInformation {
    private String serverName;
    private String serverIP;

    public ServerInformation(String serverName, String serverIP) {
        this.serverName = serverName;
        this.serverIP = serverIP;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerIP() {
        return serverIP;
    }
}
