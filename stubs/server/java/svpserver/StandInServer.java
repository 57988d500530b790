/*
 * Stand-in for the web services that the SVP terminal app calls (ServiceAsmx, ServiceMobile_DB,
 * ServiceInfoTurf_DB and the Resimple WCF IService). Written for this project; not the real services.
 *
 * Core: HTTP server, SOAP 1.1 (.NET style) request parsing and response writing, method registry and
 * the in-memory H2 database (MSSQLServer mode) created from schema.sql and seeded from data.sql.
 *
 * Run it alone (from the repository root, so that stubs/server/*.sql are found):
 *   javac -d /tmp/srv -cp ~/.m2/repository/com/h2database/h2/2.3.232/h2-2.3.232.jar \
 *         $(find stubs/server/java -name '*.java')
 *   java -cp /tmp/srv:~/.m2/repository/com/h2database/h2/2.3.232/h2-2.3.232.jar [-Dsvp.port=18089] \
 *         svpserver.StandInServer
 * Port: system property svp.port (default 18089, the port of the app's strings.xml endpoints).
 *
 * In-process (tests, the app's start): StandInServer.start() (once per JVM; later calls do nothing),
 * StandInServer.db() for a new JDBC connection to the data (close it), StandInServer.reset() to go
 * back to the seed. Server and database are kept JVM-wide (in System properties), so a second class
 * loader (a Robolectric sandbox) that calls start()/db() reaches the same ones.
 *
 * Handlers: Handler.handle(Req) returns the rows (maps field → value, in order), usually
 * new Sql(...).rows() whose column labels become the fields; business errors are answered in-band
 * (Code/ErrorCode rows, as the callers read them); an exception (SQLException, StandInServer.Fault)
 * becomes a SOAP Fault (HTTP 500) with its message.
 *
 * Adding methods: write (or extend) one of the area classes named in AREAS, each with
 *   static void register() { StandInServer.register(SERVICE, "MethodName", handler); ... }
 * The core loads the area classes that exist; no change here is needed.
 * GET routes besides /docs/: registerGet(prefix, contentType, name -> bytes or null).
 */
package svpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public final class StandInServer {

    // ---- services (request paths, as in the app's strings.xml endpoint values) ----
    public static final String ASMX = "/ServiceAsmx.asmx";
    public static final String MOBILE_DB = "/ServiceMobile_DB.asmx";
    public static final String INFOTURF = "/ServiceInfoTurf_DB.asmx";
    public static final String RESIMPLE = "/Resimple/Service.svc";
    /** GET pages (update sources, entity documents) served from table Paginas. */
    public static final String DOCS = "/docs/";

    public static final String TEMPURI = "http://tempuri.org/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Area classes (package svpserver) loaded when present; each has static void register() that
     * registers its handlers. Extra classes: system property svp.methods=Class1,Class2.
     */
    static final String[] AREAS = {
            // Login and menus, Mobile_DB: Mobile_DBGetUpdateSP, Mobile_DBGetUsuariosSP, Mobile_DBSetUsuariosSP,
            // Mobile_DBGetMenuGeneralItemsSP, Mobile_DBGetMenuItemsSP, Mobile_DBGetEntidadesInstaladas(Apostar)SP
            "MobileDbMethods",
            // Menus, Asmx: GetTerminalesSP, GetApuestasSP, GetParametrosMovilSP, MataConexionesSP
            "MenuMethods",
            // Accounts, Asmx: GetCuentasSP, GetAgrupadoresAgenciasSP, svp_00000070_sp,
            // SetActivarDesactivarCuentaSP, svp_00000043_sp, svp_00000045_sp, GetCuentasSolicitudesSP,
            // SetCuentasSolicitudesSP, SetCuentasSolicitudesProcesarSP, GetBilleterasVirtualesSP,
            // GetCuentasConceptosSP, SetCuentasDebitosCreditosSP, GetCuentasMovimientosSP,
            // GetCuentasMovimientosSalIniTotSP, GetCuentasMovimientosTotalizadoSP, GetCuentasCajasSP,
            // SetCuentasCajasSP (Mobile_DBGet/SetTransmisionEnVivoSP are in MobileDbMethods)
            "CuentasMethods",
            // Racing, Asmx: GetDatosSP, GetCarrerasSP, GetApuestasReunionSP, GetCaballosReunionSP,
            // GetJockeysSP, ValidarComposicionSP, GrabarBoletoSP, SetAperturaCierreCarrerasSP,
            // GetHipodromosTransmisionEnVivoSP
            "ApostarMethods",
            // Tickets, Asmx: BoletosJugadosSP, CancelarBoletoSP, PagarBoletoSP, svp_00000002_FN, GetSportsSP
            "BoletosMethods",
            // InfoTurf, InfoTurf_DB: InfoTurf_DBGetCalendarioHeaderSP, InfoTurf_DBGetCalendarioGroup1SP,
            // InfoTurf_DBGetCalendarioGroup1ItemsSP, InfoTurf_DBGetNoticiasSP; Asmx: GetHipodromosInfoSP
            "InfoTurfMethods",
            // Accounts, Resimple WCF (registerRaw, nested answers): Validate, Recharge, Check
            "ResimpleMethods",
    };

    public static final String JDBC_URL = "jdbc:h2:mem:svp;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;"
            + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";

    // JVM-wide state lives in System properties (values of JDK types) so that a second class loader
    // (e.g. a Robolectric sandbox) that calls start() reuses the same server and database.
    private static final String KEY_SERVER = "svpserver.httpServer";
    private static final String KEY_DS = "svpserver.dataSource";

    /** Answers the body of one web method call as rows: one map (field name → value) per row. */
    @FunctionalInterface
    public interface Handler {
        List<Map<String, Object>> handle(Req req) throws Exception;
    }

    /** Answers the whole inner XML of soap:Body (for WCF operations with nested objects). */
    @FunctionalInterface
    public interface RawHandler {
        String handle(Req req) throws Exception;
    }

    /** Thrown by handlers for a request that cannot be answered in-band; becomes a SOAP Fault. */
    public static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public Fault(String message) { super(message); }
    }

    private static final Map<String, Object> METHODS = new TreeMap<>(); // "path|Method" → handler

    private StandInServer() { }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("svpserver listening on http://127.0.0.1:" + port() + " ("
                + ASMX + ", " + MOBILE_DB + ", " + INFOTURF + ", " + RESIMPLE + ")");
        Thread.currentThread().join();
    }

    public static int port() {
        return Integer.getInteger("svp.port", 18089);
    }

    /** A JVM-wide lock (shared by every class loader that loads this class). */
    private static Object lock() {
        return System.getProperties().computeIfAbsent("svpserver.lock", k -> new Object());
    }

    /** Starts the database and the HTTP server once per JVM; later calls do nothing. */
    public static void start() {
        synchronized (lock()) {
            if (System.getProperties().get(KEY_SERVER) != null) return;
            try {
                DataSource ds = createDatabase();
                System.getProperties().put(KEY_DS, ds);
                loadAreas();
                HttpServer http = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 50);
                http.createContext("/", StandInServer::serve);
                http.setExecutor(null); // requests run one at a time on the dispatcher thread
                http.start();
                System.getProperties().put(KEY_SERVER, http);
            } catch (Exception e) {
                throw new IllegalStateException("svpserver could not start: " + e, e);
            }
        }
    }

    /** A new connection to the server's database (close it after use). Starts the server if needed. */
    public static Connection db() throws SQLException {
        start();
        return ((DataSource) System.getProperties().get(KEY_DS)).getConnection();
    }

    /** Drops everything and creates the database again from schema.sql and data.sql. */
    public static void reset() throws Exception {
        start();
        synchronized (lock()) {
            try (Connection c = db(); Statement s = c.createStatement()) {
                s.execute("drop all objects");
                runScript(c, "schema.sql");
                runScript(c, "data.sql");
                restartIdentities(c);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Registry

    public static void register(String service, String method, Handler handler) {
        METHODS.put(service + "|" + method, handler);
    }

    public static void registerRaw(String service, String method, RawHandler handler) {
        METHODS.put(service + "|" + method, handler);
    }

    /** Answers GET path prefix + name with the bytes of name (null: 404), e.g. images. */
    @FunctionalInterface
    public interface GetHandler {
        byte[] get(String name) throws Exception;
    }

    private static final Map<String, Object[]> GETS = new TreeMap<>(); // prefix → {content type, handler}

    public static void registerGet(String prefix, String contentType, GetHandler handler) {
        GETS.put(prefix, new Object[]{contentType, handler});
    }

    private static void loadAreas() throws Exception {
        List<String> names = new ArrayList<>(List.of(AREAS));
        String extra = System.getProperty("svp.methods", "");
        for (String n : extra.split(",")) if (!n.isBlank()) names.add(n.trim());
        for (String n : names) {
            Class<?> c;
            try {
                c = Class.forName(n.contains(".") ? n : "svpserver." + n);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            c.getDeclaredMethod("register").invoke(null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Database

    private static DataSource createDatabase() throws Exception {
        org.h2.jdbcx.JdbcDataSource ds = new org.h2.jdbcx.JdbcDataSource();
        ds.setURL(JDBC_URL);
        ds.setUser("sa");
        ds.setPassword("");
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("drop all objects"); // a database left by an earlier start in this JVM
            runScript(c, "schema.sql");
            runScript(c, "data.sql");
            restartIdentities(c);
        }
        return ds;
    }

    private static void runScript(Connection c, String name) throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("/" + name);
        if (in == null) {
            File f = new File("stubs/server/" + name);
            if (!f.exists()) throw new IOException(name + " is neither on the class path nor at " + f);
            in = Files.newInputStream(f.toPath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            org.h2.tools.RunScript.execute(c, r);
        }
    }

    /** data.sql may give identity values explicitly; new rows must continue after the highest one. */
    private static void restartIdentities(Connection c) throws SQLException {
        List<Map<String, Object>> cols = Sql.query(c, "select TABLE_NAME, COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS"
                + " where IS_IDENTITY = 'YES' and TABLE_SCHEMA = 'PUBLIC'");
        try (Statement s = c.createStatement()) {
            for (Map<String, Object> col : cols) {
                String t = "\"" + col.get("TABLE_NAME") + "\"", k = "\"" + col.get("COLUMN_NAME") + "\"";
                Object max = Sql.query(c, "select coalesce(max(" + k + "), 0) + 1 as N from " + t).get(0).get("N");
                s.execute("alter table " + t + " alter column " + k + " restart with " + max);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP / SOAP

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String xml;
            int status = 200;
            try {
                xml = answer(path, ex.getRequestHeaders().getFirst("SOAPAction"), body);
            } catch (Throwable t) {
                status = 500;
                xml = fault(t);
            }
            send(ex, status, "text/xml; charset=utf-8", xml);
        } finally {
            ex.close();
        }
    }

    static String answer(String path, String soapAction, byte[] body) throws Exception {
        Element method = parseBody(body);
        String name = method.getLocalName();
        if (soapAction != null) {
            String a = soapAction.trim().replace("\"", "");
            String last = a.substring(a.lastIndexOf('/') + 1);
            if (!a.isEmpty() && !last.equals(name)) {
                throw new Fault("SOAPAction '" + a + "' does not match the body element " + name);
            }
        }
        Object h = METHODS.get(path + "|" + name);
        if (h == null) throw new Fault("Server did not recognize the value of HTTP Header SOAPAction: "
                + soapAction + " (method " + name + " is not served at " + path + ")");
        Req req = new Req(name, method);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" xmlns:xsi=\"").append(XSI).append("\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
        if (h instanceof RawHandler) {
            sb.append(((RawHandler) h).handle(req));
        } else {
            List<Map<String, Object>> rows = ((Handler) h).handle(req);
            sb.append('<').append(name).append("Response xmlns=\"").append(TEMPURI).append("\">");
            sb.append('<').append(name).append("Result>");
            for (Map<String, Object> row : rows) {
                sb.append("<Row>");
                for (Map.Entry<String, Object> f : row.entrySet()) {
                    sb.append('<').append(f.getKey()).append('>').append(esc(text(f.getValue())))
                            .append("</").append(f.getKey()).append('>');
                }
                sb.append("</Row>");
            }
            sb.append("</").append(name).append("Result></").append(name).append("Response>");
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private static Element parseBody(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        Document d = b.parse(new ByteArrayInputStream(body));
        Element bodyEl = null;
        for (Element e : children(d.getDocumentElement())) if ("Body".equals(e.getLocalName())) bodyEl = e;
        if (bodyEl == null) throw new Fault("No soap:Body in the request");
        List<Element> m = children(bodyEl);
        if (m.isEmpty()) throw new Fault("Empty soap:Body");
        return m.get(0);
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) l.add((Element) n);
        }
        return l;
    }

    private static String fault(Throwable t) {
        Throwable c = t;
        while (c.getCause() != null && (c.getMessage() == null || c instanceof java.lang.reflect.InvocationTargetException)) {
            c = c.getCause();
        }
        String msg = c.getMessage() == null ? c.toString() : c.getMessage();
        if (!(t instanceof Fault)) System.err.println("svpserver: " + msg);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>" + esc(msg) + "</faultstring><detail/>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    private static void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith(DOCS)) {
            try (Connection c = db()) {
                List<Map<String, Object>> p = Sql.query(c,
                        "select Titulo, Contenido from Paginas where Ruta = ?", path.substring(DOCS.length()));
                if (!p.isEmpty()) {
                    send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                            + esc(text(p.get(0).get("Titulo"))) + "</title></head><body>"
                            + p.get(0).get("Contenido") + "</body></html>");
                    return;
                }
            } catch (SQLException e) {
                send(ex, 500, "text/plain; charset=utf-8", e.getMessage());
                return;
            }
            send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
            return;
        }
        for (Map.Entry<String, Object[]> g : GETS.entrySet()) {
            if (!path.startsWith(g.getKey())) continue;
            byte[] body;
            try {
                body = ((GetHandler) g.getValue()[1]).get(path.substring(g.getKey().length()));
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()));
                return;
            }
            if (body == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", (String) g.getValue()[0]);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
            return;
        }
        StringBuilder sb = new StringBuilder("svpserver stand-in. Methods at " + path + ":\n");
        for (String k : METHODS.keySet()) if (k.startsWith(path + "|")) sb.append(k.substring(path.length() + 1)).append('\n');
        send(ex, 200, "text/plain; charset=utf-8", sb.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Values on the wire

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Wire text of a field value: "" for null, plain numbers with '.', true/false, yyyy-MM-dd'T'HH:mm:ss. */
    public static String text(Object v) {
        if (v == null) return "";
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        if (v instanceof Double || v instanceof Float) return BigDecimal.valueOf(((Number) v).doubleValue()).toPlainString();
        if (v instanceof java.sql.Timestamp) return ((java.sql.Timestamp) v).toLocalDateTime().format(ISO);
        if (v instanceof java.sql.Date) return ((java.sql.Date) v).toLocalDate().atStartOfDay().format(ISO);
        if (v instanceof LocalDateTime) return ((LocalDateTime) v).format(ISO);
        if (v instanceof LocalDate) return ((LocalDate) v).atStartOfDay().format(ISO);
        if (v instanceof java.time.OffsetDateTime) return ((java.time.OffsetDateTime) v).toLocalDateTime().format(ISO);
        if (v instanceof java.util.Date) return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((java.util.Date) v);
        return v.toString();
    }

    public static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    if (ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r') b.append(' ');
                    else b.append(ch);
            }
        }
        return b.toString();
    }
}
