/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * ServiceAsmx.asmx, accounts: GetCuentasSP (used by 26 screens) and, for the account screens: agency
 * groups (GetAgrupadoresAgenciasSP, svp_00000070_sp), terminals and supervisors
 * (SetActivarDesactivarCuentaSP, svp_00000043_sp, svp_00000045_sp), credit/payment requests
 * (GetCuentasSolicitudesSP, SetCuentasSolicitudesSP, SetCuentasSolicitudesProcesarSP), virtual wallets
 * (GetBilleterasVirtualesSP), debits/credits (GetCuentasConceptosSP, SetCuentasDebitosCreditosSP), the
 * summaries (GetCuentasMovimientosSP, GetCuentasMovimientosSalIniTotSP,
 * GetCuentasMovimientosTotalizadoSP) and supervisors' cash closes (GetCuentasCajasSP, SetCuentasCajasSP).
 * (Mobile_DB*TransmisionEnVivoSP are in MobileDbMethods; the wallet's WCF IService in ResimpleMethods.)
 *
 * Money: the app sends cents (int), the tables and answers hold currency units. Every write that
 * moves money goes through movimiento(), so balances (Cuentas.Saldo) and the summaries (sums of
 * CuentasMovimientos) always agree. Result conventions as the callers test them: ErrorCode/Error
 * (-1 = refused, Error shown), Code/Error (-1 = refused; SetCuentasSolicitudesSP "A" answers the
 * new request id in Code).
 */
package svpserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static svpserver.StandInServer.ASMX;

final class CuentasMethods {
    private CuentasMethods() { }

    static void register() {
        StandInServer.register(ASMX, "GetCuentasSP", CuentasMethods::getCuentas);
        StandInServer.register(ASMX, "GetAgrupadoresAgenciasSP", CuentasMethods::getAgrupadoresAgencias);
        StandInServer.register(ASMX, "svp_00000070_sp", CuentasMethods::setAgrupadorAgencia);
        StandInServer.register(ASMX, "SetActivarDesactivarCuentaSP", CuentasMethods::setActivarDesactivarCuenta);
        StandInServer.register(ASMX, "svp_00000043_sp", CuentasMethods::insertTerminal);
        StandInServer.register(ASMX, "svp_00000045_sp", CuentasMethods::updateTerminal);
        StandInServer.register(ASMX, "GetCuentasSolicitudesSP", CuentasMethods::getCuentasSolicitudes);
        StandInServer.register(ASMX, "SetCuentasSolicitudesSP", CuentasMethods::setCuentasSolicitudes);
        StandInServer.register(ASMX, "SetCuentasSolicitudesProcesarSP", CuentasMethods::procesarSolicitud);
        StandInServer.register(ASMX, "GetBilleterasVirtualesSP", CuentasMethods::getBilleterasVirtuales);
        StandInServer.register(ASMX, "GetCuentasConceptosSP", CuentasMethods::getCuentasConceptos);
        StandInServer.register(ASMX, "SetCuentasDebitosCreditosSP", CuentasMethods::setDebitosCreditos);
        StandInServer.register(ASMX, "GetCuentasMovimientosSP", CuentasMethods::getCuentasMovimientos);
        StandInServer.register(ASMX, "GetCuentasMovimientosSalIniTotSP", CuentasMethods::getSaldoInicialTotales);
        StandInServer.register(ASMX, "GetCuentasMovimientosTotalizadoSP", CuentasMethods::getTotalizado);
        StandInServer.register(ASMX, "GetCuentasCajasSP", CuentasMethods::getCuentasCajas);
        StandInServer.register(ASMX, "SetCuentasCajasSP", CuentasMethods::setCuentasCajas);
    }

    /** CUENTA29: an account with its balance and the data of the user's terminal. */
    static final String CUENTA_FIELDS = "cu.Id, cu.Identificacion, cu.Clave1, cu.Clave2, cu.Usuario, cu.Password,"
            + " cu.UsuarioActivo, cu.UsuarioActivoMotivo, cu.MensajeInicial, cu.Nombre as CuentaNombre,"
            + " cu.Apellido as CuentaApellido, cu.DocumentoTipo, cu.DocumentoNumero, cu.Email, cu.Saldo, cu.Banco,"
            + " cu.BancoSucursal, cu.BancoNumeroCuenta, cu.BancoCBU, cu.AgrupadorAgencia, cu.BancoCBUAlias,"
            + " cu.BancoTitular, cu.BancoCUITCUIL, t.IdRegistro as TerminalId, t.Terminal as Terminal,"
            + " t.Nombre as TerminalNombre, t.HabilitadaDeshabilitada as TerminalHabilitadaDeshabilitada,"
            + " t.TipoUsuario as TerminalTipoUsuario, t.SportTipoDividendo as TerminalSportTipoDividendo";

    /**
     * 4.1: the account(s) of usuario, also filtered by identificacion when it is given (every caller
     * sends null); both blank = all accounts. 0 rows = "no account".
     */
    static List<Map<String, Object>> getCuentas(Req r) throws Exception {
        return new Sql("select " + CUENTA_FIELDS
                + " from Cuentas cu left join Terminales t on t.Usuario = cu.Usuario where 1 = 1")
                .andIf(!r.blank("identificacion"), "cu.Identificacion = ?", r.text("identificacion").trim())
                .andIf(!r.blank("usuario"), "cu.Usuario = ?", r.text("usuario").trim())
                .orderBy(null, "cu.Id").rows();
    }

    /**
     * Moves money on usuario's account: inserts a CuentasMovimientos row with the concept of that code
     * (CuentasConceptos.Concepto, e.g. "500" for a bet) and the signed amount, and updates the
     * balance. ticket: Hipodromo, Carrera, Terminal, Boleto, Rand, NU, Apuesta, Composicion, Vales,
     * BoletoLPCSE, NU2 (null for none). Returns the new balance. Run it inside the caller's
     * transaction (c).
     */
    static BigDecimal movimiento(Connection c, String usuario, String concepto, BigDecimal importe,
                                 String descripcion, Map<String, Object> ticket) throws SQLException {
        Object idCuenta = Sql.value(c, "select Id from Cuentas where Usuario = ?", usuario);
        if (idCuenta == null) throw new SQLException("El usuario '" + usuario + "' no tiene cuenta");
        Object idConcepto = Sql.value(c, "select Id from CuentasConceptos where Concepto = ?", concepto);
        Sql.update(c, "update Cuentas set Saldo = Saldo + ? where Id = ?", importe, idCuenta);
        BigDecimal saldo = (BigDecimal) Sql.value(c, "select Saldo from Cuentas where Id = ?", idCuenta);
        Map<String, Object> t = ticket != null ? ticket : Map.of();
        Sql.insert(c, "insert into CuentasMovimientos (IdCuenta, IdConcepto, DescripcionMovimiento, Importe,"
                        + " SaldoMovimiento, Hipodromo, Carrera, Terminal, Boleto, Rand, NU, Apuesta, Composicion, Vales,"
                        + " BoletoLPCSE, NU2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                idCuenta, idConcepto, descripcion, importe, saldo,
                t.getOrDefault("Hipodromo", 0), t.getOrDefault("Carrera", 0), t.getOrDefault("Terminal", 0),
                t.getOrDefault("Boleto", 0), t.getOrDefault("Rand", 0), t.getOrDefault("NU", ""),
                t.getOrDefault("Apuesta", ""), t.getOrDefault("Composicion", ""), t.getOrDefault("Vales", 0),
                t.getOrDefault("BoletoLPCSE", 0), t.getOrDefault("NU2", ""));
        return saldo;
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Work done in one transaction on c (committed, or rolled back when it throws). */
    @FunctionalInterface
    interface Work<T> {
        T run(Connection c) throws Exception;
    }

    static <T> T tx(Work<T> work) throws Exception {
        try (Connection c = StandInServer.db()) {
            c.setAutoCommit(false);
            try {
                T out = work.run(c);
                c.commit();
                return out;
            } catch (Exception e) {
                c.rollback();
                throw e;
            }
        }
    }

    static List<Map<String, Object>> err(int code, String error) {
        return Sql.one("ErrorCode", code, "Error", error);
    }

    static List<Map<String, Object>> errId(int code, String error, int idRegistro) {
        return Sql.one("ErrorCode", code, "Error", error, "IdRegistro", idRegistro);
    }

    static List<Map<String, Object>> code(int code, String error) {
        return Sql.one("Code", code, "Error", error);
    }

    /** An amount the app sends in cents, in currency units. */
    static BigDecimal cents(int cents) {
        return BigDecimal.valueOf(cents, 2);
    }

    static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

    /** A date the app sends as "yyyyMMdd" (possibly followed by a time), or null when blank. */
    static LocalDate day(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String t = s.trim();
        try {
            return LocalDate.parse(t.length() > 8 ? t.substring(0, 8) : t, YMD);
        } catch (Exception e) {
            throw new StandInServer.Fault("Not a yyyyMMdd date: " + s);
        }
    }

    static Timestamp start(LocalDate d) {
        return Timestamp.valueOf(d.atStartOfDay());
    }

    /** Text of the account's group: that of its terminal, else the account's own. */
    static final String GRUPO_CUENTA = "coalesce(t.AgrupadorAgencia, cu.AgrupadorAgencia)";

    /**
     * The filters shared by the movement methods: usuarioCuentaIN, tipoUsuarioIN and
     * agrupadorAgenciaIN (the app's IN lists), the days fecha..fecha2 ("" = open), and
     * idCuentasCajas: -1 every movement, 0 those not yet in a supervisor's cash close, n those of
     * close n.
     */
    static Sql movimientosFiltrados(Sql s, Req r, boolean desde) {
        LocalDate f1 = day(r.str("fecha")), f2 = day(r.str("fecha2"));
        int caja = caja(r);
        return s.andIn("cu.Usuario", r.str("usuarioCuentaIN"))
                .andIn("t.TipoUsuario", r.str("tipoUsuarioIN"))
                .andIn(GRUPO_CUENTA, r.str("agrupadorAgenciaIN"))
                .andIf(desde && f1 != null, "cm.Fecha >= ?", f1 == null ? null : start(f1))
                .andIf(f2 != null, "cm.Fecha < ?", f2 == null ? null : start(f2.plusDays(1)))
                .andIf(caja >= 0, "cm.IdCuentasCajas = ?", caja);
    }

    /** idCuentasCajas as sent; -1 (every movement) when not sent. */
    static int caja(Req r) {
        return r.has("idCuentasCajas") ? r.integer("idCuentasCajas") : -1;
    }

    static final String MOVIMIENTOS_FROM = " from CuentasMovimientos cm join Cuentas cu on cu.Id = cm.IdCuenta"
            + " join CuentasConceptos cc on cc.Id = cm.IdConcepto left join Terminales t on t.Usuario = cu.Usuario";

    /** The codes of a group and of the groups below it. */
    static List<Object> subgrupos(Connection c, Object grupo) throws SQLException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : Sql.query(c, "with recursive g(Codigo, Nivel) as ("
                + " select a.Codigo, 0 from AgrupadoresAgencias a where a.Codigo = ?"
                + " union all select a.Codigo, g.Nivel + 1 from AgrupadoresAgencias a"
                + " join g on a.AgrupadorAgenciaPadre = g.Codigo where g.Nivel < 20) select Codigo from g", grupo)) {
            out.add(g.get("Codigo"));
        }
        return out;
    }

    // ---- groups and terminals --------------------------------------------------------------

    /**
     * 4.3: groups filtered by id (0 = any), codigo (an IN list when it starts with "(", else one
     * code; "" = any) and the parents' IN list agrupadorAgenciaPadreIN ("" / not sent = any).
     */
    static List<Map<String, Object>> getAgrupadoresAgencias(Req r) throws Exception {
        String codigo = r.text("codigo").trim();
        return new Sql("select a.IdRegistro, a.Codigo, a.Descripcion, a.Activo, a.Visualizar, a.AgrupadorAgenciaPadre,"
                + " a.VisualizarResto, a.AgrupadorAgenciaOrigen, a.IdInstitucion from AgrupadoresAgencias a where 1 = 1")
                .andIf(r.integer("id") != 0, "a.IdRegistro = ?", r.integer("id"))
                .andIf(!codigo.isEmpty() && !codigo.startsWith("("), "a.Codigo = ?", codigo)
                .andIn("a.Codigo", codigo.startsWith("(") ? codigo : null)
                .andIn("a.AgrupadorAgenciaPadre", r.str("agrupadorAgenciaPadreIN"))
                .orderBy(r.str("orderBy"), "a.Codigo").rows();
    }

    /**
     * 4.34: "A" adds a group under agrupadorAgenciaPadre (copying the racecourse access of
     * agrupadorAgenciaOrigen, when one is given); "M" changes the description and flags of group
     * idRegistro. ERR3ID.
     */
    static List<Map<String, Object>> setAgrupadorAgencia(Req r) throws Exception {
        String accion = r.text("accion").trim().toUpperCase();
        String codigo = r.text("codigo").trim(), descripcion = r.text("descripcion").trim();
        String origen = r.text("agrupadorAgenciaOrigen").trim();
        if (descripcion.isEmpty()) return errId(-1, "Debe ingresar una Descripción", 0);
        return tx(c -> {
            if ("A".equals(accion)) {
                if (codigo.isEmpty()) return errId(-1, "Debe ingresar un Código", 0);
                if (Sql.value(c, "select IdRegistro from AgrupadoresAgencias where Codigo = ?", codigo) != null) {
                    return errId(-1, "El grupo '" + codigo + "' ya existe", 0);
                }
                String padre = r.text("agrupadorAgenciaPadre").trim();
                if (!padre.isEmpty() && Sql.value(c, "select IdRegistro from AgrupadoresAgencias where Codigo = ?", padre) == null) {
                    return errId(-1, "El grupo padre '" + padre + "' no existe", 0);
                }
                int id = Sql.insert(c, "insert into AgrupadoresAgencias (Codigo, Descripcion, Activo, Visualizar, AgrupadorAgenciaPadre,"
                                + " VisualizarResto, AgrupadorAgenciaOrigen, IdInstitucion) values (?, ?, ?, ?, ?, ?, ?, ?)",
                        codigo, descripcion, siNo(r.str("activo")), siNo(r.str("visualizar")), padre,
                        siNo(r.str("visualizarResto")), origen, r.integer("idInstitucion"));
                if (!origen.isEmpty()) {
                    Sql.update(c, "insert into AgrupadoresAgenciasHipodromos (AgrupadorAgencia, Hipodromo)"
                            + " select ?, Hipodromo from AgrupadoresAgenciasHipodromos where AgrupadorAgencia = ?", codigo, origen);
                }
                return errId(0, "", id);
            }
            if ("M".equals(accion)) {
                int id = r.integer("idRegistro");
                if (Sql.value(c, "select IdRegistro from AgrupadoresAgencias where IdRegistro = ?", id) == null) {
                    return errId(-1, "El grupo no existe", id);
                }
                Sql.update(c, "update AgrupadoresAgencias set Descripcion = ?, Activo = ?, Visualizar = ?, VisualizarResto = ?"
                                + " where IdRegistro = ?", descripcion, siNo(r.str("activo")), siNo(r.str("visualizar")),
                        siNo(r.str("visualizarResto")), id);
                return errId(0, "", id);
            }
            return errId(-1, "Acción desconocida: '" + r.text("accion") + "'", 0);
        });
    }

    static String siNo(String v) {
        return v != null && v.trim().equalsIgnoreCase("No") ? "No" : "Si";
    }

    /**
     * 4.29: accion "Si" activates, "No" deactivates the account idCuenta of usuarioCuenta (and its
     * user's login); an inactive account is refused by every screen with its UsuarioActivoMotivo.
     */
    static List<Map<String, Object>> setActivarDesactivarCuenta(Req r) throws Exception {
        String accion = r.text("accion").trim();
        if (!accion.equalsIgnoreCase("Si") && !accion.equalsIgnoreCase("No")) {
            return err(-1, "Acción desconocida: '" + accion + "'");
        }
        boolean activar = accion.equalsIgnoreCase("Si");
        String motivo = activar ? "" : "Cuenta desactivada. Comuníquese con su agencia.";
        return tx(c -> {
            Object usuario = Sql.value(c, "select Usuario from Cuentas where Id = ?", r.integer("idCuenta"));
            if (usuario == null || !usuario.toString().equalsIgnoreCase(r.text("usuarioCuenta").trim())) {
                return err(-1, "La cuenta de '" + r.text("usuarioCuenta") + "' no existe");
            }
            Sql.update(c, "update Cuentas set UsuarioActivo = ?, UsuarioActivoMotivo = ? where Id = ?",
                    activar ? "Si" : "No", motivo, r.integer("idCuenta"));
            Sql.update(c, "update Usuarios set UsuarioActivo = ?, UsuarioActivoMotivo = ? where Usuario = ?",
                    activar ? "Si" : "No", motivo, usuario);
            return err(0, "");
        });
    }

    /** The terminal columns set from the parameters of svp_00000043_sp / svp_00000045_sp. */
    static final String[][] TERMINAL_COLUMNS = {
            {"Nombre", "nombre", "s"}, {"AltaBaja", "altaBaja", "s"}, {"HabilitadaDeshabilitada", "habilitadaDeshabilitada", "s"},
            {"Observaciones", "observaciones", "s"}, {"TipoUsuario", "tipoUsuario", "s"}, {"Password", "password", "s"},
            {"TopeImporteCancelados", "topeImporteCancelados", "$"}, {"TopeImportePagos", "topeImportePagos", "$"},
            {"DescripcionCorta", "descripcionCorta", "s"}, {"AgrupadorAgencia", "agrupadorAgencia", "s"},
            {"ImpuestoVentaPorcentajeLDCSE", "impuestoVentaPorcentajeLDCSE", "$"},
            {"ImpuestoPagosPorcentajeLDCSE", "impuestoPagosPorcentajeLDCSE", "$"},
            {"BolSorCantidadBoletosActivo", "bolSorCantidadBoletosActivo", "b"}, {"BolSorCantidadBoletos", "bolSorCantidadBoletos", "i"},
            {"BolSorCantidadBoletosTope", "bolSorCantidadBoletosTope", "i"}, {"BolSorCantidadBoletosImporte", "bolSorCantidadBoletosImporte", "$"},
            {"BolSorCantidadBoletosProximo", "bolSorCantidadBoletosProximo", "i"},
            {"BolSorImporteAcumuladoActivo", "bolSorImporteAcumuladoActivo", "b"}, {"BolSorImporteAcumulado", "bolSorImporteAcumulado", "$"},
            {"BolSorImporteAcumuladoTope", "bolSorImporteAcumuladoTope", "i"},
            {"BolSorImporteAcumuladoImporte", "bolSorImporteAcumuladoImporte", "$"},
            {"BolSorImporteAcumuladoProximo", "bolSorImporteAcumuladoProximo", "i"},
            {"BolSorImporteBoletoActivo", "bolSorImporteBoletoActivo", "b"}, {"BolSorImporteBoleto", "bolSorImporteBoleto", "i"},
            {"BolSorImporteBoletoTope", "bolSorImporteBoletoTope", "i"}, {"BolSorImporteBoletoImporte", "bolSorImporteBoletoImporte", "$"},
            {"BolSorImporteBoletoProximo", "bolSorImporteBoletoProximo", "i"}, {"SportTipoDividendo", "sportTipoDividendo", "s"}};

    static Object terminalValue(Req r, String[] col) {
        switch (col[2]) {
            case "$": return cents(r.integer(col[1]));
            case "i": return r.integer(col[1]);
            case "b": return r.bool(col[1]);
            default: return r.text(col[1]).trim();
        }
    }

    /** Checks shared by insert and update; null when the terminal data may be stored. */
    static String terminalInvalida(Connection c, Req r, int idRegistro) throws SQLException {
        int terminal = r.integer("terminal");
        if (terminal <= 0) return "Debe ingresar el número de Terminal";
        if (r.blank("nombre")) return "Debe ingresar una Descripción";
        String grupo = r.text("agrupadorAgencia").trim();
        if (Sql.value(c, "select IdRegistro from AgrupadoresAgencias where Codigo = ?", grupo) == null) {
            return "El grupo '" + grupo + "' no existe";
        }
        if (Sql.value(c, "select IdRegistro from Terminales where Terminal = ? and IdRegistro <> ?", terminal, idRegistro) != null) {
            return "La terminal " + terminal + " ya existe";
        }
        return null;
    }

    /**
     * 4.32: a new terminal (or supervisor) of usuario with its betting account (balance 0);
     * ERR3ID with the terminal's IdRegistro.
     */
    static List<Map<String, Object>> insertTerminal(Req r) throws Exception {
        String usuario = r.text("usuario").trim();
        return tx(c -> {
            String invalida = terminalInvalida(c, r, 0);
            if (invalida != null) return errId(-1, invalida, 0);
            if (usuario.isEmpty()) return errId(-1, "Debe ingresar un Usuario", 0);
            if (Sql.value(c, "select IdRegistro from Terminales where Usuario = ?", usuario) != null) {
                return errId(-1, "El usuario '" + usuario + "' ya tiene una terminal", 0);
            }
            StringBuilder cols = new StringBuilder("Terminal, Usuario"), marks = new StringBuilder("?, ?");
            List<Object> vals = new ArrayList<>(List.of(r.integer("terminal"), usuario));
            for (String[] col : TERMINAL_COLUMNS) {
                cols.append(", ").append(col[0]);
                marks.append(", ?");
                vals.add(terminalValue(r, col));
            }
            int id = Sql.insert(c, "insert into Terminales (" + cols + ") values (" + marks + ")", vals.toArray());
            if (Sql.value(c, "select Id from Cuentas where Usuario = ?", usuario) == null) {
                int idCuenta = Sql.insert(c, "insert into Cuentas (Usuario, Password) values (?, ?)", usuario, r.text("password"));
                Sql.update(c, "update Cuentas set Identificacion = ? where Id = ?", String.format("C-%06d", idCuenta), idCuenta);
            }
            actualizarCuentaTerminal(c, r, usuario);
            return errId(0, "", id);
        });
    }

    /** 4.33: changes terminal idRegistro and the personal data of its account; ERR3ID. */
    static List<Map<String, Object>> updateTerminal(Req r) throws Exception {
        int id = r.integer("idRegistro");
        return tx(c -> {
            Object usuario = Sql.value(c, "select Usuario from Terminales where IdRegistro = ?", id);
            if (usuario == null) return errId(-1, "La terminal no existe", id);
            String invalida = terminalInvalida(c, r, id);
            if (invalida != null) return errId(-1, invalida, id);
            StringBuilder set = new StringBuilder("Terminal = ?");
            List<Object> vals = new ArrayList<>(List.of(r.integer("terminal")));
            for (String[] col : TERMINAL_COLUMNS) {
                set.append(", ").append(col[0]).append(" = ?");
                vals.add(terminalValue(r, col));
            }
            vals.add(id);
            Sql.update(c, "update Terminales set " + set + " where IdRegistro = ?", vals.toArray());
            actualizarCuentaTerminal(c, r, usuario.toString());
            return errId(0, "", id);
        });
    }

    private static void actualizarCuentaTerminal(Connection c, Req r, String usuario) throws SQLException {
        Sql.update(c, "update Cuentas set Nombre = ?, Apellido = ?, Email = ?, DocumentoTipo = ?, DocumentoNumero = ?,"
                        + " AgrupadorAgencia = ? where Usuario = ?",
                r.text("usuarioNombre").trim(), r.text("usuarioApellido").trim(), r.text("email").trim(),
                r.blank("documentoTipo") ? "DNI" : r.text("documentoTipo").trim(), r.text("documentoNumero").trim(),
                r.text("agrupadorAgencia").trim(), usuario);
    }

    // ---- requests ------------------------------------------------------------------------------

    static final String SOLICITUD_FIELDS = "0 as Code, '' as Error, s.Id, s.IdCuenta, s.FechaCarga, s.Fecha, s.SolicitudTipo,"
            + " s.SolicitudImporte, s.SolicitudEstado, cu.Nombre as CuentaNombre, cu.Apellido as CuentaApellido,"
            + " cu.DocumentoTipo, cu.DocumentoNumero, cu.Email, cu.Saldo, cu.Identificacion as CuentaIdentificacion,"
            + " cu.Usuario as CuentaUsuario, s.Identificacion as SolicitudIdentificacion,"
            + " s.Identificacion2 as SolicitudIdentificacion2, s.TerminalProceso as SolicitudTerminalProceso,"
            + " coalesce(formatdatetime(s.FechaProceso, 'yyyy-MM-dd''T''HH:mm:ss'), '') as SolicitudFechaProceso,"
            + " s.SolicitudCondicion, s.TerminalCondicion,"
            + " coalesce(formatdatetime(s.FechaCondicion, 'yyyy-MM-dd''T''HH:mm:ss'), '') as FechaCondicion,"
            + " s.DescripcionCondicion";

    /** A request row that only carries Code -1 and its Error (every field present). */
    static List<Map<String, Object>> solicitudError(String error) {
        Map<String, Object> row = new LinkedHashMap<>(Sql.row("Code", -1, "Error", error, "Id", 0, "IdCuenta", 0,
                "FechaCarga", Sql.NO_DATE, "Fecha", Sql.NO_DATE, "SolicitudTipo", "", "SolicitudImporte", 0,
                "SolicitudEstado", "", "CuentaNombre", "", "CuentaApellido", "", "DocumentoTipo", "", "DocumentoNumero", "",
                "Email", "", "Saldo", 0, "CuentaIdentificacion", "", "CuentaUsuario", "", "SolicitudIdentificacion", "",
                "SolicitudIdentificacion2", "", "SolicitudTerminalProceso", 0, "SolicitudFechaProceso", "",
                "SolicitudCondicion", "", "TerminalCondicion", 0, "FechaCondicion", "", "DescripcionCondicion", ""));
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(row);
        return out;
    }

    /**
     * 4.25: the requests that operator usuarioCuenta may authorise: those of the accounts in the
     * operator's group and the groups below it. With identificacion, that request (in any state);
     * without, the pending ones, oldest first.
     */
    static List<Map<String, Object>> getCuentasSolicitudes(Req r) throws Exception {
        String operador = r.text("usuarioCuenta").trim();
        try (Connection c = StandInServer.db()) {
            Object grupo = Sql.value(c, "select coalesce(t.AgrupadorAgencia, cu.AgrupadorAgencia) from Cuentas cu"
                    + " left join Terminales t on t.Usuario = cu.Usuario where cu.Usuario = ?", operador);
            if (grupo == null) return solicitudError("El usuario '" + operador + "' no tiene cuenta");
            String identificacion = r.text("identificacion").trim();
            List<Object> grupos = subgrupos(c, grupo);
            return new Sql("select " + SOLICITUD_FIELDS + " from CuentasSolicitudes s join Cuentas cu on cu.Id = s.IdCuenta"
                    + " left join Terminales t on t.Usuario = cu.Usuario where " + GRUPO_CUENTA + " in ("
                    + "?, ".repeat(grupos.size() - 1) + "?)", grupos.toArray())
                    .andIf(!identificacion.isEmpty(), "s.Identificacion = ?", identificacion)
                    .andIf(identificacion.isEmpty(), "s.SolicitudEstado = 'Pendiente'")
                    .orderBy(null, "s.FechaCarga, s.Id").rows(c);
        }
    }

    /**
     * 4.26: "A" stores a pending request of account idCuenta (Code = its id); "M" adds the wallet
     * data (transactionNumber, access, userID) to request id. The state is changed only by
     * processing.
     */
    static List<Map<String, Object>> setCuentasSolicitudes(Req r) throws Exception {
        String accion = r.text("accion").trim().toUpperCase();
        int idCuenta = r.integer("idCuenta");
        return tx(c -> {
            List<Map<String, Object>> cuenta = Sql.query(c, "select Saldo, UsuarioActivo, UsuarioActivoMotivo from Cuentas where Id = ?", idCuenta);
            if (cuenta.isEmpty()) return code(-1, "La cuenta no existe");
            if ("A".equals(accion)) {
                if (!"Si".equalsIgnoreCase((String) cuenta.get(0).get("UsuarioActivo"))) {
                    return code(-1, (String) cuenta.get(0).get("UsuarioActivoMotivo"));
                }
                String tipo = r.text("solicitudTipo").trim();
                if (!tipo.equals("Crédito") && !tipo.equals("Pago")) return code(-1, "Tipo de solicitud desconocido: '" + tipo + "'");
                BigDecimal importe = cents(r.integer("solicitudImporte"));
                if (importe.signum() <= 0) return code(-1, "El importe debe ser mayor a cero");
                if (tipo.equals("Pago") && importe.compareTo((BigDecimal) cuenta.get(0).get("Saldo")) > 0) {
                    return code(-1, "El importe de pago es mayor a su saldo");
                }
                String identificacion = r.text("identificacion").trim();
                if (identificacion.isEmpty()) return code(-1, "Falta la identificación de la solicitud");
                if (Sql.value(c, "select Id from CuentasSolicitudes where Identificacion = ?", identificacion) != null) {
                    return code(-1, "La solicitud " + identificacion + " ya existe");
                }
                int id = Sql.insert(c, "insert into CuentasSolicitudes (IdCuenta, Identificacion, Identificacion2, SolicitudTipo,"
                                + " SolicitudImporte, SolicitudEstado, PorcentajeComisionBilletera, TransactionNumber, AccesoID,"
                                + " AccesoPassword, UserID) values (?, ?, ?, ?, ?, 'Pendiente', ?, ?, ?, ?, ?)",
                        idCuenta, identificacion, r.text("identificacion2").trim(), tipo, importe,
                        cents(r.integer("porcentajeComisionBilletera")), r.text("transactionNumber"), r.integer("accesoID"),
                        r.text("accesoPassword"), r.integer("userID"));
                return code(id, "");
            }
            if ("M".equals(accion)) {
                int id = r.integer("id");
                if (Sql.value(c, "select Id from CuentasSolicitudes where Id = ? and IdCuenta = ?", id, idCuenta) == null) {
                    return code(-1, "La solicitud no existe");
                }
                Sql.update(c, "update CuentasSolicitudes set TransactionNumber = ?, AccesoID = ?, AccesoPassword = ?, UserID = ?,"
                                + " PorcentajeComisionBilletera = ? where Id = ?", r.text("transactionNumber"), r.integer("accesoID"),
                        r.text("accesoPassword"), r.integer("userID"), cents(r.integer("porcentajeComisionBilletera")), id);
                return code(id, "");
            }
            return code(-1, "Acción desconocida: '" + r.text("accion") + "'");
        });
    }

    /**
     * 4.27: processes the pending request identificacion of account idCuenta: posts importe (cents,
     * negative for a payment) on the account with the concept the caller sends (its description the
     * caller's text), keeps conceptoPago and the condition with the request, and marks it
     * processed. A payment needs the balance to cover it.
     */
    static List<Map<String, Object>> procesarSolicitud(Req r) throws Exception {
        String identificacion = r.text("identificacion").trim();
        return tx(c -> {
            List<Map<String, Object>> s = Sql.query(c, "select s.Id, s.IdCuenta, s.SolicitudTipo, s.SolicitudImporte, s.SolicitudEstado,"
                    + " cu.Usuario, cu.Saldo from CuentasSolicitudes s join Cuentas cu on cu.Id = s.IdCuenta"
                    + " where s.Identificacion = ?", identificacion);
            if (s.isEmpty()) return code(-1, "Identificación inexistente");
            Map<String, Object> sol = s.get(0);
            if (((Number) sol.get("IdCuenta")).intValue() != r.integer("idCuenta")) {
                return code(-1, "La solicitud no es de la cuenta indicada");
            }
            if (!"Pendiente".equalsIgnoreCase((String) sol.get("SolicitudEstado"))) {
                return code(-1, "La solicitud ya fue procesada con anterioridad");
            }
            String tipo = (String) sol.get("SolicitudTipo");
            if (!tipo.equalsIgnoreCase(r.text("solicitudTipo").trim())) return code(-1, "El tipo no coincide con la solicitud");
            BigDecimal importe = cents(r.integer("importe"));
            BigDecimal solicitado = (BigDecimal) sol.get("SolicitudImporte");
            boolean pago = tipo.equalsIgnoreCase("Pago");
            if (importe.compareTo(pago ? solicitado.negate() : solicitado) != 0) {
                return code(-1, "El importe no coincide con la solicitud");
            }
            if (pago && solicitado.compareTo((BigDecimal) sol.get("Saldo")) > 0) {
                return code(-1, "El saldo de la cuenta no cubre el importe de la solicitud");
            }
            String concepto = r.text("concepto").trim();
            if (Sql.value(c, "select Id from CuentasConceptos where Concepto = ?", concepto) == null) {
                return code(-1, "Concepto inexistente: '" + concepto + "'");
            }
            String descripcion = r.blank("solicitudDescripcion") ? tipo : r.text("solicitudDescripcion").trim();
            Map<String, Object> ticket = new LinkedHashMap<>();
            ticket.put("Hipodromo", r.integer("hipodromo"));
            ticket.put("Carrera", r.integer("carrera"));
            ticket.put("Terminal", r.integer("terminal"));
            movimiento(c, (String) sol.get("Usuario"), concepto, importe, descripcion, ticket);
            String condicion = r.text("solicitudCondicion").trim();
            Timestamp ahora = Timestamp.valueOf(LocalDateTime.now().withNano(0));
            Sql.update(c, "update CuentasSolicitudes set SolicitudEstado = 'Procesada', FechaProceso = ?, TerminalProceso = ?,"
                            + " Concepto = ?, ConceptoPago = ?, DescripcionProceso = ?, SolicitudCondicion = ?, FechaCondicion = ?,"
                            + " TerminalCondicion = ? where Id = ?", ahora, r.integer("terminal"), concepto,
                    r.text("conceptoPago").trim(), descripcion, condicion, condicion.isEmpty() ? null : ahora,
                    r.integer("terminal"), sol.get("Id"));
            return code(((Number) sol.get("Id")).intValue(), "");
        });
    }

    /** 4.28: the wallets offered to group agrupadorAgencia (or to every group), by id/codigo/activo. */
    static List<Map<String, Object>> getBilleterasVirtuales(Req r) throws Exception {
        return new Sql("select b.Id, b.Codigo, b.Descripcion, b.PorcentajeComision, b.Activo, b.AccesoID, b.AccesoClave"
                + " from BilleterasVirtuales b where (b.AgrupadorAgencia = '' or b.AgrupadorAgencia = ?)", r.text("agrupadorAgencia").trim())
                .andIf(r.integer("id") != 0, "b.Id = ?", r.integer("id"))
                .andIf(!r.blank("codigo"), "b.Codigo = ?", r.text("codigo").trim())
                .andIf(!r.blank("activo"), "b.Activo = ?", r.text("activo").trim())
                .orderBy(null, "b.Descripcion").rows();
    }

    // ---- debits and credits ------------------------------------------------------------------

    /** 4.23: movement concepts by the IN lists idIN / conceptoIN ("" = all). */
    static List<Map<String, Object>> getCuentasConceptos(Req r) throws Exception {
        return new Sql("select cc.Id, cc.Concepto, cc.Descripcion, cc.Tipo, cc.Jerarquia from CuentasConceptos cc where 1 = 1")
                .andIn("cc.Id", r.str("idIN"))
                .andIn("cc.Concepto", r.str("conceptoIN"))
                .orderBy(null, "cc.Jerarquia, cc.Id").rows();
    }

    /**
     * 4.24: moves importe (cents) from terminalOrigen's account (conceptoOrigen, debit) to
     * terminalDestino's (conceptoDestino, credit), dated fecha (yyyyMMdd; today when blank). ERR2.
     */
    static List<Map<String, Object>> setDebitosCreditos(Req r) throws Exception {
        BigDecimal importe = cents(r.integer("importe"));
        LocalDate fecha = day(r.str("fecha"));
        if (importe.signum() <= 0) return err(-1, "El importe debe ser mayor a cero");
        if (r.integer("terminalOrigen") == r.integer("terminalDestino")) return err(-1, "Debe ingresar Entidades distintas");
        return tx(c -> {
            String[] usuarios = new String[2];
            String[] lado = {"Origen", "Destino"};
            for (int i = 0; i < 2; i++) {
                int terminal = r.integer("terminal" + lado[i]);
                Object u = Sql.value(c, "select t.Usuario from Terminales t join Cuentas cu on cu.Usuario = t.Usuario"
                        + " where t.Terminal = ?", terminal);
                if (u == null) return err(-1, "La terminal " + terminal + " (" + lado[i] + ") no existe o no tiene cuenta");
                usuarios[i] = u.toString();
                String concepto = r.text("concepto" + lado[i]).trim();
                if (Sql.value(c, "select Id from CuentasConceptos where Concepto = ?", concepto) == null) {
                    return err(-1, "Concepto inexistente (" + lado[i] + "): '" + concepto + "'");
                }
            }
            for (int i = 0; i < 2; i++) {
                String concepto = r.text("concepto" + lado[i]).trim();
                String descripcion = r.text("descripcion" + lado[i]).trim();
                movimiento(c, usuarios[i], concepto, i == 0 ? importe.negate() : importe, descripcion, null);
                if (fecha != null && !fecha.equals(LocalDate.now())) {
                    Sql.update(c, "update CuentasMovimientos set Fecha = ? where Id = (select max(m.Id) from CuentasMovimientos m"
                                    + " join Cuentas cu on cu.Id = m.IdCuenta where cu.Usuario = ?)",
                            Timestamp.valueOf(fecha.atTime(LocalDateTime.now().toLocalTime().withNano(0))), usuarios[i]);
                }
            }
            return err(0, "");
        });
    }

    // ---- summaries -------------------------------------------------------------------------

    static final String MOVIMIENTO_FIELDS = "cm.Id, cm.Fecha, cm.IdCuenta, cu.Usuario, cu.Nombre as CuentaNombre,"
            + " cu.Apellido as CuentaApellido, cu.Saldo as SaldoCuenta, cm.IdConcepto, cc.Concepto,"
            + " cc.Descripcion as DescripcionConcepto, cm.DescripcionMovimiento, cm.Importe, cm.Hipodromo, cm.Carrera,"
            + " cm.Terminal, cm.Boleto, cm.Rand, cm.NU, cm.Apuesta, cm.Composicion, cm.Vales, cm.BoletoLPCSE, cm.NU2,"
            + " cm.SaldoMovimiento, t.IdRegistro as TerminalIdRegistro, t.Terminal as TerminalNumero,"
            + " t.Nombre as TerminalNombre, t.TipoUsuario as TerminalTipoUsuario,"
            + " t.AgrupadorAgencia as TerminalAgrupadorAgencia, cm.IdCuentasCajas";

    /** 4.18: the movements of the filters (see movimientosFiltrados), in the app's orderBy. MOV30. */
    static List<Map<String, Object>> getCuentasMovimientos(Req r) throws Exception {
        return movimientosFiltrados(new Sql("select " + MOVIMIENTO_FIELDS + MOVIMIENTOS_FROM + " where 1 = 1"), r, true)
                .orderBy(r.str("orderBy"), "cu.Usuario, cm.Fecha, cm.Id").rows();
    }

    static final String SALDO_GROUP_FIELDS = "cm.IdCuenta, cu.Identificacion as IdentificacionCuenta, cu.Usuario,"
            + " cu.Nombre as CuentaNombre, cu.Apellido as CuentaApellido, cm.IdConcepto, cc.Concepto,"
            + " cc.Descripcion as DescripcionConcepto, sum(cm.Importe) as Importe";
    static final String SALDO_GROUP_BY = " group by cm.IdCuenta, cu.Identificacion, cu.Usuario, cu.Nombre, cu.Apellido,"
            + " cm.IdConcepto, cc.Concepto, cc.Descripcion";

    /**
     * 4.19: Bloque 1 = per account and concept, the movements before fecha (the opening balance);
     * Bloque 2 = per account and concept, the totals of fecha..fecha2.
     */
    static List<Map<String, Object>> getSaldoInicialTotales(Req r) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate f1 = day(r.str("fecha"));
        if (f1 != null) {
            Sql antes = new Sql("select 1 as Bloque, " + SALDO_GROUP_FIELDS + MOVIMIENTOS_FROM + " where cm.Fecha < ?", start(f1))
                    .andIn("cu.Usuario", r.str("usuarioCuentaIN"))
                    .andIn("t.TipoUsuario", r.str("tipoUsuarioIN"))
                    .andIn(GRUPO_CUENTA, r.str("agrupadorAgenciaIN"))
                    .andIf(caja(r) >= 0, "cm.IdCuentasCajas = ?", caja(r));
            out.addAll(antes.append(SALDO_GROUP_BY).orderBy(null, "cu.Usuario, cm.IdConcepto").rows());
        }
        out.addAll(movimientosFiltrados(new Sql("select 2 as Bloque, " + SALDO_GROUP_FIELDS + MOVIMIENTOS_FROM + " where 1 = 1"), r, true)
                .append(SALDO_GROUP_BY).orderBy(null, "cu.Usuario, cm.IdConcepto").rows());
        return out;
    }

    /** 4.20: per user and concept, the totals of the filtered movements. */
    static List<Map<String, Object>> getTotalizado(Req r) throws Exception {
        return movimientosFiltrados(new Sql("select cu.Usuario, cm.IdConcepto, cc.Concepto, cc.Descripcion as DescripcionConcepto,"
                + " sum(cm.Importe) as Importe" + MOVIMIENTOS_FROM + " where 1 = 1"), r, true)
                .append("group by cu.Usuario, cm.IdConcepto, cc.Concepto, cc.Descripcion")
                .orderBy(null, "cu.Usuario, cm.IdConcepto").rows();
    }

    /**
     * 4.21: cash closes by the IN lists idIN / idCuentaIN / usuarioCuentaIN and the day fechaCierre,
     * ordered by FechaCierre as fechaCierreOrder says (ASC / DESC).
     */
    static List<Map<String, Object>> getCuentasCajas(Req r) throws Exception {
        LocalDate cierre = day(r.str("fechaCierre"));
        String dir = r.text("fechaCierreOrder").trim().equalsIgnoreCase("ASC") ? "asc" : "desc";
        return new Sql("select k.Id, k.FechaCarga, k.FechaApertura, formatdatetime(k.FechaApertura, 'dd/MM/yyyy') as FechaAperturaString,"
                + " k.FechaCierre, formatdatetime(k.FechaCierre, 'dd/MM/yyyy') as FechaCierreString, k.IdCuenta,"
                + " cu.Identificacion as CuentaIdentificacion, cu.Usuario as CuentaUsuario, k.Estado, k.Descripcion,"
                + " k.ImporteApertura, k.SaldoCajero, k.SaldoClientes, k.ImporteTotal"
                + " from CuentasCajas k join Cuentas cu on cu.Id = k.IdCuenta where 1 = 1")
                .andIn("k.Id", r.str("idIN"))
                .andIf(cierre != null, "k.FechaCierre >= ? and k.FechaCierre < ?",
                        cierre == null ? null : start(cierre), cierre == null ? null : start(cierre.plusDays(1)))
                .andIn("k.IdCuenta", r.str("idCuentaIN"))
                .andIn("cu.Usuario", r.str("usuarioCuentaIN"))
                .orderBy(null, "k.FechaCierre " + dir + ", k.Id " + dir).rows();
    }

    /**
     * 4.22: closes the supervisor idCuenta's period fechaApertura..fechaCierre with the amounts
     * (cents) the screen computed, and marks the open movements of fecha1..fecha2 of the groups
     * agrupadorAgenciaIN as belonging to it (so the next period starts from this close). ERR2.
     */
    static List<Map<String, Object>> setCuentasCajas(Req r) throws Exception {
        LocalDate apertura = day(r.str("fechaApertura")), cierre = day(r.str("fechaCierre"));
        if (cierre == null) return err(-1, "Debe indicar la fecha de cierre");
        if (apertura == null) apertura = cierre;
        if (apertura.isAfter(cierre)) return err(-1, "La fecha de apertura es posterior a la de cierre");
        LocalDate desde = day(r.str("fecha1")), hasta = day(r.str("fecha2"));
        final LocalDate ap = apertura;
        return tx(c -> {
            int idCuenta = r.integer("idCuenta");
            if (Sql.value(c, "select Id from Cuentas where Id = ?", idCuenta) == null) return err(-1, "La cuenta no existe");
            if (Sql.value(c, "select Id from CuentasCajas where IdCuenta = ? and FechaCierre > ?", idCuenta, start(cierre)) != null) {
                return err(-1, "Ya existe un cierre posterior al " + cierre.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            }
            int id = Sql.insert(c, "insert into CuentasCajas (FechaApertura, FechaCierre, IdCuenta, Descripcion, ImporteApertura,"
                            + " SaldoCajero, SaldoClientes, ImporteTotal, AgrupadorAgenciaIN) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    start(ap), start(cierre), idCuenta, r.text("descripcion").trim(), cents(r.integer("importeApertura")),
                    cents(r.integer("saldoCajero")), cents(r.integer("saldoClientes")), cents(r.integer("importeTotal")),
                    r.text("agrupadorAgenciaIN"));
            Sql.update(c, "update CuentasMovimientos set IdCuentasCajas = ? where IdCuentasCajas = 0 and Fecha >= ? and Fecha < ?"
                            + " and IdCuenta in (select cu.Id from Cuentas cu left join Terminales t on t.Usuario = cu.Usuario"
                            + " where 1 = 1 " + Sql.inClause(GRUPO_CUENTA, r.str("agrupadorAgenciaIN")) + ")",
                    id, start(desde != null ? desde : LocalDate.of(1900, 1, 1)), start((hasta != null ? hasta : cierre).plusDays(1)));
            return err(0, "");
        });
    }
}
