/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * ServiceAsmx.asmx, accounts: GetCuentasSP (used by 26 screens).
 * [cuentas] adds here: GetAgrupadoresAgenciasSP, svp_00000070_sp, SetActivarDesactivarCuentaSP,
 * svp_00000043_sp, svp_00000045_sp, GetCuentasSolicitudesSP, SetCuentasSolicitudesSP,
 * SetCuentasSolicitudesProcesarSP, GetBilleterasVirtualesSP, GetCuentasConceptosSP,
 * SetCuentasDebitosCreditosSP, GetCuentasMovimientos*SP, GetCuentasCajasSP, SetCuentasCajasSP
 * (Mobile_DB*TransmisionEnVivoSP on StandInServer.MOBILE_DB; the WCF IService in ResimpleMethods).
 */
package svpserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import static svpserver.StandInServer.ASMX;

final class CuentasMethods {
    private CuentasMethods() { }

    static void register() {
        StandInServer.register(ASMX, "GetCuentasSP", CuentasMethods::getCuentas);
        // [cuentas]: StandInServer.register(ASMX, "GetAgrupadoresAgenciasSP", CuentasMethods::getAgrupadoresAgencias); ...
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
}
