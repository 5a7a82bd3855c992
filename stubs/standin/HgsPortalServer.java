/*
 * Stand-in for the HGS customer portal that HgsFetcher drives (bosCSC/hgs.jsf, drsm and
 * main.jsf), which can't be reached here. It holds the customers its caller adds, keeps a state
 * per session (view state, the code of the last security image, the customer once logged in, the
 * bank opened last) and answers in the JSF markup that HgsFetcher reads.
 */
package standin;

import com.quavera.hgssorgu.model.Account;
import com.quavera.hgssorgu.model.Transition;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class HgsPortalServer extends StandInServer {

    private static final Pattern BANK_BUTTON = Pattern.compile("formMain:datatable1:(\\d+):buttonAccount");

    private static final Pattern ACCOUNT_BUTTON =
            Pattern.compile("formMain:bosAccountListFilteredDataTable:(\\d+):j_idt59");

    private static final String FORM_START = "<form id=\"formMain\" name=\"formMain\" method=\"post\" "
            + "action=\"/bosCSC/main.jsf\" enctype=\"application/x-www-form-urlencoded\">";

    // 3x5 dot glyphs of the digits 0 to 9, row by row.
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111",
            "111001001001001", "111101111101111", "111101111001111"};

    private static final int DOT = 4;

    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    private final Map<String, List<Account>> customers = new ConcurrentHashMap<>();

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private volatile String lastCode;

    private static class Session {
        String viewState;
        String code;
        List<Account> accounts;
        String bank;
    }

    /**
     * A customer's accounts, with their bank names and transitions.
     */
    public void addCustomer(String email, String password, List<Account> accounts) {
        passwords.put(email, password);
        customers.put(email, accounts);
    }

    /**
     * The code that the last security image shows.
     */
    public String lastCode() {
        return lastCode;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/bosCSC/hgs.jsf")) {
            Session session = new Session();
            session.viewState = newViewState();
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, session);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/bosCSC");
            respond(exchange, "text/html", loginPage(session));
        } else if (path.startsWith("/bosCSC/hgs.jsf;jsessionid=")) {
            Session session = sessions.get(path.substring(path.indexOf('=') + 1));
            Map<String, String> form = form(body(exchange));
            if (session == null) {
                respond(exchange, "text/html", "<html><body>Oturum bulunamadı</body></html>");
            } else if ("true".equals(form.get("javax.faces.partial.ajax"))) {
                respond(exchange, "text/xml", "<partial-response><changes></changes></partial-response>");
            } else {
                login(exchange, session, form);
            }
        } else if (path.equals("/bosCSC/drsm")) {
            Session session = sessions.get(sessionId(exchange));
            if (session == null) {
                respond(exchange, "text/html", "<html><body>Oturum bulunamadı</body></html>");
                return;
            }
            session.code = String.valueOf(10000 + random.nextInt(90000));
            lastCode = session.code;
            respond(exchange, "image/png", image(session.code));
        } else {
            Session session = sessions.get(sessionId(exchange));
            Map<String, String> form = form(body(exchange));
            if (session == null || session.accounts == null
                    || !session.viewState.equals(form.get("javax.faces.ViewState"))) {
                respond(exchange, "text/xml", "<partial-response><error>ViewExpired</error></partial-response>");
            } else {
                main(exchange, session, form);
            }
        }
    }

    private void login(HttpExchange exchange, Session session, Map<String, String> form) throws IOException {
        String email = String.valueOf(form.get("sf:inputTextUsername"));
        boolean valid = session.viewState.equals(form.get("javax.faces.ViewState"))
                && passwords.containsKey(email)
                && passwords.get(email).equals(form.get("sf:password"))
                && session.code != null && session.code.equals(form.get("sf:j_idt159"));
        if (!valid) {
            respond(exchange, "text/html", loginPage(session));
            return;
        }
        session.accounts = customers.get(email);
        session.viewState = newViewState();
        StringBuilder rows = new StringBuilder();
        for (String bank : banks(session.accounts)) {
            rows.append("<tr><td>").append(span(bank)).append("</td><td><button>Hesaplar</button></td></tr>");
        }
        respond(exchange, "text/html", "<html><body>" + viewStateInput(session)
                + "<table><tbody id=\"formMain:datatable1_data\">" + rows + "</tbody></table></body></html>");
    }

    private void main(HttpExchange exchange, Session session, Map<String, String> form) throws IOException {
        String source = String.valueOf(form.get("javax.faces.source"));
        Matcher bankButton = BANK_BUTTON.matcher(source);
        Matcher accountButton = ACCOUNT_BUTTON.matcher(source);
        List<Account> shown = new ArrayList<>();
        if (bankButton.matches()) {
            List<String> banks = new ArrayList<>(banks(session.accounts));
            int bank = Integer.parseInt(bankButton.group(1));
            session.bank = bank < banks.size() ? banks.get(bank) : null;
            shown = bankAccounts(session);
        } else if (accountButton.matches()) {
            List<Account> bankAccounts = bankAccounts(session);
            int index = Integer.parseInt(accountButton.group(1));
            List<Transition> transitions = index < bankAccounts.size()
                    ? bankAccounts.get(index).transitions : new ArrayList<Transition>();
            StringBuilder rows = new StringBuilder();
            for (Transition t : transitions) {
                rows.append("<tr>");
                for (String cell : new String[]{t.road, t.enterStation, t.enterDate, t.exitStation,
                        t.exitDate, t.amount, t.detail}) {
                    rows.append("<td>").append(span(cell)).append("</td>");
                }
                rows.append("</tr>");
            }
            respond(exchange, "text/xml", "<partial-response><changes><update id=\"formMain:txDialog\"><![CDATA["
                    + "<script id=\"formMain:txDialog_s\" type=\"text/javascript\">txDialog.show();</script>"
                    + "<table><tbody id=\"formMain:bosTxTable_data\">" + rows + "</tbody></table>"
                    + "]]></update>" + viewStateUpdate(session) + "</changes></partial-response>");
            return;
        } else if (source.equals("formMain:araButton")) {
            for (Account account : session.accounts) {
                if (account.label.equals(form.get("formMain:tagSerialNo"))) {
                    shown.add(account);
                }
            }
        }
        StringBuilder rows = new StringBuilder();
        for (Account account : shown) {
            rows.append("<tr><td>").append(span(account.licensePlate)).append("</td><td>")
                    .append(span(account.label)).append("</td><td>").append(span(account.price))
                    .append("</td></tr>");
        }
        respond(exchange, "text/xml", "<partial-response><changes><update id=\"formMain\"><![CDATA["
                + FORM_START + "<table><tbody id=\"formMain:bosAccountListFilteredDataTable_data\">" + rows
                + "</tbody></table></form>]]></update>" + viewStateUpdate(session) + "</changes></partial-response>");
    }

    // The accounts of the bank opened last.
    private static List<Account> bankAccounts(Session session) {
        List<Account> accounts = new ArrayList<>();
        for (Account account : session.accounts) {
            if (account.bankName.equals(session.bank)) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private static LinkedHashSet<String> banks(List<Account> accounts) {
        LinkedHashSet<String> banks = new LinkedHashSet<>();
        for (Account account : accounts) {
            banks.add(account.bankName);
        }
        return banks;
    }

    private static String sessionId(HttpExchange exchange) {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        int start = cookie.indexOf("JSESSIONID=");
        if (start == -1) {
            return "";
        }
        return cookie.substring(start + "JSESSIONID=".length()).split(";")[0].trim();
    }

    // JSF view states hold colons and no dots.
    private String newViewState() {
        return Math.abs(random.nextLong()) + ":" + Math.abs(random.nextLong());
    }

    private static String loginPage(Session session) {
        return "<html><body><form id=\"sf\">" + viewStateInput(session) + "<input id=\"sf:inputTextUsername\"/>"
                + "<input id=\"sf:password\" type=\"password\"/><img src=\"/bosCSC/drsm?captchaKey=login\"/>"
                + "</form></body></html>";
    }

    private static String viewStateInput(Session session) {
        return "<input type=\"hidden\" name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\""
                + session.viewState + "\"/>";
    }

    private static String viewStateUpdate(Session session) {
        return "<update id=\"javax.faces.ViewState\"><![CDATA[" + session.viewState + "]]></update>";
    }

    private static String span(String text) {
        return "<span>" + String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;") + "</span>";
    }

    // Draws the code's digits as dots, dark on white, and encodes the picture as PNG.
    private static byte[] image(String code) throws IOException {
        int width = (code.length() * 4 + 1) * DOT;
        BufferedImage image = new BufferedImage(width, 7 * DOT, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 7 * DOT; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int dot = 0; dot < glyph.length(); dot++) {
                if (glyph.charAt(dot) == '1') {
                    int left = (1 + i * 4 + dot % 3) * DOT;
                    int top = (1 + dot / 3) * DOT;
                    for (int x = left; x < left + DOT; x++) {
                        for (int y = top; y < top + DOT; y++) {
                            image.setRGB(x, y, 0x0D47A1);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
