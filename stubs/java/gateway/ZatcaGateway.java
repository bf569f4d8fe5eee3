// Stand-in for the ZATCA e-invoice gateway (the real service can't be reached here): see the class comment.
package gateway;

import com.brinero.sharedpos.base.InvoiceDate;
import com.brinero.sharedpos.base.InvoiceTaxAmount;
import com.brinero.sharedpos.base.InvoiceTotalAmount;
import com.brinero.sharedpos.base.QRBarcodeEncoder;
import com.brinero.sharedpos.base.Seller;
import com.brinero.sharedpos.base.TaxNumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the ZATCA e-invoice gateway that ZatcaHelper.sendInvoice posts to
 * (POST /api/Zatca/SendInvoice/1, which the real service cannot be reached for here). A small
 * HTTP server on 127.0.0.1: it checks the invoice JSON the app sends (the Keys object and the
 * required fields) and answers 200 {"status":200,"data":{"QRBASE64":...}} with the phase-1 TLV QR
 * of the seller name, tax number, issue time stamp, total with tax and tax, or
 * 400 {"status":400,"errors":[{"code":...,"message":...}]} naming each missing field.
 */
public class ZatcaGateway {

    private static final String[] REQUIRED = {"InvoiceID", "IssueDate", "IssueTime", "TaxNumber", "CompanyName", "TotalWithTax", "TotalTax"};
    private static final String[] KEYS = {"privateKey", "binarySecurityToken", "secret"};

    private final HttpServer server;

    private ZatcaGateway(HttpServer server) {
        this.server = server;
    }

    /** Starts the gateway on 127.0.0.1; port 0 takes any free port. */
    public static ZatcaGateway start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/Zatca/SendInvoice/1", ZatcaGateway::handle);
        server.start();
        return new ZatcaGateway(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 500;
        String reply = "{\"status\":500}";
        try {
            JSONObject answer = answer(exchange);
            code = answer.getInt("status");
            reply = answer.toString();
        } catch (Exception ignored) {
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject answer(HttpExchange exchange) throws Exception {
        JSONArray errors = new JSONArray();
        JSONObject invoice = null;
        if (!"POST".equals(exchange.getRequestMethod())) {
            errors.put(error("METHOD", "only POST is accepted"));
        } else {
            try {
                invoice = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                errors.put(error("INVALID_JSON", "the body is not a JSON object"));
            }
        }
        if (invoice != null) {
            JSONObject keys = invoice.optJSONObject("Keys");
            if (keys == null) errors.put(error("MISSING_KEYS", "Keys is required"));
            else for (String key : KEYS)
                if (keys.optString(key, "").trim().isEmpty()) errors.put(error("MISSING_KEY", "Keys." + key + " is required"));
            for (String field : REQUIRED)
                if (invoice.isNull(field) || invoice.optString(field, "").trim().isEmpty()) errors.put(error("MISSING_FIELD", field + " is required"));
                else if (field.startsWith("Total") && Double.isNaN(invoice.optDouble(field))) errors.put(error("INVALID_AMOUNT", field + " is not a number"));
            JSONArray items = invoice.optJSONArray("Items");
            if (items == null || items.length() == 0) errors.put(error("MISSING_FIELD", "Items is required"));
        }
        if (errors.length() > 0) return new JSONObject().put("status", 400).put("errors", errors);
        String qr = QRBarcodeEncoder.encode(
                new Seller(invoice.getString("CompanyName")),
                new TaxNumber(invoice.getString("TaxNumber")),
                new InvoiceDate(invoice.getString("IssueDate") + "T" + invoice.getString("IssueTime")),
                new InvoiceTotalAmount(String.format(Locale.US, "%.2f", invoice.getDouble("TotalWithTax"))),
                new InvoiceTaxAmount(String.format(Locale.US, "%.2f", invoice.getDouble("TotalTax"))));
        return new JSONObject().put("status", 200).put("data", new JSONObject().put("QRBASE64", qr));
    }

    private static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }
}
