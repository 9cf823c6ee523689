package com.lorranix.tta.webservices;

import standin.StandInServer;

/** Starts the stand-in server in stubs/ once for the whole test run, on the ports the settings name. */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Synchronized with a null check, so repeated or concurrent calls from several test classes
     * create one server. Nothing here ever stops it.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new StandInServer(StandInServer.HTTP_PORT, StandInServer.JSERVER_PORT, StandInServer.CLIENT_EVENT_PORT);
        }
    }
}
