/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * ServiceAsmx.asmx, what the SVP menu loads: terminals, active bet codes, mobile parameters; and
 * MataConexionesSP ("Cerrar Conexión"). numeroConexion selects the back-end database; the stand-in
 * has one, so it is accepted and not used.
 */
package svpserver;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static svpserver.StandInServer.ASMX;

final class MenuMethods {
    private MenuMethods() { }

    static void register() {
        StandInServer.register(ASMX, "GetTerminalesSP", MenuMethods::getTerminales);
        StandInServer.register(ASMX, "GetApuestasSP", MenuMethods::getApuestas);
        StandInServer.register(ASMX, "GetParametrosMovilSP", MenuMethods::getParametrosMovil);
        StandInServer.register(ASMX, "MataConexionesSP", MenuMethods::mataConexiones);
    }

    /** TERM40: a terminal row with its account (CuentaSaldo etc.); shared by the account screens. */
    static final String TERMINAL_FIELDS = "t.IdRegistro, t.Terminal, t.Nombre, t.AltaBaja, t.HabilitadaDeshabilitada,"
            + " t.Observaciones, t.TipoUsuario, t.Usuario, t.Password, t.ProximoComprobanteCaja,"
            + " t.TopeImporteCancelados, t.TopeImportePagos, t.DescripcionCorta, t.AgrupadorAgencia,"
            + " t.ImpuestoVentaPorcentajeLDCSE, t.ImpuestoPagosPorcentajeLDCSE, t.BolSorCantidadBoletosActivo,"
            + " t.BolSorCantidadBoletos, t.BolSorCantidadBoletosTope, t.BolSorCantidadBoletosImporte,"
            + " t.BolSorCantidadBoletosProximo, t.BolSorImporteAcumuladoActivo, t.BolSorImporteAcumulado,"
            + " t.BolSorImporteAcumuladoTope, t.BolSorImporteAcumuladoImporte, t.BolSorImporteAcumuladoProximo,"
            + " t.BolSorImporteBoletoActivo, t.BolSorImporteBoleto, t.BolSorImporteBoletoTope,"
            + " t.BolSorImporteBoletoImporte, t.BolSorImporteBoletoProximo, t.SportTipoDividendo,"
            + " cu.Id as CuentaId, cu.UsuarioActivo as CuentaUsuarioActivo, cu.Nombre as CuentaNombre,"
            + " cu.Apellido as CuentaApellido, cu.DocumentoTipo as CuentaDocumentoTipo,"
            + " cu.DocumentoNumero as CuentaDocumentoNumero, cu.Email as CuentaEmail, cu.Saldo as CuentaSaldo";

    /**
     * 4.2: terminals filtered by id, terminal (0 = any), habilitadaDeshabilitada, usuario ("" = any)
     * and the app's IN lists tipoUsuario / agrupadorAgencia (as given; "" = any).
     */
    static List<Map<String, Object>> getTerminales(Req r) throws Exception {
        return new Sql("select " + TERMINAL_FIELDS
                + " from Terminales t left join Cuentas cu on cu.Usuario = t.Usuario where 1 = 1")
                .andIf(r.integer("id") != 0, "t.IdRegistro = ?", r.integer("id"))
                .andIf(r.integer("terminal") != 0, "t.Terminal = ?", r.integer("terminal"))
                .andIf(!r.blank("habilitadaDeshabilitada"), "t.HabilitadaDeshabilitada = ?", r.text("habilitadaDeshabilitada").trim())
                .andIn("t.TipoUsuario", r.str("tipoUsuario"))
                .andIf(!r.blank("usuario"), "t.Usuario = ?", r.text("usuario").trim())
                .andIn("t.AgrupadorAgencia", r.str("agrupadorAgencia"))
                .orderBy(null, "t.Terminal").rows();
    }

    /** 4.35: bet codes filtered by id (0 = any), apuesta and activa ("" = any). */
    static List<Map<String, Object>> getApuestas(Req r) throws Exception {
        return new Sql("select a.IdRegistro, a.Apuesta, a.CodigoAsignado, a.Orden, a.Descripcion, a.Activa"
                + " from Apuestas a where 1 = 1")
                .andIf(r.integer("id") != 0, "a.IdRegistro = ?", r.integer("id"))
                .andIf(!r.blank("apuesta"), "a.Apuesta = ?", r.text("apuesta").trim())
                .andIf(!r.blank("activa"), "a.Activa = ?", r.text("activa").trim())
                .orderBy(null, "a.Orden, a.IdRegistro").rows();
    }

    /**
     * 4.36: the parameter rows of the user, Id 1 first (BoletosJugados reads rows[0]):
     * 1 general parameters with the user's terminal; 2 agency groups below the user's group (the
     * supervisors' groups); 3 the user's group and those below it (the terminals' groups);
     * 4 opening-cash concepts; 5 racecourses the user's group may access (none = all).
     */
    static List<Map<String, Object>> getParametrosMovil(Req r) throws Exception {
        String user = r.text("userName").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        try (Connection c = StandInServer.db()) {
            List<Map<String, Object>> term = Sql.query(c,
                    "select top 1 t.Terminal, t.AgrupadorAgencia from Terminales t where t.Usuario = ? order by t.Terminal", user);
            int terminal = term.isEmpty() ? 0 : ((Number) term.get(0).get("Terminal")).intValue();
            String grupo = term.isEmpty() ? "" : (String) term.get(0).get("AgrupadorAgencia");

            List<Map<String, Object>> general = Sql.query(c, "select top 1 p.* from Parametros p order by p.Id");
            Map<String, Object> p1 = paramRow(1);
            if (!general.isEmpty()) {
                Map<String, Object> g = general.get(0);
                for (String k : new String[]{"RazonSocialEmpresa", "NombreFantasiaAgenciaEmpresa", "EmpresaNombreCortoEmpresa",
                        "VigenciaBoletosAPagar", "AgrupadorSecuenciaBoletos", "DescripcionHipodromoAlternativo",
                        "ImprimirBoleto", "ImprimirPago", "ImprimirCancela"}) {
                    p1.put(k, g.get(k));
                }
            }
            p1.put("FechaMotor", Sql.value(c, "select cast(current_date as timestamp) as FechaMotor"));
            p1.put("Terminal", terminal);
            p1.put("AgrupadorAgenciaResultado", grupo);
            if (term.isEmpty()) {
                p1.put("Code", -1);
                p1.put("Error", "El usuario '" + user + "' no tiene terminal asignada");
            }
            out.add(p1);

            List<Map<String, Object>> grupos = Sql.query(c,
                    "with recursive g(Codigo, Nivel) as ("
                            + " select a.Codigo, 0 from AgrupadoresAgencias a where a.Codigo = ? and a.Activo = 'Si'"
                            + " union all select a.Codigo, g.Nivel + 1 from AgrupadoresAgencias a"
                            + " join g on a.AgrupadorAgenciaPadre = g.Codigo where a.Activo = 'Si' and g.Nivel < 20)"
                            + " select Codigo, Nivel from g order by Nivel, Codigo", grupo);
            for (Map<String, Object> g : grupos) {
                if (((Number) g.get("Nivel")).intValue() > 0) {
                    out.add(withValue(paramRow(2), "AgrupadorAgenciaResultado", g.get("Codigo")));
                }
            }
            for (Map<String, Object> g : grupos) {
                out.add(withValue(paramRow(3), "AgrupadorAgenciaResultado", g.get("Codigo")));
            }
            for (Map<String, Object> k : Sql.query(c,
                    "select cc.Id from CuentasConceptos cc where cc.CajaInicial = 'Si' order by cc.Id")) {
                out.add(withValue(paramRow(4), "IdCuentasConceptos", k.get("Id")));
            }
            for (Map<String, Object> h : Sql.query(c,
                    "select ah.Hipodromo from AgrupadoresAgenciasHipodromos ah where ah.AgrupadorAgencia = ? order by ah.Hipodromo",
                    grupo)) {
                out.add(withValue(paramRow(5), "HipodromoAccesoAA", h.get("Hipodromo")));
            }
        }
        return out;
    }

    /** A PM17 row with every field present. */
    private static Map<String, Object> paramRow(int id) {
        return Sql.row("Id", id, "Code", 0, "Error", "", "FechaMotor", "", "RazonSocialEmpresa", "",
                "NombreFantasiaAgenciaEmpresa", "", "EmpresaNombreCortoEmpresa", "", "VigenciaBoletosAPagar", "0",
                "AgrupadorSecuenciaBoletos", "", "Terminal", 0, "DescripcionHipodromoAlternativo", "",
                "ImprimirBoleto", "", "ImprimirPago", "", "ImprimirCancela", "", "AgrupadorAgenciaResultado", "",
                "IdCuentasConceptos", 0, "HipodromoAccesoAA", 0);
    }

    private static Map<String, Object> withValue(Map<String, Object> row, String k, Object v) {
        row.put(k, v);
        return row;
    }

    /**
     * 4.31: closes the open sessions of a login. ErrorCode 0 = done, and Error is the message the
     * screen shows; -1 = refused ("sa", no login given).
     */
    static List<Map<String, Object>> mataConexiones(Req r) throws Exception {
        String login = r.text("loginName").trim();
        if (login.isEmpty()) return Sql.one("ErrorCode", -1, "Error", "Debe ingresar el nombre de usuario");
        if (login.equalsIgnoreCase("sa")) {
            return Sql.one("ErrorCode", -1, "Error", "No está permitido cerrar las conexiones del usuario 'sa'");
        }
        int n = Sql.exec("delete from ConexionesActivas where LoginName = ?", login);
        return Sql.one("ErrorCode", 0, "Error", n == 0
                ? "El usuario '" + login + "' no tiene conexiones abiertas"
                : "Se cerraron " + n + (n == 1 ? " conexión" : " conexiones") + " del usuario '" + login + "'");
    }
}
