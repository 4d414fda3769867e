/*
 * Stand-in for TfL's Oyster web site (https://oyster.tfl.gov.uk), which can't be reached here: a
 * small HTTPS server that renders its pages from an accounts file, read again on every request so
 * that edits to it show at once. It checks logins, issues JSESSIONID session cookies, lists an
 * account's cards, serves each card's page with its balance and links, and answers unknown cards
 * and bad logins with its error block and requests without a session with its login page.
 *
 * Accounts file: a line "user <username> <password> <name>" starts an account, and each line
 * "card <12-digit number> <balance in pounds> [season ticket text]" after it adds a card to it.
 * Blank lines and lines starting with # are skipped.
 *
 * Run: java -Dtfl.keystore=<PKCS12 key store> -Dtfl.storepass=<password> tfl.OysterSite
 * <accounts file> [port, 443 unless given]
 */
package tfl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OysterSite {

    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final String BAD_LOGIN = "The username or password you entered is not correct.";
    private static final String UNKNOWN_CARD = "The card you selected is not registered to your account.";

    private final File accountsFile;
    private final HttpsServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    private static final class Card {
        String number;
        String balance;
        String season;
    }

    private static final class Account {
        String username;
        String password;
        String name;
        final List<Card> cards = new ArrayList<Card>();

        Card card(String number) {
            for (Card card : cards) {
                if (card.number.equals(number)) {
                    return card;
                }
            }
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: OysterSite <accounts file> [port]");
            System.exit(2);
        }
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("TfL Oyster site stand-in serving " + args[0]);
    }

    public static OysterSite start(File accountsFile, int port) throws IOException {
        return new OysterSite(accountsFile, port);
    }

    private OysterSite(File accountsFile, int port) throws IOException {
        this.accountsFile = accountsFile;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("tfl.keystore"))) {
            char[] password = System.getProperty("tfl.storepass").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parameters(exchange);
            Map<String, Account> accounts = readAccounts();
            String session = cookie(exchange, SESSION_COOKIE);
            Account account = session == null ? null : accounts.get(sessions.get(session));
            String page;
            if (path.equals("/oyster/security_check")) {
                account = accounts.get(form.getOrDefault("username", ""));
                if (account == null || !account.password.equals(form.get("password"))) {
                    page = loginPage(BAD_LOGIN);
                } else {
                    session = Long.toHexString(random.nextLong()).toUpperCase();
                    sessions.put(session, account.username);
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; Secure");
                    page = accountPage(account);
                }
            } else if (path.equals("/oyster/link/0004.do")) {
                page = page("Register", "<p>Create an Oyster online account to manage your cards.</p>");
            } else if (account == null) {
                page = loginPage(null);
            } else if (path.equals("/oyster/loggedin.do")) {
                page = accountPage(account);
            } else if (path.equals("/oyster/selectCard.do")) {
                Card card = account.card(form.getOrDefault("cardId", ""));
                page = card == null ? page("Select card", error(UNKNOWN_CARD)) : cardPage(card);
            } else if (path.equals("/oyster/topup.do")) {
                Card card = account.card(form.getOrDefault("cardId", ""));
                page = card == null ? page("Top up", error(UNKNOWN_CARD)) : page("Top up", "<h2>Top up card " + card.number + "</h2>");
            } else if (path.equals("/oyster/addCard.do")) {
                page = page("Add a card", "<h2>Add an existing card to " + escape(account.name) + "'s account</h2>");
            } else {
                send(exchange, 404, page("Not found", "<p>No page at " + escape(path) + "</p>"));
                return;
            }
            send(exchange, 200, page);
        } catch (RuntimeException e) {
            send(exchange, 500, page("Error", "<p>" + escape(String.valueOf(e)) + "</p>"));
        }
    }

    private Map<String, Account> readAccounts() throws IOException {
        Map<String, Account> accounts = new HashMap<String, Account>();
        Account account = null;
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].equals("user") && words.length >= 3) {
                account = new Account();
                account.username = words[1];
                account.password = words[2];
                account.name = words.length > 3 ? words[3] : words[1];
                accounts.put(account.username, account);
            } else if (words[0].equals("card") && words.length >= 3 && account != null) {
                Card card = new Card();
                card.number = words[1];
                card.balance = words[2];
                card.season = words.length > 3 ? words[3] : "None";
                account.cards.add(card);
            }
        }
        return accounts;
    }

    private static String loginPage(String errorMessage) {
        return page("Sign in", (errorMessage == null ? "" : error(errorMessage))
                + "<form id=\"sign-in\" method=\"post\" action=\"/oyster/security_check\">"
                + "<input type=\"text\" name=\"username\"><input type=\"password\" name=\"password\">"
                + "<input type=\"submit\" value=\"Sign in\"></form>");
    }

    private static String accountPage(Account account) {
        StringBuilder body = new StringBuilder("<p id=\"welcome\">Welcome, " + escape(account.name) + "</p>\n");
        if (account.cards.size() == 1) {
            body.append("<h2>Card No: ").append(account.cards.get(0).number).append("</h2>\n");
        } else if (account.cards.size() > 1) {
            body.append("<form method=\"post\" action=\"/oyster/selectCard.do\"><select name=\"cardId\">\n");
            for (Card card : account.cards) {
                body.append("<option value=\"").append(card.number).append("\">").append(card.number).append("</option>\n");
            }
            body.append("</select></form>\n");
        } else {
            body.append("<p>There are no cards on this account.</p>\n");
        }
        return page("My Oyster cards", body.toString());
    }

    private static String cardPage(Card card) {
        return page("Card " + card.number, "<h2>Card No: " + card.number + "</h2>\n"
                + "<p><span class=\"label\">Balance:</span> <span class=\"content\">&pound;" + escape(card.balance) + "</span></p>\n"
                + "<h3>Season tickets</h3>\n<p><span class=\"content\">" + escape(card.season) + "</span></p>\n"
                + "<p><a href=\"/oyster/topup.do?cardId=" + card.number + "\">Add/renew/top-up ticket</a></p>\n"
                + "<p><a href=\"/oyster/addCard.do\" title=\"Add existing card\">Add an existing card</a></p>");
    }

    private static String error(String message) {
        return "<div id=\"errormessage\"><ul><li>" + escape(message) + "</li></ul></div>\n";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        String encoded = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            encoded = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
                }
            }
        }
        return parameters;
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String[] nameValue = cookie.trim().split("=", 2);
                    if (nameValue.length == 2 && nameValue[0].equals(name)) {
                        return nameValue[1];
                    }
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String page) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
