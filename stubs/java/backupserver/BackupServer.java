// Stand-in for the database backup server (the real server can't be reached here): see the class comment.
package backupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Stand-in for the database backup server that the backup screen and the home screen's
 * auto-backup talk to (https://backup-server.example/sharedpos/api/, which can't be reached
 * here). A small HTTP server on 127.0.0.1 keeping the files in a temporary folder:
 * - POST .../upload.php?phone=P, multipart/form-data with the file in the field "database": keeps
 *   the last two uploads of P as backup_1 and backup_2 (the newer once there are two) and answers
 *   {success, url, message}, url serving the file just stored;
 * - GET .../list.php?phone=P answers {success, backups:[{name, date, size}], count}, oldest first;
 * - GET .../files/P/<name> sends a stored file.
 */
public class BackupServer {

    private final HttpServer server;
    private final File dir;

    private BackupServer(HttpServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackupServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackupServer backupServer = new BackupServer(server, Files.createTempDirectory("backups").toFile());
        server.createContext("/", backupServer::handle);
        server.start();
        return backupServer;
    }

    /** The base that upload.php, list.php and files/ follow. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sharedpos/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String phone = query != null && query.startsWith("phone=") ? URLDecoder.decode(query.substring(6), "UTF-8") : null;
        try {
            if (path.contains("/files/")) {
                File file = new File(dir, path.substring(path.indexOf("/files/") + 7));
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, "{\"success\":false,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                }
                return;
            }
            JSONObject reply = new JSONObject();
            if (phone == null || !phone.matches("[0-9A-Za-z_+-]+")) {
                reply.put("success", false).put("message", "رقم غير صالح");
            } else if (path.endsWith("/upload.php") && "POST".equals(exchange.getRequestMethod())) {
                upload(exchange, phone, reply);
            } else if (path.endsWith("/list.php")) {
                JSONArray backups = new JSONArray();
                for (File file : backups(phone)) {
                    if (file.exists()) {
                        backups.put(new JSONObject().put("name", file.getName())
                                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified())))
                                .put("size", file.length()));
                    }
                }
                reply.put("success", true).put("backups", backups).put("count", backups.length());
            } else {
                send(exchange, 404, "{\"success\":false,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, ("{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private File[] backups(String phone) {
        File folder = new File(dir, phone);
        return new File[]{new File(folder, "backup_1.db"), new File(folder, "backup_2.db")};
    }

    /** Stores the "database" part of the multipart body, the older copy moving to backup_1. */
    private void upload(HttpExchange exchange, String phone, JSONObject reply) throws Exception {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9) : null;
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] data = null;
        for (String part : boundary == null ? new String[0] : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0 && part.substring(0, head).contains("name=\"database\"") && part.endsWith("\r\n")) {
                data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (data == null) {
            reply.put("success", false).put("message", "لم يتم ارسال ملف قاعدة البيانات");
            return;
        }
        File[] files = backups(phone);
        files[0].getParentFile().mkdirs();
        if (files[1].exists()) Files.move(files[1].toPath(), files[0].toPath(), StandardCopyOption.REPLACE_EXISTING);
        File target = files[0].exists() ? files[1] : files[0];
        Files.write(target.toPath(), data);
        reply.put("success", true).put("url", url() + "files/" + phone + "/" + target.getName())
                .put("message", "تم رفع النسخة الاحتياطية");
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        send(exchange, code, body, "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
