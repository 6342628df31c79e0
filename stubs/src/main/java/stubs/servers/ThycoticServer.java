// Stand-in for a Thycotic (Delinea) Secret Server, which is not available here: a small working server on
// 127.0.0.1 that holds the users, folders and secrets a test gives it and answers the REST calls the plug-in
// makes (OAuth2 password grant, folder and secret search, secret by id), in Secret Server's JSON shapes.
package stubs.servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.stream.Collectors;

public final class ThycoticServer implements AutoCloseable {

    /** A field of a secret, as Secret Server lists it in a secret's {@code items}. */
    public record Field(String slug, String fieldName, String itemValue, boolean isPassword, boolean isFile) {}

    private record Folder(int id, String name, String path, int parentId) {}

    private record Secret(int id, String name, int folderId, List<Field> fields) {}

    private final Gson gson = new Gson();
    private final Map<String, String> users = new HashMap<>();
    private final Map<Integer, Folder> folders = new LinkedHashMap<>();
    private final Map<Integer, Secret> secrets = new LinkedHashMap<>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private int nextId = 1;
    private final HttpServer server;

    public ThycoticServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized ThycoticServer user(String username, String password) {
        users.put(username, password);
        return this;
    }

    /** Adds a folder under parentId (-1: at the root) and returns its id. */
    public synchronized int folder(String name, int parentId) {
        Folder parent = folders.get(parentId);
        String path = (parent == null ? "" : parent.path) + "\\" + name;
        Folder folder = new Folder(nextId++, name, path, parent == null ? -1 : parentId);
        folders.put(folder.id, folder);
        return folder.id;
    }

    /** Adds a secret in folderId (-1: at the root) and returns its id. */
    public synchronized int secret(String name, int folderId, Field... fields) {
        Secret secret = new Secret(nextId++, name, folderId, List.of(fields));
        secrets.put(secret.id, secret);
        return secret.id;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = CloudServer.form(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST") && path.equals("/oauth2/token")) {
                Map<String, String> form = CloudServer.form(CloudServer.body(ex));
                if (!"password".equals(form.get("grant_type"))) {
                    send(ex, 400, Map.of("error", "unsupported_grant_type"));
                } else if (form.get("username") == null || !Objects.equals(users.get(form.get("username")), form.get("password"))) {
                    send(ex, 400, Map.of("error", "invalid_grant"));
                } else {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    // The token never expires here despite expires_in.
                    send(ex, 200, Map.of("access_token", token, "token_type", "bearer", "expires_in", 1200));
                }
                return;
            }
            if (!path.startsWith("/api/v1/")) {
                send(ex, 404, Map.of("message", "No HTTP resource was found that matches the request URI"));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any valid token sees every folder and secret, unlike the real server, which limits
            // searches and reads to what the user may access.
            if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || !tokens.contains(auth.substring(7))) {
                send(ex, 401, Map.of("message", "Authentication failed or expired token"));
                return;
            }
            String text = query.getOrDefault("filter.searchText", "");
            if (path.equals("/api/v1/folders")) {
                // skip and take are ignored and every match arrives in one page, whereas the real
                // server pages large results.
                send(ex, 200, paged(folders.values().stream().filter(f -> f.name.contains(text))
                        .map(f -> Map.of("id", f.id, "folderName", f.name, "folderPath", f.path, "parentFolderId", f.parentId))
                        .collect(Collectors.toList())));
            } else if (path.equals("/api/v1/secrets")) {
                String folderId = query.get("filter.folderId");
                send(ex, 200, paged(secrets.values().stream().filter(s -> s.name.contains(text))
                        .filter(s -> folderId == null || String.valueOf(s.folderId).equals(folderId))
                        .map(s -> Map.of("id", s.id, "name", s.name, "folderId", s.folderId, "active", true))
                        .collect(Collectors.toList())));
            } else if (path.matches("/api/v1/secrets/\\d+") && secrets.containsKey(Integer.parseInt(path.substring(16)))) {
                Secret s = secrets.get(Integer.parseInt(path.substring(16)));
                List<Map<String, Object>> items = new ArrayList<>();
                for (int i = 0; i < s.fields.size(); i++) {
                    Field f = s.fields.get(i);
                    items.add(Map.of("itemId", i + 1, "fieldId", i + 1, "slug", f.slug, "fieldName", f.fieldName,
                            "itemValue", Objects.toString(f.itemValue, ""), "isPassword", f.isPassword, "isFile", f.isFile, "isNotes", false));
                }
                send(ex, 200, Map.of("id", s.id, "name", s.name, "folderId", s.folderId, "active", true, "items", items));
            } else {
                send(ex, 404, Map.of("message", "Secret not found"));
            }
        }
    }

    private static Map<String, Object> paged(List<?> records) {
        return Map.of("records", records, "total", records.size(), "skip", 0, "take", records.size(),
                "pageCount", 1, "currentPage", 1, "hasNext", false, "hasPrev", false, "success", true);
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        CloudServer.send(ex, status, "application/json; charset=utf-8", gson.toJson(body));
    }
}
