/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * Core: SQL helpers for the handlers. Result sets become rows (field = column label, as written in
 * the query); SQL nulls become the type's neutral wire value ("" / 0 / false / 1900-01-01) so that
 * every field a caller reads is present and parses. Values always go in as JDBC parameters; only
 * the SQL fragments the app itself sends (IN lists, where, orderBy) are concatenated, after
 * fragment() has translated the SQL Server forms H2 lacks.
 *
 * Builder use:
 *   new Sql("select t.Terminal, t.Nombre from Terminales t where 1 = 1")
 *       .and("t.Usuario = ?", usuario)            // always
 *       .andIf(id != 0, "t.IdRegistro = ?", id)   // only when the filter is given
 *       .andIn("t.TipoUsuario", tipoUsuarioIN)     // app-sent IN list, skipped when blank
 *       .orderBy(orderByFromApp, "t.Terminal")
 *       .rows();
 */
package svpserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Sql {
    /** Value of a date field that is SQL null (the callers parse every date field). */
    public static final Timestamp NO_DATE = Timestamp.valueOf("1900-01-01 00:00:00");

    private final StringBuilder sql;
    private final List<Object> params = new ArrayList<>();

    public Sql(String base, Object... params) {
        this.sql = new StringBuilder(base);
        add(params);
    }

    public Sql append(String text, Object... params) {
        sql.append(' ').append(text);
        add(params);
        return this;
    }

    public Sql and(String condition, Object... params) {
        return append("and " + condition, params);
    }

    public Sql andIf(boolean given, String condition, Object... params) {
        return given ? and(condition, params) : this;
    }

    /** "and column in <list>" with the app's IN-list text as given (wrapped in () if it lacks them). */
    public Sql andIn(String column, String inList) {
        return append(inClause(column, inList));
    }

    /** "and column in <list>" for an app-sent IN list (brackets added when missing), "" when blank. */
    public static String inClause(String column, String inList) {
        if (inList == null || inList.trim().isEmpty()) return "";
        String l = fragment(inList.trim());
        return "and " + column + " in " + (l.startsWith("(") ? l : "(" + l + ")");
    }

    /** "and (<where>)" with the app's where text as given; skipped when blank. */
    public Sql andWhere(String where) {
        if (where == null || where.trim().isEmpty()) return this;
        return append("and (" + fragment(where) + ")");
    }

    /** "order by <orderBy>" with the app's text as given, or the default when blank. */
    public Sql orderBy(String orderBy, String byDefault) {
        String o = orderBy == null || orderBy.trim().isEmpty() ? byDefault : fragment(orderBy);
        return o == null || o.isEmpty() ? this : append("order by " + o);
    }

    private void add(Object[] p) {
        if (p != null) for (Object o : p) params.add(o);
    }

    public String sql() { return sql.toString(); }

    public List<Map<String, Object>> rows() throws SQLException {
        try (Connection c = StandInServer.db()) {
            return query(c, sql.toString(), params.toArray());
        }
    }

    public List<Map<String, Object>> rows(Connection c) throws SQLException {
        return query(c, sql.toString(), params.toArray());
    }

    // ---------------------------------------------------------------------------------------

    /** Rows of a query on a new connection. */
    public static List<Map<String, Object>> rows(String sql, Object... params) throws SQLException {
        try (Connection c = StandInServer.db()) {
            return query(c, sql, params);
        }
    }

    /** An insert/update/delete on a new connection; the update count. */
    public static int exec(String sql, Object... params) throws SQLException {
        try (Connection c = StandInServer.db()) {
            return update(c, sql, params);
        }
    }

    public static List<Map<String, Object>> query(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        row.put(md.getColumnLabel(i), v != null ? v : neutral(md.getColumnType(i)));
                    }
                    out.add(row);
                }
                return out;
            }
        }
    }

    public static int update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        }
    }

    /** An insert; the generated identity value. */
    public static int insert(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, params);
            ps.executeUpdate();
            try (ResultSet k = ps.getGeneratedKeys()) {
                return k.next() ? k.getInt(1) : 0;
            }
        }
    }

    /** The single value of a one-row, one-column query (null when no row). */
    public static Object value(Connection c, String sql, Object... params) throws SQLException {
        List<Map<String, Object>> r = query(c, sql, params);
        return r.isEmpty() ? null : r.get(0).values().iterator().next();
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) ps.setObject(i + 1, params[i]);
    }

    private static Object neutral(int type) {
        switch (type) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return 0;
            case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return BigDecimal.ZERO;
            case Types.BOOLEAN: case Types.BIT:
                return Boolean.FALSE;
            case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return NO_DATE;
            default:
                return "";
        }
    }

    /** A row built by a handler: row("Code", -1, "Error", "text"). */
    public static Map<String, Object> row(Object... nameValue) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValue.length; i += 2) m.put((String) nameValue[i], nameValue[i + 1]);
        return m;
    }

    public static List<Map<String, Object>> one(Object... nameValue) {
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(row(nameValue));
        return l;
    }

    // ---------------------------------------------------------------------------------------
    // SQL Server forms in app-sent fragments that H2 lacks

    private static final Pattern CONVERT_STYLE = Pattern.compile(
            "(?i)CONVERT\\s*\\(\\s*n?(?:var)?char\\s*(?:\\(\\s*\\d+\\s*\\))?\\s*,\\s*(.+?)\\s*,\\s*(\\d+)\\s*\\)");

    /** CONVERT(varchar(n), x, style) → FORMATDATETIME(x, pattern) for the date styles. */
    public static String fragment(String s) {
        if (s == null) return null;
        Matcher m = CONVERT_STYLE.matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String p;
            switch (m.group(2)) {
                case "112": p = "yyyyMMdd"; break;
                case "103": p = "dd/MM/yyyy"; break;
                case "108": p = "HH:mm:ss"; break;
                case "23": p = "yyyy-MM-dd"; break;
                case "120": p = "yyyy-MM-dd HH:mm:ss"; break;
                default: p = null;
            }
            m.appendReplacement(b, Matcher.quoteReplacement(p == null ? m.group()
                    : "FORMATDATETIME(" + m.group(1) + ", '" + p + "')"));
        }
        m.appendTail(b);
        return b.toString();
    }
}
