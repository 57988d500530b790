/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * ServiceAsmx.asmx, the betting flow: GetDatosSP, GetCarrerasSP, GetCaballosReunionSP,
 * GetJockeysSP, GetApuestasReunionSP, ValidarComposicionSP, GrabarBoletoSP,
 * SetAperturaCierreCarrerasSP, GetHipodromosTransmisionEnVivoSP (schema.sql / data.sql, racing
 * section). Every read looks at the meetings of the server's current date.
 *
 * Compositions (ValidarComposicionSP, GrabarBoletoSP), as Apostar4 builds them and as
 * ValidarComposicion.java reads them: horse numbers joined by '-', a range "a+b" (a to b), '*' =
 * every runner of the race; legs separated by '/'. Scratched runners may not be named (in a range
 * or '*' they are skipped), a horse may not appear twice in a leg, and a bet takes as many legs as
 * its kind: GA PL TE GS GT one leg, one combination per horse; EX TR CU QX 2..5 ordered legs
 * (combinations = ordered tuples of different horses); IM 2 legs, unordered pairs; EC TC CC QC
 * (2..5 of one leg, ordered) and IC (2 of one leg, unordered); a multi-race bet (Pases > 1, e.g. X2)
 * one leg per race, combinations = product of the legs' sizes. Invalid: Resultado 0 with ErrorCode
 * 1 syntax, 2 horse not running, 3 horse scratched, 4 horse repeated, 5 wrong number of legs,
 * 6 bet not offered, 7 no combination.
 *
 * GrabarBoletoSP answers (all text): ErrorCode "OK"; Codigo and ProximoBoleto = the ticket's number
 * (the caller prints ProximoBoleto as the ticket number); Rand = its random code; NU = its unique
 * code; Codigo4 = the next number of the sequence. A refusal: ErrorCode a number as text ("1"
 * malformed ticket, "2" terminal or account, "3" race closed or missing, the composition codes
 * above + 10, "21" units outside limits, "22" amount mismatch, "23" no balance) and Error.
 */
package svpserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import static svpserver.StandInServer.ASMX;

final class ApostarMethods {
    private ApostarMethods() { }

    static void register() {
        StandInServer.register(ASMX, "GetDatosSP", ApostarMethods::getDatos);
        StandInServer.register(ASMX, "GetCarrerasSP", ApostarMethods::getCarreras);
        StandInServer.register(ASMX, "GetCaballosReunionSP", ApostarMethods::getCaballosReunion);
        StandInServer.register(ASMX, "GetJockeysSP", ApostarMethods::getJockeys);
        StandInServer.register(ASMX, "GetApuestasReunionSP", ApostarMethods::getApuestasReunion);
        StandInServer.register(ASMX, "ValidarComposicionSP", ApostarMethods::validarComposicion);
        StandInServer.register(ASMX, "GrabarBoletoSP", ApostarMethods::grabarBoleto);
        StandInServer.register(ASMX, "SetAperturaCierreCarrerasSP", ApostarMethods::setAperturaCierreCarreras);
        StandInServer.register(ASMX, "GetHipodromosTransmisionEnVivoSP", ApostarMethods::getHipodromosTransmisionEnVivo);
    }

    /** Today's races joined with their meeting: aliases c (Carreras) and re (Reuniones). */
    private static final String CARRERAS_HOY = " from Carreras c join Reuniones re on re.Id = c.IdReunion"
            + " where re.Fecha = current_date";

    // ---------------------------------------------------------------------------------------

    /**
     * 4.4: tracks in state estadoHipodromo ("" = any), one (hipodromo) or all (0), with today's
     * meeting: its number of races, current race (lowest open one, else the last) and that race's
     * state. validate 1 = only tracks with a meeting today. A track asked for by number that does
     * not qualify gives one row with ErrorCode 1 and the reason.
     */
    static List<Map<String, Object>> getDatos(Req r) throws Exception {
        int hipodromo = r.integer("hipodromo");
        List<Map<String, Object>> rows = new Sql("select x.ErrorCode, x.Error, x.IdDatos, x.Hipodromo, x.Descripcion,"
                + " x.DescripcionCorta, x.CantidadCarreras, x.CarreraActual,"
                + " coalesce((select c.Estado from Carreras c where c.IdReunion = x.IdDatos and c.Carrera = x.CarreraActual), '')"
                + " as EstadoCarrera from (select 0 as ErrorCode, '' as Error, coalesce(re.Id, 0) as IdDatos, h.Hipodromo,"
                + " h.Descripcion, h.DescripcionCorta,"
                + " (select count(*) from Carreras c where c.IdReunion = re.Id) as CantidadCarreras,"
                + " coalesce((select min(c.Carrera) from Carreras c where c.IdReunion = re.Id and c.Estado = 'Abierta'),"
                + " (select max(c.Carrera) from Carreras c where c.IdReunion = re.Id), 0) as CarreraActual"
                + " from Hipodromos h left join Reuniones re on re.Hipodromo = h.Hipodromo and re.Fecha = current_date"
                + " and re.Evento = ? where 1 = 1", r.integer("idEvento"))
                .andIf(!r.blank("estadoHipodromo"), "h.Estado = ?", r.text("estadoHipodromo").trim())
                .andIf(hipodromo != 0, "h.Hipodromo = ?", hipodromo)
                .andIf(r.integer("validate") == 1, "re.Id is not null")
                .append(") x").orderBy(null, "x.Hipodromo").rows();
        if (rows.isEmpty() && hipodromo != 0) {
            return Sql.one("ErrorCode", 1, "Error", "El hipódromo " + hipodromo + " no está habilitado o no tiene reunión hoy",
                    "IdDatos", 0, "Hipodromo", hipodromo, "Descripcion", "", "DescripcionCorta", "", "CantidadCarreras", 0,
                    "CarreraActual", 0, "EstadoCarrera", "");
        }
        return rows;
    }

    /** 4.5: today's races of a track (id / hipodromo 0 = any), with runners and last number. */
    static List<Map<String, Object>> getCarreras(Req r) throws Exception {
        return new Sql("select c.Id, re.Hipodromo, c.Carrera, c.Distancia, c.HoraApertura, c.HoraCierre, c.NombrePremio,"
                + " (select count(*) from Caballos cb where cb.IdCarrera = c.Id and cb.Estado = 'Habilitado') as Corren,"
                + " coalesce((select max(cast(cb.Caballo as int)) from Caballos cb where cb.IdCarrera = c.Id), 0) as UltimoInscripto,"
                + " c.Condicion, c.Estado, c.AnularCarrerasConfirmacion" + CARRERAS_HOY)
                .and("re.Evento = ?", r.integer("idEvento"))
                .andIf(r.integer("id") != 0, "c.Id = ?", r.integer("id"))
                .andIf(r.integer("hipodromo") != 0, "re.Hipodromo = ?", r.integer("hipodromo"))
                .orderBy(null, "re.Hipodromo, c.Carrera").rows();
    }

    /** 4.6: runners of today's meeting of a track, of one race (carrera 0 = all), one horse ("" = all). */
    static List<Map<String, Object>> getCaballosReunion(Req r) throws Exception {
        return new Sql("select c.Id as IdCaballosCabecera, cb.Id as IdCaballosDetalle, re.Hipodromo, c.Carrera, cb.Caballo,"
                + " cb.Letra, concat(cb.Caballo, cb.Letra) as CaballoMostrar, cb.Estado"
                + " from Caballos cb join Carreras c on c.Id = cb.IdCarrera join Reuniones re on re.Id = c.IdReunion"
                + " where re.Fecha = current_date")
                .and("re.Hipodromo = ?", r.integer("hipodromo"))
                .andIf(r.integer("carrera") != 0, "c.Carrera = ?", r.integer("carrera"))
                .andIf(!r.blank("caballo"), "cb.Caballo = ?", r.text("caballo").trim())
                .orderBy(null, "c.Carrera, cast(cb.Caballo as int), cb.Letra").rows();
    }

    /** 4.8: runner data of today's races in the app's IN lists ("(3)"), id 0 = any. */
    static List<Map<String, Object>> getJockeys(Req r) throws Exception {
        return new Sql("select cb.Id as IdRegistro, re.Hipodromo, c.Carrera, cb.Jockey as NombreJockey, cb.PesoJockey,"
                + " cb.Caballo as NumeroCaballo, cb.Letra as LetraCaballo, concat(cb.Caballo, cb.Letra) as CaballoMostrar,"
                + " cb.Nombre as NombreCaballo, cb.Peso as PesoCaballo, cb.Stud, cb.Cuidador, cb.Procedencia"
                + " from Caballos cb join Carreras c on c.Id = cb.IdCarrera join Reuniones re on re.Id = c.IdReunion"
                + " where re.Fecha = current_date")
                .andIf(r.integer("id") != 0, "cb.Id = ?", r.integer("id"))
                .andIn("re.Hipodromo", r.str("hipodromoIN"))
                .andIn("c.Carrera", r.str("carreraIN"))
                .orderBy(r.str("orderBy"), "re.Hipodromo, c.Carrera, cast(cb.Caballo as int)").rows();
    }

    // ---------------------------------------------------------------------------------------

    /** A race of today's meeting of a track; null when there is none. */
    private static Map<String, Object> carreraHoy(Connection c, int hipodromo, int carrera) throws SQLException {
        List<Map<String, Object>> l = Sql.query(c, "select c.Id, c.Estado, h.DescripcionCorta,"
                + " (select count(*) from Carreras k where k.IdReunion = re.Id) as CantidadCarreras"
                + CARRERAS_HOY.replace(" where ", " join Hipodromos h on h.Hipodromo = re.Hipodromo where ")
                + " and re.Hipodromo = ? and c.Carrera = ?", hipodromo, carrera);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * The bet rows of a race: normal rows ('' user) and the exception rows of usuario (or of the
     * terminal's user), a race's own row replacing the meeting-wide one (Carrera 0); multi-race bets
     * only where all their races exist. apuesta "" = every bet type. Normal rows first.
     */
    private static List<Map<String, Object>> apuestasCarrera(Connection c, int hipodromo, int carrera, String apuesta,
                                                             String usuario, int terminal) throws SQLException {
        Map<String, Object> race = carreraHoy(c, hipodromo, carrera);
        if (race == null) return new ArrayList<>();
        int cantidad = ((Number) race.get("CantidadCarreras")).intValue();
        StringBuilder pases = new StringBuilder();
        List<Object> p = new ArrayList<>();
        p.add(race.get("Id"));
        p.add(carrera);
        p.add(race.get("Estado"));
        for (int k = 2; k <= 9; k++) {
            pases.append(" case when a.Pases >= ").append(k).append(" then cast(? as int) else 0 end as CarreraPase").append(k).append(',');
            p.add(carrera + k - 1);
        }
        p.add(terminal);
        p.add(hipodromo);
        Sql q = new Sql("select case when a.Usuario = '' then 'Normal' else 'Excepcion' end as Grupo,"
                + " cast(? as int) as IdApuestasCabecera, a.Id as IdApuestasDetalle, a.Hipodromo, cast(? as int) as Carrera,"
                + " a.Apuesta, a.Estado, a.Valor, a.PorcentajeApuesta, a.PorcentajeCubierta, a.ValorMinimo, a.ValorMaximo,"
                + " a.EstadisticasDesde, a.Orden, a.RetencionUtilidadPorcentaje, a.PagoMaximoVale,"
                + " cast(? as varchar(10)) as AbiertaCerrada," + pases + " a.ValorMinimo2, a.ValorMaximo2, a.Place,"
                + " a.PorcentajeApuestaPago, cast(? as int) as Terminal, a.Pases"
                + " from ApuestasReunion a where a.Hipodromo = ?", p.toArray())
                .and("a.Carrera in (0, ?)", carrera)
                .and("not exists (select 1 from ApuestasReunion b where a.Carrera = 0 and b.Hipodromo = a.Hipodromo"
                        + " and b.Apuesta = a.Apuesta and b.Usuario = a.Usuario and b.Carrera = ?)", carrera)
                .and("(a.Usuario = '' or a.Usuario = ? or a.Usuario = (select t.Usuario from Terminales t where t.Terminal = ?))",
                        usuario == null ? "" : usuario.trim(), terminal)
                .and("a.Pases <= ?", cantidad - carrera + 1)
                .andIf(apuesta != null && !apuesta.trim().isEmpty(), "a.Apuesta = ?", apuesta == null ? "" : apuesta.trim());
        return q.orderBy(null, "case when a.Usuario = '' then 0 else 1 end, a.Orden, a.Apuesta").rows(c);
    }

    /** 4.7: the bet types of a race (APR30; Apostar4 reads the same rows without Grupo). */
    static List<Map<String, Object>> getApuestasReunion(Req r) throws Exception {
        try (Connection c = StandInServer.db()) {
            List<Map<String, Object>> rows = apuestasCarrera(c, r.integer("hipodromo"), r.integer("carrera"),
                    r.text("apuesta"), r.text("usuarioCuenta"), r.integer("terminal"));
            for (Map<String, Object> row : rows) row.remove("Pases");
            return rows;
        }
    }

    /** The bet row that applies to usuario: its exception overriding the normal row; null if not offered. */
    private static Map<String, Object> apuestaVigente(Connection c, int hipodromo, int carrera, String apuesta,
                                                      String usuario) throws SQLException {
        Map<String, Object> normal = null, excepcion = null;
        for (Map<String, Object> a : apuestasCarrera(c, hipodromo, carrera, apuesta, usuario, 0)) {
            if ("Normal".equals(a.get("Grupo"))) { if (normal == null) normal = a; }
            else if (excepcion == null) excepcion = a;
        }
        if (normal == null) return null;
        if (excepcion != null) {
            for (String k : new String[]{"Valor", "PorcentajeApuesta", "ValorMinimo", "ValorMaximo", "PagoMaximoVale"}) {
                normal.put(k, excepcion.get(k));
            }
        }
        return normal;
    }

    // ---------------------------------------------------------------------------------------
    // Compositions

    /** Kinds of bet: legs of the composition and how they combine. */
    private enum Tipo { SIMPLE, ORDENADA, NO_ORDENADA, COMBINADA, COMBINADA_NO_ORDENADA, PASES }

    private static final Map<String, Object[]> TIPOS = new HashMap<>();
    static {
        for (String s : new String[]{"GA", "PL", "TE", "GS", "GT"}) TIPOS.put(s, new Object[]{Tipo.SIMPLE, 1});
        TIPOS.put("EX", new Object[]{Tipo.ORDENADA, 2});
        TIPOS.put("TR", new Object[]{Tipo.ORDENADA, 3});
        TIPOS.put("CU", new Object[]{Tipo.ORDENADA, 4});
        TIPOS.put("QX", new Object[]{Tipo.ORDENADA, 5});
        TIPOS.put("IM", new Object[]{Tipo.NO_ORDENADA, 2});
        TIPOS.put("EC", new Object[]{Tipo.COMBINADA, 2});
        TIPOS.put("TC", new Object[]{Tipo.COMBINADA, 3});
        TIPOS.put("CC", new Object[]{Tipo.COMBINADA, 4});
        TIPOS.put("QC", new Object[]{Tipo.COMBINADA, 5});
        TIPOS.put("IC", new Object[]{Tipo.COMBINADA_NO_ORDENADA, 2});
    }

    /** The result of checking a composition: combinations, or 0 with an error code and text. */
    static final class Jugada {
        int combinaciones;
        int errorCode;
        String error = "";
        final List<Integer> carreras = new ArrayList<>(); // the races of the legs (multi-race bets)

        Jugada error(int code, String text) {
            combinaciones = 0;
            errorCode = code;
            error = text;
            return this;
        }
    }

    /**
     * Checks a composition of bet apuesta (its row as apuestaVigente gives it, or null) in race
     * carrera of today's meeting of hipodromo, against that meeting's runners.
     */
    static Jugada evaluar(Connection c, int hipodromo, int carrera, Map<String, Object> apuesta, String codigo,
                          String composicion) throws SQLException {
        Jugada j = new Jugada();
        String cod = codigo == null ? "" : codigo.trim().toUpperCase(Locale.ROOT);
        if (apuesta == null || !"Habilitada".equalsIgnoreCase((String) apuesta.get("Estado"))) {
            return j.error(6, "La apuesta " + cod + " no está habilitada en la carrera " + carrera);
        }
        int pases = ((Number) apuesta.get("Pases")).intValue();
        Object[] tipo = pases > 1 ? new Object[]{Tipo.PASES, pases} : TIPOS.getOrDefault(cod, new Object[]{Tipo.SIMPLE, 1});
        Tipo t = (Tipo) tipo[0];
        int k = (Integer) tipo[1];
        int partes = t == Tipo.ORDENADA || t == Tipo.NO_ORDENADA || t == Tipo.PASES ? k : 1;

        String comp = composicion == null ? "" : composicion.trim();
        if (comp.isEmpty()) return j.error(1, "Ingrese la composición");
        String[] legs = comp.split("/", -1);
        if (legs.length != partes) {
            return j.error(5, "La apuesta " + cod + " se juega en " + partes + (partes == 1 ? " parte" : " partes separadas por '/'"));
        }
        List<List<Integer>> caballos = new ArrayList<>();
        for (int i = 0; i < legs.length; i++) {
            int race = t == Tipo.PASES ? carrera + i : carrera;
            j.carreras.add(race);
            Map<Integer, String> corren = new TreeMap<>(); // number -> state
            for (Map<String, Object> h : Sql.query(c, "select cast(cb.Caballo as int) as N, cb.Estado from Caballos cb"
                    + " join Carreras c on c.Id = cb.IdCarrera join Reuniones re on re.Id = c.IdReunion"
                    + " where re.Fecha = current_date and re.Hipodromo = ? and c.Carrera = ?", hipodromo, race)) {
                corren.put(((Number) h.get("N")).intValue(), (String) h.get("Estado"));
            }
            if (corren.isEmpty()) return j.error(2, "La carrera " + race + " no tiene caballos inscriptos");
            Set<Integer> leg = new LinkedHashSet<>();
            String texto = legs[i].trim();
            if (texto.isEmpty()) return j.error(1, "Composición incompleta: falta la parte " + (i + 1));
            for (String token : texto.split("-", -1)) {
                token = token.trim();
                if (token.isEmpty()) return j.error(1, "Composición mal formada: " + comp);
                List<Integer> nuevos = new ArrayList<>();
                if (token.equals("*")) {
                    for (Map.Entry<Integer, String> e : corren.entrySet()) {
                        if ("Habilitado".equalsIgnoreCase(e.getValue())) nuevos.add(e.getKey());
                    }
                } else {
                    String[] partesRango = token.split("\\+", -1);
                    int anterior = -1;
                    for (String n : partesRango) {
                        if (!n.matches("\\d{1,2}")) return j.error(1, "Carácter no válido en la composición: " + token);
                        int numero = Integer.parseInt(n);
                        String estado = corren.get(numero);
                        if (estado == null) return j.error(2, "El caballo " + numero + " no corre en la carrera " + race);
                        if (!"Habilitado".equalsIgnoreCase(estado)) return j.error(3, "El caballo " + numero + " está retirado");
                        if (anterior >= 0) {
                            if (numero <= anterior) return j.error(1, "Rango no válido en la composición: " + token);
                            for (int m = anterior + 1; m < numero; m++) {
                                if ("Habilitado".equalsIgnoreCase(corren.get(m))) nuevos.add(m);
                            }
                        }
                        nuevos.add(numero);
                        anterior = numero;
                    }
                }
                for (Integer n : nuevos) {
                    if (!leg.add(n)) return j.error(4, "El caballo " + n + " está repetido en la composición");
                }
            }
            caballos.add(new ArrayList<>(leg));
        }

        long n;
        switch (t) {
            case SIMPLE: n = caballos.get(0).size(); break;
            case ORDENADA: n = ordenadas(caballos, 0, new ArrayList<>()); break;
            case NO_ORDENADA: {
                Set<String> pares = new java.util.HashSet<>();
                for (int a : caballos.get(0)) for (int b : caballos.get(1)) if (a != b) pares.add(Math.min(a, b) + "-" + Math.max(a, b));
                n = pares.size();
                break;
            }
            case COMBINADA: { n = 1; int size = caballos.get(0).size(); for (int i = 0; i < k; i++) n *= Math.max(0, size - i); break; }
            case COMBINADA_NO_ORDENADA: { int size = caballos.get(0).size(); n = (long) size * (size - 1) / 2; break; }
            default: { n = 1; for (List<Integer> l : caballos) n *= l.size(); }
        }
        if (n <= 0) return j.error(7, "La composición " + comp + " no forma ninguna combinación de " + cod);
        j.combinaciones = (int) Math.min(n, Integer.MAX_VALUE);
        return j;
    }

    /** Ordered tuples of different horses, one from each leg. */
    private static long ordenadas(List<List<Integer>> legs, int i, List<Integer> usados) {
        if (i == legs.size()) return 1;
        long n = 0;
        for (Integer h : legs.get(i)) {
            if (usados.contains(h)) continue;
            usados.add(h);
            n += ordenadas(legs, i + 1, usados);
            usados.remove(usados.size() - 1);
        }
        return n;
    }

    /** 4.9: Resultado = combinations of the composition, or 0 with ErrorCode and Error. */
    static List<Map<String, Object>> validarComposicion(Req r) throws Exception {
        try (Connection c = StandInServer.db()) {
            int hipodromo = r.integer("hipodromo"), carrera = r.integer("carrera");
            Map<String, Object> apuesta = apuestaVigente(c, hipodromo, carrera, r.text("apuesta"), "");
            Jugada j = evaluar(c, hipodromo, carrera, apuesta, r.text("apuesta"), r.text("composicion"));
            return Sql.one("Resultado", j.combinaciones, "ErrorCode", j.errorCode, "Error", j.error);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Tickets

    private static List<Map<String, Object>> grabarRespuesta(String errorCode, String error, int boleto, int proximo,
                                                             int rand, String nu) {
        return Sql.one("Codigo", boleto == 0 ? "" : String.valueOf(boleto), "ErrorCode", errorCode, "Error", error,
                "Codigo2", "", "Codigo2Descripcion", "", "Codigo3", "", "Codigo3Descripcion", "",
                "Codigo4", proximo == 0 ? "" : String.valueOf(proximo), "ProximoBoleto", String.valueOf(boleto),
                "Rand", String.valueOf(rand), "NU", nu);
    }

    private static List<Map<String, Object>> rechazo(String errorCode, String error) {
        return grabarRespuesta(errorCode, error, 0, 0, 0, "");
    }

    private static String pesos(BigDecimal v) {
        DecimalFormatSymbols s = new DecimalFormatSymbols(Locale.ROOT);
        s.setDecimalSeparator(',');
        s.setGroupingSeparator('.');
        return new DecimalFormat("$ ###,##0.00", s).format(v);
    }

    /**
     * 4.10: records the ticket boletoFull ("GA 5 2 20.0]": bet, composition, units, amount) for race
     * carrera of hipodromo, sold by usuarioName's terminal (or terminal), and takes its amount from
     * usuarioCuenta's account, all in one transaction.
     */
    static List<Map<String, Object>> grabarBoleto(Req r) throws Exception {
        String full = r.text("boletoFull").trim();
        if (full.endsWith("]")) full = full.substring(0, full.length() - 1).trim();
        String[] f = full.split("\\s+");
        if (f.length != 4) return rechazo("1", "Boleto mal formado: " + r.text("boletoFull"));
        String codigo = f[0].toUpperCase(Locale.ROOT), composicion = f[1];
        int vales;
        BigDecimal importeEnviado;
        try {
            vales = Integer.parseInt(f[2]);
            importeEnviado = new BigDecimal(f[3]);
        } catch (NumberFormatException e) {
            return rechazo("1", "Boleto mal formado: " + r.text("boletoFull"));
        }
        int hipodromo = r.integer("hipodromo"), carrera = r.integer("carrera");
        String usuarioName = r.text("usuarioName").trim();
        String usuarioCuenta = r.blank("usuarioCuenta") ? usuarioName : r.text("usuarioCuenta").trim();

        try (Connection c = StandInServer.db()) {
            c.setAutoCommit(false);
            try {
                List<Map<String, Object>> term = r.integer("terminal") != 0
                        ? Sql.query(c, "select t.Terminal, t.TipoUsuario, t.HabilitadaDeshabilitada from Terminales t where t.Terminal = ?", r.integer("terminal"))
                        : Sql.query(c, "select top 1 t.Terminal, t.TipoUsuario, t.HabilitadaDeshabilitada from Terminales t where t.Usuario = ? order by t.Terminal", usuarioName);
                if (term.isEmpty()) return rechazo("2", "El usuario '" + usuarioName + "' no tiene terminal asignada");
                int terminal = ((Number) term.get(0).get("Terminal")).intValue();
                if (!"Habilitada".equalsIgnoreCase((String) term.get(0).get("HabilitadaDeshabilitada"))) {
                    return rechazo("2", "La terminal " + terminal + " está deshabilitada");
                }
                List<Map<String, Object>> cuenta = Sql.query(c,
                        "select cu.Saldo, cu.UsuarioActivo, cu.UsuarioActivoMotivo from Cuentas cu where cu.Usuario = ?", usuarioCuenta);
                if (cuenta.isEmpty()) return rechazo("2", "El usuario '" + usuarioCuenta + "' no tiene cuenta");
                if (!"Si".equalsIgnoreCase((String) cuenta.get(0).get("UsuarioActivo"))) {
                    return rechazo("2", (String) cuenta.get(0).get("UsuarioActivoMotivo"));
                }

                Map<String, Object> race = carreraHoy(c, hipodromo, carrera);
                if (race == null) return rechazo("3", "La carrera " + carrera + " no se corre hoy en el hipódromo " + hipodromo);
                Map<String, Object> apuesta = apuestaVigente(c, hipodromo, carrera, codigo, usuarioCuenta);
                Jugada j = evaluar(c, hipodromo, carrera, apuesta, codigo, composicion);
                if (j.combinaciones == 0) return rechazo(String.valueOf(10 + j.errorCode), j.error);
                for (int leg : j.carreras) {
                    Map<String, Object> legRace = carreraHoy(c, hipodromo, leg);
                    if (legRace == null || !"Abierta".equalsIgnoreCase((String) legRace.get("Estado"))) {
                        return rechazo("3", "La carrera " + leg + " está cerrada");
                    }
                }

                BigDecimal minimo = (BigDecimal) apuesta.get("ValorMinimo"), maximo = (BigDecimal) apuesta.get("ValorMaximo");
                if (vales < minimo.intValue() || vales > maximo.intValue()) {
                    return rechazo("21", "Los vales de " + codigo + " deben estar entre " + minimo.intValue() + " y " + maximo.intValue());
                }
                BigDecimal valor = (BigDecimal) apuesta.get("Valor"), porcentaje = (BigDecimal) apuesta.get("PorcentajeApuesta");
                BigDecimal importe = valor.multiply(BigDecimal.valueOf((long) j.combinaciones * vales))
                        .multiply(BigDecimal.ONE.add(porcentaje.movePointLeft(2))).setScale(2, RoundingMode.HALF_UP);
                if (importe.subtract(importeEnviado).abs().compareTo(new BigDecimal("0.01")) >= 0) {
                    return rechazo("22", "El importe " + importeEnviado.toPlainString() + " no corresponde a la jugada ("
                            + importe.toPlainString() + ")");
                }
                BigDecimal saldo = (BigDecimal) cuenta.get(0).get("Saldo");
                if ("Usuario Móvil".equalsIgnoreCase((String) term.get(0).get("TipoUsuario")) && saldo.compareTo(importe) < 0) {
                    return rechazo("23", "Saldo insuficiente para apostar. (Saldo: " + pesos(saldo) + ")");
                }

                Object agr = Sql.value(c, "select top 1 p.AgrupadorSecuenciaBoletos from Parametros p order by p.Id");
                String agrupador = agr == null || agr.toString().trim().isEmpty() ? "SVP" : agr.toString().trim();
                Object prox = Sql.value(c, "select s.ProximoBoleto from BoletosSecuencias s where s.Agrupador = ? for update", agrupador);
                if (prox == null) {
                    Sql.update(c, "insert into BoletosSecuencias (Agrupador, ProximoBoleto) values (?, 1)", agrupador);
                    prox = 1;
                }
                int boleto = ((Number) prox).intValue();
                Sql.update(c, "update BoletosSecuencias set ProximoBoleto = ? where Agrupador = ?", boleto + 1, agrupador);
                int rand = ThreadLocalRandom.current().nextInt(1000, 10000);
                String nu = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%04d%06d", terminal % 10000, boleto % 1000000);
                Object orden = Sql.value(c, "select a.Orden from Apuestas a where a.Apuesta = ?", codigo);
                int[] pase = new int[5];
                for (int i = 1; i < j.carreras.size() && i <= 5; i++) pase[i - 1] = j.carreras.get(i);

                Sql.insert(c, "insert into Boletos (Agrupador, Boleto, Rand, NU, FechaReunion, Hipodromo, Carrera, CarreraPase2,"
                                + " CarreraPase3, CarreraPase4, CarreraPase5, CarreraPase6, Terminal, UsuarioName, UsuarioCuenta, NetAddress,"
                                + " TipoBoleto, BoletoFull, Apuesta, Orden, Composicion, Combinaciones, Vales, ValorApuesta, PorcentajeApuesta,"
                                + " Importe) values (?, ?, ?, ?, current_date, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        agrupador, boleto, rand, nu, hipodromo, carrera, pase[0], pase[1], pase[2], pase[3], pase[4], terminal,
                        usuarioName, usuarioCuenta, r.text("netAddress"), r.blank("tipoBoleto") ? "Boleto" : r.text("tipoBoleto"),
                        r.text("boletoFull"), codigo, orden == null ? 0 : orden, composicion, j.combinaciones, vales, valor,
                        porcentaje, importe);
                Map<String, Object> ticket = new HashMap<>();
                ticket.put("Hipodromo", hipodromo);
                ticket.put("Carrera", carrera);
                ticket.put("Terminal", terminal);
                ticket.put("Boleto", boleto);
                ticket.put("Rand", rand);
                ticket.put("NU", nu);
                ticket.put("Apuesta", codigo);
                ticket.put("Composicion", composicion);
                ticket.put("Vales", vales);
                CuentasMethods.movimiento(c, usuarioCuenta, "500", importe.negate(), "Apuesta B." + boleto + "-" + rand + " "
                        + race.get("DescripcionCorta") + " C." + carrera + " " + codigo + " " + composicion, ticket);
                c.commit();
                return grabarRespuesta("OK", "Jugada confirmada", boleto, boleto + 1, rand, nu);
            } finally {
                if (!c.getAutoCommit()) {
                    c.rollback(); // nothing to undo after a commit; a refusal or an error leaves no trace
                    c.setAutoCommit(true);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------

    /**
     * 4.30: accion "Apertura" opens, "Cierre" closes betting on race carrera of today's meeting of
     * hipodromo (closing records the time as HoraCierre). ErrorCode 1 and the reason when the race
     * does not exist, is already in that state, or accion is another word.
     */
    static List<Map<String, Object>> setAperturaCierreCarreras(Req r) throws Exception {
        int hipodromo = r.integer("hipodromo"), carrera = r.integer("carrera");
        String accion = r.text("accion").trim();
        boolean abrir = accion.equalsIgnoreCase("Apertura");
        if (!abrir && !accion.equalsIgnoreCase("Cierre")) {
            return Sql.one("ErrorCode", 1, "Error", "Acción desconocida: '" + accion + "' (Apertura o Cierre)");
        }
        try (Connection c = StandInServer.db()) {
            Map<String, Object> race = carreraHoy(c, hipodromo, carrera);
            if (race == null) {
                return Sql.one("ErrorCode", 1, "Error", "La carrera " + carrera + " no se corre hoy en el hipódromo " + hipodromo);
            }
            String nuevo = abrir ? "Abierta" : "Cerrada";
            if (nuevo.equalsIgnoreCase((String) race.get("Estado"))) {
                return Sql.one("ErrorCode", 1, "Error", "La carrera " + carrera + " ya está " + nuevo.toLowerCase(Locale.ROOT));
            }
            Sql.update(c, "update Carreras set Estado = ?, HoraCierre = ? where Id = ?", nuevo,
                    abrir ? "" : LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), race.get("Id"));
            return Sql.one("ErrorCode", 0, "Error", "");
        }
    }

    /** 4.17: live streams of the tracks (HTEV13), filtered by id, idHipodromo, hipodromo (0 = any), activo. */
    static List<Map<String, Object>> getHipodromosTransmisionEnVivo(Req r) throws Exception {
        return new Sql("select tv.Id as IdTransmisionEnVivo, tv.Descripcion1 as Descripcion1TransmisionEnVivo,"
                + " tv.Descripcion2 as Descripcion2TransmisionEnVivo, tv.Descripcion3 as Descripcion3TransmisionEnVivo,"
                + " tv.Url as UrlTransmisionEnVivo, tv.Activo as ActivoTransmisionEnVivo,"
                + " tv.VideoCodeYoutube as VideoCodeYoutubeTransmisionEnVivo, h.Id as IdHipodromo, h.Hipodromo,"
                + " h.Descripcion as DescripcionHipodromo, h.DescripcionCorta as DescripcionCortaHipodromo,"
                + " h.DividendosOperar as DividendosOperarHipodromo, h.DividendosTipo as DividendosTipoHipodromo"
                + " from HipodromosTransmisionEnVivo tv join Hipodromos h on h.Hipodromo = tv.Hipodromo where 1 = 1")
                .andIf(r.integer("id") != 0, "tv.Id = ?", r.integer("id"))
                .andIf(r.integer("idHipodromo") != 0, "h.Id = ?", r.integer("idHipodromo"))
                .andIf(r.integer("hipodromo") != 0, "h.Hipodromo = ?", r.integer("hipodromo"))
                .andIf(!r.blank("activo"), "tv.Activo = ?", r.text("activo").trim())
                .orderBy(r.str("orderBy"), "h.Hipodromo, tv.Id").rows();
    }
}
