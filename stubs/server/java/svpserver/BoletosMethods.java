/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * ServiceAsmx.asmx, the tickets: BoletosJugadosSP, CancelarBoletoSP, PagarBoletoSP,
 * svp_00000002_FN, GetSportsSP, over the Boletos table that GrabarBoletoSP fills and the results of
 * schema.sql / data.sql tickets section (Resultados, Llegadas, Dividendos).
 *
 * A ticket is found by its number (Boleto; also by hipodromo / carrera when the caller sends them,
 * 0 = any) and must carry the code (Rand) printed beside it. What it wins: for each dividend of its
 * bet on the race where it ends (a combined bet EC TC CC QC IC on the dividends of EX TR CU QX IM)
 * whose combination its composition covers, Vales x the dividend paid a unit; null while one of its
 * races has not run. A composition covers a combination when each leg holds the horse of the same
 * place ('*' = any, "a+b" = a to b); a one-leg composition when it holds all its horses; IM in
 * either order.
 *
 * Refusals, answered in-band as ErrorCode (a number as text) and Error: 10 no such ticket, 11 wrong
 * code, 13 (cancel) ticket of another account, 14 (pay) a race without result yet, 15 (pay) wins
 * nothing, 16 (pay) already paid (with the payment, for a reprint), 17 (pay) cancelled, 18 (cancel)
 * already cancelled (with the amount, for a reprint), 19 (cancel) paid, 20 (cancel) its race is
 * closed or not today's, 26 (pay) expired (Parametros.VigenciaBoletosAPagar days).
 */
package svpserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static svpserver.StandInServer.ASMX;

final class BoletosMethods {
    private BoletosMethods() { }

    static void register() {
        StandInServer.register(ASMX, "BoletosJugadosSP", BoletosMethods::boletosJugados);
        StandInServer.register(ASMX, "CancelarBoletoSP", BoletosMethods::cancelarBoleto);
        StandInServer.register(ASMX, "PagarBoletoSP", BoletosMethods::pagarBoleto);
        StandInServer.register(ASMX, "svp_00000002_FN", BoletosMethods::informe);
        StandInServer.register(ASMX, "GetSportsSP", BoletosMethods::getSports);
    }

    /** Tickets with their track, terminal names and whether they are past their validity (Vencido 1). */
    private static final String BOLETOS = "select b.Id, b.Hipodromo, b.Carrera, b.CarreraPase2, b.CarreraPase3,"
            + " b.CarreraPase4, b.CarreraPase5, b.CarreraPase6, b.Terminal, b.Boleto, b.Rand, b.NU, b.Orden, b.Apuesta,"
            + " b.Composicion, b.Vales, b.Importe, b.EstadoCodigo, b.Estado1Descripcion, b.Estado1Codigo, b.Fecha,"
            + " b.FechaReunion, b.TerminalPagadora, h.DescripcionCorta as HipodromoDescripcionCorta,"
            + " coalesce(t.Nombre, '') as TerminalNombre, coalesce(tp.Nombre, '') as TerminalPagadoraNombre, b.ImportePago,"
            + " b.FechaPago, b.UsuarioCuenta, b.NU2, b.BoletoLPCSE,"
            + " case when dateadd(day, coalesce((select top 1 cast(p.VigenciaBoletosAPagar as int) from Parametros p"
            + " order by p.Id), 0), b.FechaReunion) < current_date then 1 else 0 end as Vencido"
            + " from Boletos b join Hipodromos h on h.Hipodromo = b.Hipodromo"
            + " left join Terminales t on t.Terminal = b.Terminal left join Terminales tp on tp.Terminal = b.TerminalPagadora"
            + " where 1 = 1";

    /** Dividends with their race (c), meeting (re), track (h) and bet code (a). */
    private static final String DIVIDENDOS = " from Dividendos d join Carreras c on c.Id = d.IdCarrera"
            + " join Reuniones re on re.Id = c.IdReunion join Hipodromos h on h.Hipodromo = re.Hipodromo"
            + " left join Apuestas a on a.Apuesta = d.Apuesta where 1 = 1";
    private static final String PURO = "coalesce(cast(d.PozoComposicion / nullif(d.ValesComposicion, 0) as decimal(18,2)), 0)";
    private static final String ORIGINAL = "case when h.DividendosTipo = 'Dividendo Incrementado' then d.DividendoIncrementado"
            + " else " + PURO + " end";
    private static final String MAXIMO = "coalesce((select top 1 ar.PagoMaximoVale from ApuestasReunion ar where ar.Hipodromo"
            + " = re.Hipodromo and ar.Apuesta = d.Apuesta and ar.Usuario = '' and ar.Carrera in (0, c.Carrera)"
            + " order by ar.Carrera desc), 0)";
    private static final String PAGAR = "case when " + MAXIMO + " > 0 and " + MAXIMO + " < " + ORIGINAL + " then " + MAXIMO
            + " else " + ORIGINAL + " end";

    /** BJ26, the fields of a played ticket, in the order the callers read them. */
    private static final String[] BJ26 = {"ErrorCode", "Error", "Hipodromo", "Carrera", "Terminal", "Boleto", "Rand", "NU",
            "Orden", "Apuesta", "Composicion", "Vales", "Importe", "EstadoDescripcion", "EstadoCodigo", "Estado1Descripcion",
            "Estado1Codigo", "Fecha", "TerminalPagadora", "HipodromoDescripcionCorta", "TerminalNombre",
            "TerminalPagadoraNombre", "ImportePago", "FechaPago", "UsuarioCuenta", "NU2"};

    /** Combined bets are paid on the dividends of the bet they combine. */
    private static final Map<String, String> BASE = Map.of("EC", "EX", "TC", "TR", "CC", "CU", "QC", "QX", "IC", "IM");

    private static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    // ---------------------------------------------------------------------------------------

    /**
     * 4.13: the tickets sold to or by usuarioCuenta on fecha ("" = today, else yyyyMMdd), filtered by
     * hipodromo and boleto (0 = any) and the lists carreras, terminales, apuestas ("" = any), each
     * with its state now.
     */
    static List<Map<String, Object>> boletosJugados(Req r) throws Exception {
        LocalDate dia = fecha(r.text("fecha"));
        if (dia == null) throw new StandInServer.Fault("Fecha no válida: " + r.text("fecha"));
        String usuario = r.text("usuarioCuenta").trim();
        Sql q = new Sql(BOLETOS + " and (b.UsuarioCuenta = ? or b.UsuarioName = ?) and cast(b.Fecha as date) = ?",
                usuario, usuario, java.sql.Date.valueOf(dia))
                .andIf(r.integer("hipodromo") != 0, "b.Hipodromo = ?", r.integer("hipodromo"))
                .andIf(r.integer("boleto") != 0, "b.Boleto = ?", r.integer("boleto"));
        lista(q, "b.Carrera", r.text("carreras"));
        lista(q, "b.Terminal", r.text("terminales"));
        lista(q, "b.Apuesta", r.text("apuestas"));
        try (Connection c = StandInServer.db()) {
            Map<String, String> estados = new HashMap<>();
            for (Map<String, Object> e : Sql.query(c, "select Codigo, Descripcion from BoletosEstados")) {
                estados.put((String) e.get("Codigo"), (String) e.get("Descripcion"));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : q.orderBy(null, "b.Fecha, b.Boleto").rows(c)) {
                String estado = estado(c, b);
                b.put("ErrorCode", 0);
                b.put("Error", "");
                b.put("EstadoCodigo", estado);
                b.put("EstadoDescripcion", estados.getOrDefault(estado, ""));
                Map<String, Object> row = new LinkedHashMap<>();
                for (String k : BJ26) row.put(k, b.get(k));
                out.add(row);
            }
            return out;
        }
    }

    /**
     * 4.11: cancels ticket boleto (code rand) of usuarioCuenta while its race is open, today, and
     * gives its amount back to the account (concept 600), all in one transaction.
     */
    static List<Map<String, Object>> cancelarBoleto(Req r) throws Exception {
        try (Connection c = StandInServer.db()) {
            c.setAutoCommit(false);
            try {
                Map<String, Object> b = boleto(c, r);
                int n = r.integer("boleto");
                String cuenta = r.text("usuarioCuenta").trim();
                if (b == null) return cancelacion("10", "El boleto " + n + " no existe", null);
                if (((Number) b.get("Rand")).intValue() != r.integer("rand")) {
                    return cancelacion("11", "El código del boleto " + n + " no es correcto", null);
                }
                if (!cuenta.equalsIgnoreCase((String) b.get("UsuarioCuenta"))) {
                    return cancelacion("13", "El boleto " + n + " no es de la cuenta '" + cuenta + "'", null);
                }
                String estado = ((String) b.get("EstadoCodigo")).trim();
                if (estado.equals("04")) return cancelacion("18", "El boleto " + n + " ya está cancelado", b);
                if (estado.equals("03")) return cancelacion("19", "El boleto " + n + " está pagado", null);
                Object abierta = Sql.value(c, "select count(*) from Carreras c join Reuniones re on re.Id = c.IdReunion"
                                + " where re.Fecha = current_date and re.Fecha = ? and re.Hipodromo = ? and c.Carrera = ?"
                                + " and c.Estado = 'Abierta' and not exists (select 1 from Resultados rs where rs.IdCarrera = c.Id)",
                        b.get("FechaReunion"), b.get("Hipodromo"), b.get("Carrera"));
                if (((Number) abierta).intValue() == 0) {
                    return cancelacion("20", "La carrera " + b.get("Carrera") + " del boleto " + n
                            + " está cerrada: no se puede cancelar", null);
                }
                Sql.update(c, "update Boletos set EstadoCodigo = '04', FechaCancelacion = current_timestamp,"
                        + " TerminalCancela = ? where Id = ?", terminal(c, r), b.get("Id"));
                CuentasMethods.movimiento(c, (String) b.get("UsuarioCuenta"), "600", (BigDecimal) b.get("Importe"),
                        "Cancelación " + descripcion(b), b);
                c.commit();
                return cancelacion("", "", b);
            } finally {
                c.rollback();
                c.setAutoCommit(true);
            }
        }
    }

    private static List<Map<String, Object>> cancelacion(String errorCode, String error, Map<String, Object> b) {
        return Sql.one("Codigo", texto(b, "Boleto"), "ErrorCode", errorCode, "Error", error, "Codigo2", "",
                "Codigo2Descripcion", "", "Codigo3", "", "Codigo3Descripcion", "", "Codigo4", "",
                "ImporteBoleto", texto(b, "Importe"), "HipodromoCancela", texto(b, "Hipodromo"),
                "CarreraCancela", texto(b, "Carrera"), "ProximoBoleto", texto(b, "Boleto"),
                "Rand", texto(b, "Rand"), "NU", texto(b, "NU"),
                "NU2", texto(b, "NU2"));
    }

    /**
     * 4.12: what ticket boleto (code rand) wins; tipoEjecucion "INFO" only tells it, "" pays it: the
     * ticket is marked paid by the caller's terminal and the prize credited to usuarioCuenta
     * (concept 700), in one transaction.
     */
    static List<Map<String, Object>> pagarBoleto(Req r) throws Exception {
        try (Connection c = StandInServer.db()) {
            c.setAutoCommit(false);
            try {
                Map<String, Object> b = boleto(c, r);
                int n = r.integer("boleto");
                if (b == null) return pago("10", "El boleto " + n + " no existe", null, "");
                if (((Number) b.get("Rand")).intValue() != r.integer("rand")) {
                    return pago("11", "El código del boleto " + n + " no es correcto", null, "");
                }
                String estado = ((String) b.get("EstadoCodigo")).trim();
                if (estado.equals("04")) return pago("17", "El boleto " + n + " está cancelado", b, "");
                if (estado.equals("03")) {
                    return pago("16", "El boleto " + n + " ya fue pagado el "
                            + ((java.sql.Timestamp) b.get("FechaPago")).toLocalDateTime().format(DIA_HORA), b, texto(b, "ImportePago"));
                }
                BigDecimal premio = premio(c, b);
                if (premio == null) {
                    return pago("14", "El boleto " + n + " espera el resultado de su carrera", b, "");
                }
                if (((Number) b.get("Vencido")).intValue() == 1) return pago("26", "El boleto " + n + " está vencido", b, "");
                if (premio.signum() == 0) return pago("15", "El boleto " + n + " no tiene premio", b, "");
                if (!r.text("tipoEjecucion").trim().equalsIgnoreCase("INFO")) {
                    Sql.update(c, "update Boletos set EstadoCodigo = '03', FechaPago = current_timestamp, TerminalPagadora = ?,"
                            + " ImportePago = ? where Id = ?", terminal(c, r), premio, b.get("Id"));
                    CuentasMethods.movimiento(c, r.text("usuarioCuenta").trim(), "700", premio, "Pago " + descripcion(b), b);
                    c.commit();
                }
                return pago("", "", b, premio.toPlainString());
            } finally {
                c.rollback();
                c.setAutoCommit(true);
            }
        }
    }

    private static List<Map<String, Object>> pago(String errorCode, String error, Map<String, Object> b, String importe) {
        return Sql.one("Codigo", texto(b, "Boleto"), "ErrorCode", errorCode, "Error", error, "Codigo2", "",
                "Codigo2Descripcion", "", "Codigo3", "", "Codigo3Descripcion", "", "Codigo4", "", "ImportePago", importe,
                "HipodromoPago", texto(b, "Hipodromo"), "CarreraPago", texto(b, "Carrera"),
                "Boleto", texto(b, "Boleto"), "Rand", texto(b, "Rand"),
                "NU", texto(b, "NU"), "BoletoLPCSE", texto(b, "BoletoLPCSE"),
                "NU2", texto(b, "NU2"));
    }

    /**
     * 4.14: today's cash report of the terminals (0 = all) at hipodromo (0 = all) for the races and
     * bets listed ("" = all): tickets sold, cancelled and paid by them, prizes of their winning
     * tickets still to pay; the other movements of their accounts today as income and expenses
     * (concept 800 as special payments). Scratched-runner refunds, covers and jackpots: none here.
     */
    static List<Map<String, Object>> informe(Req r) throws Exception {
        String terminales = r.text("terminales").replaceAll("\\b0\\b", "");
        try (Connection c = StandInServer.db()) {
            String totales = "select count(*) as N, coalesce(sum(b.Importe), 0) as Importe from Boletos b where ";
            Map<String, Object> venta = filtros(new Sql(totales + "cast(b.Fecha as date) = current_date"), r, terminales,
                    "b.Terminal").rows(c).get(0);
            Map<String, Object> cancelados = filtros(new Sql(totales + "b.EstadoCodigo = '04' and cast(b.FechaCancelacion as date)"
                    + " = current_date"), r, terminales, "b.TerminalCancela").rows(c).get(0);
            Map<String, Object> pagos = filtros(new Sql(totales.replace("b.Importe", "b.ImportePago") + "b.EstadoCodigo = '03'"
                    + " and cast(b.FechaPago as date) = current_date"), r, terminales, "b.TerminalPagadora").rows(c).get(0);
            BigDecimal aPagar = BigDecimal.ZERO;
            Sql ganadores = filtros(new Sql(BOLETOS + " and b.EstadoCodigo = '01'"), r, terminales, "b.Terminal");
            for (Map<String, Object> b : ganadores.rows(c)) {
                BigDecimal premio = premio(c, b);
                if (premio != null && ((Number) b.get("Vencido")).intValue() == 0) aPagar = aPagar.add(premio);
            }
            Sql mov = new Sql("select count(case when cc.Tipo = 'Ingreso' and cc.Concepto <> '800' then 1 end) as CantidadIngresos,"
                    + " coalesce(sum(case when cc.Tipo = 'Ingreso' and cc.Concepto <> '800' then abs(m.Importe) end), 0) as ImporteIngresos,"
                    + " count(case when cc.Tipo = 'Egreso' then 1 end) as CantidadEgresos,"
                    + " coalesce(sum(case when cc.Tipo = 'Egreso' then abs(m.Importe) end), 0) as ImporteEgresos,"
                    + " coalesce(sum(case when cc.Concepto = '800' then abs(m.Importe) end), 0) as ImportePagosEspeciales"
                    + " from CuentasMovimientos m join CuentasConceptos cc on cc.Id = m.IdConcepto"
                    + " join Cuentas cu on cu.Id = m.IdCuenta join Terminales t on t.Usuario = cu.Usuario"
                    + " where cast(m.Fecha as date) = current_date and cc.Concepto not in ('500', '600', '700')");
            lista(mov, "t.Terminal", terminales);
            Map<String, Object> m = mov.rows(c).get(0);
            return Sql.one("CantidadBoletos", venta.get("N"), "ImporteBoletos", venta.get("Importe"),
                    "CantidadCancelados", cancelados.get("N"), "ImporteCancelados", cancelados.get("Importe"),
                    "CantidadPagos", pagos.get("N"), "ImportePagos", pagos.get("Importe"),
                    "CantidadRetirados", 0, "ImporteRetirados", BigDecimal.ZERO,
                    "CantidadIngresos", m.get("CantidadIngresos"), "ImporteIngresos", m.get("ImporteIngresos"),
                    "CantidadEgresos", m.get("CantidadEgresos"), "ImporteEgresos", m.get("ImporteEgresos"),
                    "ImporteCubiertasA", BigDecimal.ZERO, "ImporteCubiertasDe", BigDecimal.ZERO,
                    "ImporteCubiertasABoletos", BigDecimal.ZERO, "ImporteCubiertasDeBoletos", BigDecimal.ZERO,
                    "ImportePozosVacantes", BigDecimal.ZERO, "ImporteBoletosAPagar", aPagar,
                    "ImporteRetiradosAPagar", BigDecimal.ZERO, "ImportePagosEspeciales", m.get("ImportePagosEspeciales"),
                    "ImportePagosPendientes", BigDecimal.ZERO);
        }
    }

    /** The report's filters on the tickets b: its track, the terminals (in terminalColumn), races and bets. */
    private static Sql filtros(Sql q, Req r, String terminales, String terminalColumn) {
        q.andIf(r.integer("hipodromo") != 0, "b.Hipodromo = ?", r.integer("hipodromo"));
        lista(q, terminalColumn, terminales);
        lista(q, "b.Carrera", r.text("carreras"));
        lista(q, "b.Apuesta", r.text("apuestas"));
        return q;
    }

    /**
     * 4.15: the results and dividends of the races run on fecha ("" = today, else yyyyMMdd), of
     * hipodromo and carrera (0 = all): one row per dividend, with its race's finishing order.
     */
    static List<Map<String, Object>> getSports(Req r) throws Exception {
        LocalDate dia = fecha(r.text("fecha"));
        if (dia == null) return new ArrayList<>();
        StringBuilder llegada = new StringBuilder(), columnas = new StringBuilder();
        for (int p = 1; p <= 20; p++) {
            llegada.append(", max(case when l.Puesto = ").append(p).append(" then l.Caballo end) as MarcadorC").append(p)
                    .append(", max(case when l.Puesto = ").append(p).append(" then l.Letra end) as MarcadorL").append(p);
            columnas.append(" ll.MarcadorC").append(p).append(", ll.MarcadorL").append(p).append(',');
            String distancia = p == 1 ? "GanadaPor" : "Del" + p + "al" + (p + 1);
            if (p < 20) {
                llegada.append(", max(case when l.Puesto = ").append(p).append(" then l.Distancia end) as ").append(distancia);
                columnas.append(" ll.").append(distancia).append(',');
            }
        }
        return new Sql("select d.Id as IdRegistro, re.Hipodromo, c.Carrera," + columnas
                + " ll.Jockey1, ll.Jockey2, rs.Tiempo, rs.FavoritoCaballo as FavoritoC, rs.FavoritoLetra as FavoritoL,"
                + " coalesce(a.Orden, 0) as Orden, d.Apuesta, d.Composicion, d.PozoComposicion, d.ValesComposicion,"
                + " " + PAGAR + " as PagarComposicion, " + ORIGINAL + " as DividendoOriginal, " + MAXIMO + " as PagoMaximoVale,"
                + " " + PURO + " as DividendoPuro, formatdatetime(re.Fecha, 'yyyy-MM-dd''T''HH:mm:ss') as Fecha"
                + DIVIDENDOS.replace(" where 1 = 1", " join Resultados rs on rs.IdCarrera = c.Id join (select l.IdCarrera" + llegada
                + ", max(case when l.Puesto = 1 then cb.Jockey end) as Jockey1, max(case when l.Puesto = 2 then cb.Jockey end)"
                + " as Jockey2 from Llegadas l left join Caballos cb on cb.IdCarrera = l.IdCarrera and cb.Caballo = l.Caballo"
                + " group by l.IdCarrera) ll on ll.IdCarrera = c.Id where re.Fecha = ?"), java.sql.Date.valueOf(dia))
                .andIf(r.integer("id") != 0, "d.Id = ?", r.integer("id"))
                .andIf(r.integer("hipodromo") != 0, "re.Hipodromo = ?", r.integer("hipodromo"))
                .andIf(r.integer("carrera") != 0, "c.Carrera = ?", r.integer("carrera"))
                .orderBy(null, "re.Hipodromo, c.Carrera, coalesce(a.Orden, 0), d.Apuesta, d.Id").rows();
    }

    // ---------------------------------------------------------------------------------------

    /** The ticket asked for (boleto, and hipodromo / carrera when not 0); null when there is none. */
    private static Map<String, Object> boleto(Connection c, Req r) throws Exception {
        List<Map<String, Object>> l = new Sql(BOLETOS + " and b.Boleto = ?", r.integer("boleto"))
                .andIf(r.integer("hipodromo") != 0, "b.Hipodromo = ?", r.integer("hipodromo"))
                .andIf(r.integer("carrera") != 0, "b.Carrera = ?", r.integer("carrera"))
                .orderBy(null, "b.Id desc").rows(c);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The caller's terminal: terminal when sent, else usuarioName's (0 when it has none). */
    private static int terminal(Connection c, Req r) throws Exception {
        if (r.integer("terminal") != 0) return r.integer("terminal");
        Object t = Sql.value(c, "select top 1 t.Terminal from Terminales t where t.Usuario = ? order by t.Terminal",
                r.text("usuarioName").trim());
        return t == null ? 0 : ((Number) t).intValue();
    }

    /** The ticket's state now (see schema.sql, Boletos). */
    private static String estado(Connection c, Map<String, Object> b) throws Exception {
        String e = ((String) b.get("EstadoCodigo")).trim();
        if (!e.equals("01")) return e;
        BigDecimal premio = premio(c, b);
        if (premio != null) e = premio.signum() > 0 ? "02" : "05";
        return !e.equals("05") && ((Number) b.get("Vencido")).intValue() == 1 ? "06" : e;
    }

    /** What the ticket wins (see the header); null while one of its races has not run. */
    private static BigDecimal premio(Connection c, Map<String, Object> b) throws Exception {
        int ultima = ((Number) b.get("Carrera")).intValue();
        List<Integer> carreras = new ArrayList<>(List.of(ultima));
        for (int k = 2; k <= 6; k++) {
            int pase = ((Number) b.get("CarreraPase" + k)).intValue();
            if (pase != 0) {
                carreras.add(pase);
                ultima = Math.max(ultima, pase);
            }
        }
        for (int carrera : carreras) {
            Object corrida = Sql.value(c, "select count(*) from Resultados rs join Carreras c on c.Id = rs.IdCarrera"
                    + " join Reuniones re on re.Id = c.IdReunion where re.Hipodromo = ? and re.Fecha = ? and c.Carrera = ?",
                    b.get("Hipodromo"), b.get("FechaReunion"), carrera);
            if (((Number) corrida).intValue() == 0) return null;
        }
        String apuesta = ((String) b.get("Apuesta")).trim().toUpperCase();
        apuesta = BASE.getOrDefault(apuesta, apuesta);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal vales = BigDecimal.valueOf(((Number) b.get("Vales")).longValue());
        for (Map<String, Object> d : Sql.query(c, "select d.Composicion, " + PAGAR + " as Pagar" + DIVIDENDOS
                        + " and re.Hipodromo = ? and re.Fecha = ? and c.Carrera = ? and d.Apuesta = ?",
                b.get("Hipodromo"), b.get("FechaReunion"), ultima, apuesta)) {
            if (cubre((String) b.get("Composicion"), (String) d.get("Composicion"), apuesta)) {
                total = total.add(vales.multiply((BigDecimal) d.get("Pagar")));
            }
        }
        return total;
    }

    /** Whether a ticket's composition covers a dividend's combination (see the header). */
    private static boolean cubre(String composicion, String combinacion, String apuesta) {
        String[] legs = composicion.trim().split("/");
        String[] caballos = combinacion.trim().split("-");
        if (legs.length == 1) {
            for (String h : caballos) if (!contiene(legs[0], h)) return false;
            return true;
        }
        if (legs.length != caballos.length) return false;
        boolean enOrden = true;
        for (int i = 0; i < legs.length; i++) enOrden &= contiene(legs[i], caballos[i]);
        return enOrden || apuesta.equals("IM") && contiene(legs[0], caballos[1]) && contiene(legs[1], caballos[0]);
    }

    private static boolean contiene(String leg, String caballo) {
        int n = Integer.parseInt(caballo.replaceAll("\\D", ""));
        for (String token : leg.split("-")) {
            token = token.trim();
            if (token.equals("*")) return true;
            String[] rango = token.split("\\+");
            if (rango[0].trim().matches("\\d+") && rango[rango.length - 1].trim().matches("\\d+")
                    && n >= Integer.parseInt(rango[0].trim()) && n <= Integer.parseInt(rango[rango.length - 1].trim())) {
                return true;
            }
        }
        return false;
    }

    /** "" = today; yyyyMMdd = that day; null when malformed. */
    private static LocalDate fecha(String texto) {
        String f = texto == null ? "" : texto.trim();
        if (f.isEmpty()) return LocalDate.now();
        try {
            return LocalDate.parse(f.length() > 8 ? f.substring(0, 8) : f, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9]+");

    /** "and column in (?, ...)" with the items of an app-sent list ("1,2,3", "GA,PL"); none = no filter. */
    private static void lista(Sql q, String column, String lista) {
        List<Object> items = new ArrayList<>();
        Matcher m = TOKEN.matcher(lista == null ? "" : lista);
        while (m.find()) items.add(m.group());
        if (!items.isEmpty()) q.and(column + " in (" + String.join(", ", Collections.nCopies(items.size(), "?")) + ")", items.toArray());
    }

    /** A ticket's field as wire text; "" without a ticket. */
    private static String texto(Map<String, Object> b, String k) {
        return b == null ? "" : StandInServer.text(b.get(k));
    }

    /** "B.<boleto>-<rand> <track> C.<race> <bet> <composition>", for the account movements. */
    private static String descripcion(Map<String, Object> b) {
        return "B." + b.get("Boleto") + "-" + b.get("Rand") + " " + b.get("HipodromoDescripcionCorta") + " C." + b.get("Carrera")
                + " " + b.get("Apuesta") + " " + b.get("Composicion");
    }
}
