/*
 * Serves track JSON and audio bytes from a loopback HTTP server, so the app's SoundCloud requests
 * can run without SoundCloud itself. Tracks are added before start, and both handlers read the
 * numeric id after their path prefix and look it up in the two maps.
 */
package soundcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SoundCloud API server, which cannot be had here: a tiny HTTP server on
 * loopback. GET /tracks/{id} answers the JSON (id, title, stream_url) of a track it holds and 404
 * for any other; GET /stream/{id} serves that track's audio bytes. Point the app-domain setting
 * "SoundCloudApiUrl" at http://127.0.0.1:{port}.
 *
 * By hand: java soundcloud.SoundCloudApiStub PORT ID=TITLE[=AUDIO_FILE] ...
 */
public class SoundCloudApiStub
{
    private final Map<Integer, String> titles = new HashMap<Integer, String>();
    private final Map<Integer, byte[]> audio = new HashMap<Integer, byte[]>();
    private HttpServer server;

    /** Holds a track; its stream serves the given bytes. */
    public SoundCloudApiStub addTrack(int id, String title, byte[] bytes)
    {
        titles.put(id, title);
        audio.put(id, bytes);
        return this;
    }

    /** Starts serving on loopback; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tracks/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                Integer id = idOf(exchange, "/tracks/");
                if (id == null || !titles.containsKey(id))
                {
                    send(exchange, 404, "{\"error\":\"404 - Not Found\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                // The stream_url is built from the request's Host header, so it points back at
                // this server rather than at SoundCloud's.
                String json = "{\"id\":" + id + ",\"title\":\"" + titles.get(id).replace("\\", "\\\\").replace("\"", "\\\"")
                        + "\",\"stream_url\":\"http://" + host + "/stream/" + id + "\"}";
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/stream/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                Integer id = idOf(exchange, "/stream/");
                if (id == null || !audio.containsKey(id))
                {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                send(exchange, 200, audio.get(id));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private static Integer idOf(HttpExchange exchange, String prefix)
    {
        try
        {
            return Integer.valueOf(exchange.getRequestURI().getPath().substring(prefix.length()));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        SoundCloudApiStub stub = new SoundCloudApiStub();
        for (int i = 1; i < args.length; i++)
        {
            String[] parts = args[i].split("=", 3);
            byte[] bytes = parts.length > 2 ? Files.readAllBytes(Paths.get(parts[2])) : new byte[0];
            stub.addTrack(Integer.parseInt(parts[0]), parts[1], bytes);
        }
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SoundCloud API stand-in on http://127.0.0.1:" + port);
    }
}
