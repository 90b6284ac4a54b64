// Stand-in for the app's server, which can't be had here: a small working replacement on the JDK
// alone. Start it from the project's root with: java stubs/server/AdServer.java USER_ID=AUTHTOKEN ...
// It listens on localhost:8089 (ApiConstants.BASE_URL), checks the reports that the app posts,
// records them, answers {"code": ..., "message": ...} and prints one line per request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class AdServer {
  static final int PORT = 8089;
  static final String API_TOKEN = "alvovel-api-token";
  static final String APP_PACKAGE = "com.alvovel";
  static final Map<String, String> sessions = new HashMap<>();
  static final Set<String> recorded = new HashSet<>();

  public static void main(String[] args) throws IOException {
    for (String pair : args) {
      String[] userAndToken = pair.split("=", 2);
      sessions.put(userAndToken[0], userAndToken[1]);
    }
    HttpServer server = HttpServer.create(
      new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
    server.createContext("/api/ad_status", exchange -> handle(exchange, true));
    server.createContext("/api/app_install", exchange -> handle(exchange, false));
    server.start();
    System.out.println("AdServer listening on port " + PORT);
  }

  static void handle(HttpExchange exchange, boolean adStatus) throws IOException {
    Map<String, String> fields = new TreeMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String field : body.split("&")) {
      String[] nameAndValue = field.split("=", 2);
      if (nameAndValue.length == 2) {
        fields.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
          URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
      }
    }
    String[] reply = answer(exchange.getRequestHeaders().getFirst("Token"), fields, adStatus);
    System.out.println(exchange.getRequestURI().getPath() + " " + fields + " -> " + reply[0]);
    byte[] json = ("{\"code\": \"" + reply[0] + "\", \"message\": \"" + reply[1] + "\"}")
      .getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, json.length);
    exchange.getResponseBody().write(json);
    exchange.close();
  }

  static synchronized String[] answer(String token, Map<String, String> fields, boolean adStatus)
      throws IOException {
    if (!API_TOKEN.equals(token)
        || !Objects.equals(serverKey(fields.get("timestamp")), fields.get("server_key"))) {
      return new String[] {"0", "The request could not be verified."};
    }
    String user = fields.get("user_id");
    if (user == null || !Objects.equals(sessions.get(user), fields.get("AuthToken"))) {
      return new String[] {"102", "Your session has ended, please sign in again."};
    }
    if (!adStatus) {
      return recorded.add("install " + user + " " + fields.get("package_name"))
        ? new String[] {"1", "Your app install was recorded."}
        : new String[] {"101", "This app install was already recorded."};
    }
    String taskKey = fields.getOrDefault("task_key", "");
    if (taskKey.isEmpty()) {
      return new String[] {"0", "No task was given."};
    }
    return recorded.add("status " + user + " " + taskKey + " " + fields.get("status"))
      ? new String[] {"1", "Your ad status was recorded."}
      : new String[] {"101", "This status was already reported for this task."};
  }

  // The digest that the app's RequestUtils.generateServerKey makes from the timestamp.
  static String serverKey(String timestamp) throws IOException {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
        .digest((APP_PACKAGE + timestamp).getBytes(StandardCharsets.UTF_8)));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }
}
