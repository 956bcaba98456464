// Stand-in for the XML database server (the real database server can't be had): see README, stubs/.
// It reads its settings, <system><server port="4080"/><database home="target/db"/></system>, and
// answers on that port of this machine, one line a request:
//   CONNECT <user> <pass>  ->  OK <database folder>  or  401   (the client then works in that folder)
//   VERSION                ->  the version
//   SHUTDOWN <code>        ->  OK, and the server stops
package com.obvevan.db.server;

import com.obvevan.db.common.security.AccessManagerClient;
import com.obvevan.xml.dom.DOMHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

public class Server {
    public static final String VERSION = "dbXML stand-in 1.0";

    private final File home;
    private final ServerSocket socket;
    private volatile boolean running;

    public Server(String configPath) {
        try {
            Element cfg = DOMHelper.parse(new File(configPath)).getDocumentElement();
            Element server = (Element) cfg.getElementsByTagName("server").item(0);
            Element database = (Element) cfg.getElementsByTagName("database").item(0);
            home = new File(database.getAttribute("home")).getAbsoluteFile();
            socket = new ServerSocket(Integer.parseInt(server.getAttribute("port")), 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IllegalStateException("Can't start the server with " + configPath + ": " + e.getMessage(), e);
        }
        running = true;
        Thread accept = new Thread("dbXML server") {
            public void run() {
                while (running) {
                    try (Socket s = socket.accept()) {
                        answer(s);
                    } catch (IOException e) {
                        // closed by shutDown, or a client gone
                    }
                }
            }
        };
        accept.start();
    }

    private void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        String[] request = String.valueOf(in.readLine()).split("\t", -1);
        if (request[0].equals("CONNECT") && request.length == 3) {
            boolean ok;
            try {
                ok = AccessManagerClient.accepts(new File(home, "system/security.xml"), request[1], request[2]);
            } catch (Exception e) {
                ok = false;
            }
            out.println(ok ? "OK\t" + home.getPath() : "401");
        } else if (request[0].equals("VERSION")) {
            out.println(VERSION);
        } else if (request[0].equals("SHUTDOWN")) {
            out.println("OK");
            shutDown(0);
        } else {
            out.println("ERROR");
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void shutDown(int exitCode) {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Starts the server with the settings file given, config/system.xml by default. */
    public static void main(String[] args) {
        new Server(args.length > 0 ? args[0] : "config/system.xml");
        System.out.println(VERSION + " running");
    }
}
