/*
 * Boots the application with the given command-line arguments and talks to it over HTTP.
 * "--server.port=0" is placed ahead of the caller's arguments so each node gets a free HTTP port,
 * and every request looks that port up again from the running context.
 */
package it.zennebex.daasbean;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.stream.Stream;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClient;

/** Starts the application as a user does, on a free HTTP port, and calls its endpoints. */
final class Nodes {

    private Nodes() {
    }

    static ConfigurableApplicationContext start(String... args) {
        return SpringApplication.run(DaasBeanApplication.class,
                Stream.concat(Stream.of("--server.port=0"), Stream.of(args)).toArray(String[]::new));
    }

    static int freeUdpPort() throws SocketException {
        // Port 0 lets the system pick a free UDP port; the socket is closed on return so a node
        // can bind that port next.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String get(ConfigurableApplicationContext node, String path) {
        return client(node).get().uri(path).retrieve().body(String.class);
    }

    static String post(ConfigurableApplicationContext node, String path, String json) {
        return client(node).post().uri(path).contentType(MediaType.APPLICATION_JSON).body(json)
                .retrieve().body(String.class);
    }

    private static RestClient client(ConfigurableApplicationContext node) {
        // The cast requires a web context, and the port is read from the started server because
        // the settings only say 0.
        int port = ((WebServerApplicationContext) node).getWebServer().getPort();
        return RestClient.create("http://localhost:" + port);
    }
}
