package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the gift host: the programs the gift-tree applet calls on the server it was loaded
 * from (scripts/mill/Millinet.dll and scripts/mill/HyperTree.dll, two folders above its code base).
 * A small HTTP server on 127.0.0.1 that answers those requests as the applet sends them:
 * <ul>
 * <li>Millinet.dll?NewTrends?User=u&amp;ID=i&amp;File=t&amp;Title=0: the gift lines of ID i and
 * File type t, read from the data file (its layout is stated at its top);
 * <li>HyperTree.dll?Save_User_Settings?user_name=u&amp;setting=s: stores s for u in the settings
 * file;
 * <li>HyperTree.dll?LoadUserSettings?User=u: the stored setting of u, nothing for an unknown user.
 * </ul>
 * Anything else, a licence file among it, is not found.
 * <p>
 * Usage: GiftHost port [data file] [settings file]
 */
public class GiftHost {
    private final File data;
    private final File settings;
    private final HttpServer server;

    public GiftHost(int port, File data, File settings) throws IOException {
        this.data = data;
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // the applet appends "../../scripts/mill/..." to its code base: normalise the path
        String path = URI.create(exchange.getRequestURI().getRawPath()).normalize().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String command = query == null ? "" : query.substring(0, (query + "?").indexOf('?'));
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && query.length() > command.length()) {
            for (String pair : query.substring(command.length() + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String reply = null;
        if (path.equals("/scripts/mill/Millinet.dll") && command.equals("NewTrends")) {
            reply = gifts(params.get("ID"), params.get("File"));
        } else if (path.equals("/scripts/mill/HyperTree.dll") && command.equals("Save_User_Settings")) {
            reply = saveSetting(params.get("user_name"), params.get("setting"));
        } else if (path.equals("/scripts/mill/HyperTree.dll") && command.equals("LoadUserSettings")) {
            String setting = loadSettings().getProperty(String.valueOf(params.get("User")));
            reply = setting == null ? "" : setting + "\n";
        }
        byte[] body = (reply == null ? "Not found\n" : reply).getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The lines of the data file for this ID and type, without their first two fields. */
    private String gifts(String id, String type) throws IOException {
        StringBuilder reply = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data),
                StandardCharsets.ISO_8859_1));
        try {
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] head = line.split("\t", 3);
                if (head.length == 3 && head[0].equals(id) && head[1].equals(type)) {
                    reply.append(head[2]).append('\n');
                }
            }
        } finally {
            in.close();
        }
        return reply.toString();
    }

    private synchronized String saveSetting(String user, String setting) throws IOException {
        if (user == null || setting == null) {
            return "Missing user_name or setting\n";
        }
        Properties all = loadSettings();
        all.setProperty(user, setting);
        FileOutputStream out = new FileOutputStream(settings);
        try {
            all.store(out, "gift host stand-in: tree setting per user");
        } finally {
            out.close();
        }
        return "Settings saved for " + user + "\n";
    }

    private synchronized Properties loadSettings() throws IOException {
        Properties all = new Properties();
        if (settings.exists()) {
            FileInputStream in = new FileInputStream(settings);
            try {
                all.load(in);
            } finally {
                in.close();
            }
        }
        return all;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/gifts.tsv");
        File settings = new File(args.length > 2 ? args[2] : "stubs/target/gift-settings.properties");
        GiftHost host = new GiftHost(port, data, settings);
        System.out.println("Gift host on http://127.0.0.1:" + host.getPort() + "/ (data " + data
                + ", settings " + settings + ")");
    }
}
