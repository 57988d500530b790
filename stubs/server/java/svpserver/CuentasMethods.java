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
}
