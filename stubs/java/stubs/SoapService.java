package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in part: what the SOAP stand-ins share. A POST names its method in SOAPAction
 * (http://tempuri.org/METHOD); the reply is METHODResponse/METHODResult in a SOAP envelope.
 */
abstract class SoapService implements HttpHandler {

    /** The reply's content for the method, from the request's body. */
    protected abstract String answer(String method, String body) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        int status = 200;
        String reply;
        try {
            reply = "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><" + method
                    + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + answer(method, body) + "</" + method
                    + "Result></" + method + "Response></soap12:Body></soap12:Envelope>";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "<soap12:Fault><soap12:Reason>" + escape(String.valueOf(e.getMessage())) + "</soap12:Reason></soap12:Fault>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The text of the request's first element of that name, "" when there is none. */
    protected static String param(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    protected static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    protected static String el(String name, Object value) {
        return "<" + name + ">" + (value == null ? "" : escape(value.toString().trim())) + "</" + name + ">";
    }

    /** Each row as row_tag holding one element per column, named in upper or lower case, or as labelled (null). */
    protected static String rows(ResultSet rs, String row_tag, Boolean upper) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            sb.append('<').append(row_tag).append('>');
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String label = md.getColumnLabel(i);
                sb.append(el(upper == null ? label : upper ? label.toUpperCase() : label.toLowerCase(), rs.getObject(i)));
            }
            sb.append("</").append(row_tag).append('>');
        }
        return sb.toString();
    }

    /** Whether the service knows this user and password. */
    protected static boolean user(Connection c, String su, String sp) throws SQLException {
        try (java.sql.PreparedStatement ps = c.prepareStatement("SELECT 1 FROM users WHERE su=? AND sp=?")) {
            ps.setString(1, su);
            ps.setString(2, sp);
            return ps.executeQuery().next();
        }
    }
}
