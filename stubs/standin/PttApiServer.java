/*
 * Stand-in for the PTT API that PttFetcher calls (api/login and hgs/hgs/lookup), which can't be
 * reached here. It holds the users and products its caller adds and answers from them.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PttApiServer extends StandInServer {

    // user -> {pass, user_numid}
    private final Map<String, String[]> users = new ConcurrentHashMap<>();

    // plate -> its products
    private final Map<String, JsonArray> products = new ConcurrentHashMap<>();

    public void addUser(String user, String pass, String userNumId) {
        users.put(user, new String[]{pass, userNumId});
    }

    public void addProduct(String plate, String productStatus, String productNo, String saleAmount,
                           int vehicleClass) {
        JsonObject product = new JsonObject();
        product.addProperty("productStatus", productStatus);
        product.addProperty("plateNumber", plate);
        product.addProperty("productNo", productNo);
        product.addProperty("saleAmount", saleAmount);
        product.addProperty("vehicleClass", vehicleClass);
        if (!products.containsKey(plate)) {
            products.put(plate, new JsonArray());
        }
        products.get(plate).add(product);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        if (path.equals("/api/login")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String[] user = users.get(String.valueOf(query.get("user")));
            if (user != null && user[0].equals(query.get("pass"))) {
                JsonObject result = new JsonObject();
                result.addProperty("user_numid", user[1]);
                answer.addProperty("success", 1);
                answer.addProperty("message", "OK");
                answer.add("result", result);
            } else {
                answer.addProperty("success", 0);
                answer.addProperty("message", "Kullanıcı adı veya şifre hatalı");
            }
        } else if (path.startsWith("/hgs/hgs/lookup/")) {
            // hgs/hgs/lookup/{plate}/0/{userId}
            String[] parts = path.substring("/hgs/hgs/lookup/".length()).split("/");
            if (parts.length != 3 || !knownUserId(parts[2])) {
                answer.addProperty("code", 401);
            } else if (products.containsKey(parts[0])) {
                answer.addProperty("code", 200);
                answer.add("products", products.get(parts[0]));
            } else {
                answer.addProperty("code", 404);
            }
        } else {
            answer.addProperty("code", 404);
        }
        respond(exchange, "application/json", new Gson().toJson(answer));
    }

    private boolean knownUserId(String userId) {
        for (String[] user : users.values()) {
            if (user[1].equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
