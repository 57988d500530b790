/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * ServiceMobile_DB.asmx: app version, users, main and SVP menus, installed entities and agencies.
 * Accounts: live-stream entries, Mobile_DBGetTransmisionEnVivoSP and Mobile_DBSetTransmisionEnVivoSP.
 */
package svpserver;

import java.sql.Connection;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static svpserver.StandInServer.MOBILE_DB;

final class MobileDbMethods {
    private MobileDbMethods() { }

    static void register() {
        StandInServer.register(MOBILE_DB, "Mobile_DBGetUpdateSP", MobileDbMethods::getUpdate);
        StandInServer.register(MOBILE_DB, "Mobile_DBGetUsuariosSP", MobileDbMethods::getUsuarios);
        StandInServer.register(MOBILE_DB, "Mobile_DBSetUsuariosSP", MobileDbMethods::setUsuarios);
        StandInServer.register(MOBILE_DB, "Mobile_DBGetMenuGeneralItemsSP", MobileDbMethods::getMenuGeneralItems);
        StandInServer.register(MOBILE_DB, "Mobile_DBGetMenuItemsSP", MobileDbMethods::getMenuItems);
        StandInServer.register(MOBILE_DB, "Mobile_DBGetEntidadesInstaladasSP", MobileDbMethods::getEntidadesInstaladas);
        StandInServer.register(MOBILE_DB, "Mobile_DBGetEntidadesInstaladasApostarSP", MobileDbMethods::getEntidadesInstaladasApostar);
        // accounts
        StandInServer.register(MOBILE_DB, "Mobile_DBGetTransmisionEnVivoSP", MobileDbMethods::getTransmisionEnVivo);
        StandInServer.register(MOBILE_DB, "Mobile_DBSetTransmisionEnVivoSP", MobileDbMethods::setTransmisionEnVivo);
    }

    /** 5.1: the latest version row of the application. */
    static List<Map<String, Object>> getUpdate(Req r) throws Exception {
        return new Sql("select top 1 a.Id, a.ApplicationId, a.VersionCode, a.VersionName, a.Url1, a.Url2, a.Url3, a.Url4,"
                + " a.Url5, a.Activo, a.Url1Descripcion, a.Url2Descripcion, a.Url3Descripcion, a.Url4Descripcion,"
                + " a.Url5Descripcion, a.UpdateRequerido from Aplicaciones a where a.ApplicationId = ? order by a.Id desc",
                r.text("applicationId")).rows();
    }

    static final String USUARIO_FIELDS = "u.Id, u.Usuario, u.Password, u.IMEI, u.Email, u.Nivel, u.DeviceUniqueID,"
            + " u.UsuarioActivo, u.UsuarioActivoMotivo, u.MensajeInicial, u.CuentaActivada, u.UsuarioNombre,"
            + " u.UsuarioApellido, u.DocumentoTipo, u.DocumentoNumero";

    /** 5.2: the user(s) by usuario, or by documentoNumero / cuit when those are given. */
    static List<Map<String, Object>> getUsuarios(Req r) throws Exception {
        if (r.blank("usuario") && r.blank("documentoNumero") && r.blank("cuit")) return new ArrayList<>();
        return new Sql("select " + USUARIO_FIELDS + " from Usuarios u where 1 = 1")
                .andIf(!r.blank("usuario"), "u.Usuario = ?", r.text("usuario").trim())
                .andIf(!r.blank("documentoNumero"), "u.DocumentoNumero = ?", r.text("documentoNumero").trim())
                .andIf(!r.blank("cuit"), "u.Cuit = ?", r.text("cuit").trim())
                .orderBy(null, "u.Id").rows();
    }

    // ---- Mobile_DBSetUsuariosSP --------------------------------------------------------------

    /** The string parameters, each stored in the column of the same name capitalised. */
    static final String[] USUARIO_TEXT = {"usuario", "password", "IMEI", "email", "nivel", "deviceUniqueID",
            "usuarioActivo", "usuarioActivoMotivo", "mensajeInicial", "documentoTipo", "documentoNumero",
            "usuarioGuid", "usuarioNombre", "usuarioApellido", "tokenFCM", "appVersionName",
            "unidadMedidaCoordenadasGeograficas", "ultimaLatitud", "ultimaLongitud", "ultimaGeolocalizacion",
            "cuentaActivada", "tipoUsuario", "entidadInstalada", "manufacturer", "model", "board"};
    static final String[] USUARIO_INT = {"appVersionCode", "idEntidadesInstaladasApostar"};
    /**
     * On "M", null leaves a column unchanged; for these the callers also send "" (or 0) to mean
     * "unchanged" (ActualizarCuenta and ABMTerminales send "" device data, Login sends "" when it has
     * no token or position).
     */
    static final Set<String> EMPTY_IS_UNCHANGED = Set.of("ultimaFechaLogin", "cuentaActivada", "tipoUsuario",
            "entidadInstalada", "manufacturer", "model", "board", "tokenFCM", "unidadMedidaCoordenadasGeograficas",
            "ultimaLatitud", "ultimaLongitud", "ultimaGeolocalizacion", "idEntidadesInstaladasApostar", "appVersionCode");

    static String column(String param) {
        return "IMEI".equals(param) ? param : Character.toUpperCase(param.charAt(0)) + param.substring(1);
    }

    static List<Map<String, Object>> code(int code, String error) {
        return Sql.one("Code", code, "Error", error);
    }

    /** 5.3: "A" insert, "M" update the non-null (and not "unchanged") fields, "B" delete (by id or usuario). */
    static List<Map<String, Object>> setUsuarios(Req r) throws Exception {
        String accion = r.text("accion").trim().toUpperCase();
        String usuario = r.str("usuario") == null ? null : r.str("usuario").trim();
        try (Connection c = StandInServer.db()) {
            switch (accion) {
                case "A": {
                    if (usuario == null || usuario.isEmpty()) return code(-1, "Debe ingresar el usuario");
                    if (r.blank("password")) return code(-1, "Debe ingresar la contraseña");
                    if (Sql.value(c, "select Id from Usuarios where Usuario = ?", usuario) != null) {
                        return code(-1, "El usuario '" + usuario + "' ya existe");
                    }
                    StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
                    List<Object> vals = new ArrayList<>();
                    for (String p : USUARIO_TEXT) {
                        cols.append(column(p)).append(", ");
                        marks.append("?, ");
                        vals.add("usuario".equals(p) ? usuario : r.text(p));
                    }
                    for (String p : USUARIO_INT) {
                        cols.append(column(p)).append(", ");
                        marks.append("?, ");
                        vals.add(r.integer(p));
                    }
                    cols.append("UltimaFechaLogin");
                    marks.append("?");
                    vals.add(loginDate(r.str("ultimaFechaLogin")));
                    int id = Sql.insert(c, "insert into Usuarios (" + cols + ") values (" + marks + ")", vals.toArray());
                    return code(id, "");
                }
                case "M": {
                    Integer id = target(c, r.integer("id"), usuario);
                    if (id == null) return code(-1, "El usuario no existe");
                    if (usuario != null && !usuario.isEmpty() && Sql.value(c,
                            "select Id from Usuarios where Usuario = ? and Id <> ?", usuario, id) != null) {
                        return code(-1, "El usuario '" + usuario + "' ya existe");
                    }
                    StringBuilder set = new StringBuilder();
                    List<Object> vals = new ArrayList<>();
                    for (String p : USUARIO_TEXT) {
                        String v = r.str(p);
                        if (v == null || (v.isEmpty() && EMPTY_IS_UNCHANGED.contains(p))) continue;
                        if ("usuario".equals(p) && v.trim().isEmpty()) continue;
                        set.append(column(p)).append(" = ?, ");
                        vals.add("usuario".equals(p) ? v.trim() : v);
                    }
                    for (String p : USUARIO_INT) {
                        Integer v = r.intOrNull(p);
                        if (v == null || v == 0) continue;
                        set.append(column(p)).append(" = ?, ");
                        vals.add(v);
                    }
                    // Login sends its device token and app version: that is a login, stamped now.
                    Timestamp login = loginDate(r.str("ultimaFechaLogin"));
                    if (login == null && (r.str("tokenFCM") != null || r.str("appVersionName") != null)) {
                        login = Timestamp.valueOf(LocalDateTime.now().withNano(0));
                    }
                    if (login != null) {
                        set.append("UltimaFechaLogin = ?, ");
                        vals.add(login);
                    }
                    if (set.length() > 0) {
                        vals.add(id);
                        Sql.update(c, "update Usuarios set " + set.substring(0, set.length() - 2) + " where Id = ?",
                                vals.toArray());
                    }
                    return code(id, "");
                }
                case "B": {
                    Integer id = target(c, r.integer("id"), usuario);
                    if (id == null) return code(-1, "El usuario no existe");
                    Sql.update(c, "delete from Usuarios where Id = ?", id);
                    return code(id, "");
                }
                default:
                    return code(-1, "Acción desconocida: '" + r.text("accion") + "'");
            }
        }
    }

    /** The user of the call: by id when it is not 0, else by usuario. */
    private static Integer target(Connection c, int id, String usuario) throws Exception {
        Object v = id != 0 ? Sql.value(c, "select Id from Usuarios where Id = ?", id)
                : usuario == null || usuario.isEmpty() ? null
                : Sql.value(c, "select Id from Usuarios where Usuario = ?", usuario);
        return v == null ? null : ((Number) v).intValue();
    }

    /** ultimaFechaLogin text ("" = none) in the forms the app builds: yyyyMMdd[ HH:mm:ss] or ISO. */
    private static Timestamp loginDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String t = s.trim();
        for (String p : new String[]{"yyyyMMdd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return Timestamp.valueOf(LocalDateTime.parse(t, DateTimeFormatter.ofPattern(p)));
            } catch (Exception ignored) { }
        }
        try {
            return Timestamp.valueOf(java.time.LocalDate.parse(t, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay());
        } catch (Exception e) {
            throw new StandInServer.Fault("ultimaFechaLogin is not a date: " + s);
        }
    }

    // ---- menus -------------------------------------------------------------------------------

    /** 5.4: the active main-menu options, for an existing user. */
    static List<Map<String, Object>> getMenuGeneralItems(Req r) throws Exception {
        return new Sql("select m.Id, m.Codigo, m.Jerarquia, m.Descripcion from MenuGeneralItems m"
                + " where m.Activo = 'Si' and exists (select 1 from Usuarios u where u.Usuario = ? and u.UsuarioActivo = 'Si')",
                r.text("usuario").trim())
                .orderBy(null, "m.Orden, m.Id").rows();
    }

    /** 5.5: the SVP options of the user's type (the user's own type or that of the user's terminal). */
    static List<Map<String, Object>> getMenuItems(Req r) throws Exception {
        return new Sql("select m.Id, m.Codigo, m.Jerarquia, m.Descripcion, m.TipoUsuario"
                + " from MenuItems m join Usuarios u on u.Usuario = ?"
                + " where m.Activo = 'Si' and (m.TipoUsuario = u.TipoUsuario"
                + "   or exists (select 1 from Terminales t where t.Usuario = u.Usuario and t.TipoUsuario = m.TipoUsuario))",
                r.text("usuario").trim())
                .orderBy(null, "m.Orden, m.Id").rows();
    }

    // ---- entities ----------------------------------------------------------------------------

    /** 6.1: installed entities; a user tied to one (Usuarios.EntidadInstalada) sees only that one. */
    static List<Map<String, Object>> getEntidadesInstaladas(Req r) throws Exception {
        return new Sql("select ei.Id, ei.Codigo, ei.Descripcion, ei.Conexion from EntidadesInstaladas ei where 1 = 1")
                .andIf(!r.blank("usuario"), "not exists (select 1 from Usuarios u where u.Usuario = ?"
                        + " and u.EntidadInstalada <> '' and u.EntidadInstalada <> ei.Codigo)", r.text("usuario").trim())
                .orderBy(r.str("orderBy"), "ei.Descripcion").rows();
    }

    /**
     * 6.2: agencies where one can bet, with the app's where/orderBy fragments (aliases eia, ei) as
     * given. A user tied to an agency (Usuarios.IdEntidadesInstaladasApostar) or to an entity sees
     * only that one; usuario "" = everyone's list.
     */
    static List<Map<String, Object>> getEntidadesInstaladasApostar(Req r) throws Exception {
        return new Sql("select eia.Id as IdEntidadesInstaladasApostar,"
                + " eia.AgrupadorAgencia as EntidadesInstaladasApostarAgrupadorAgencia,"
                + " eia.Descripcion1 as EntidadesInstaladasApostarDescripcion1,"
                + " eia.Descripcion2 as EntidadesInstaladasApostarDescripcion2,"
                + " eia.DisponibleApostar as EntidadesInstaladasApostarDisponibleApostar,"
                + " ei.Id as IdEntidadesInstaladas, ei.Codigo as EntidadesInstaladasCodigo,"
                + " ei.Descripcion as EntidadesInstaladasDescripcion, ei.Conexion as EntidadesInstaladasConexion,"
                + " eia.EntidadEmail as EntidadesInstaladasApostarEntidadEmail,"
                + " eia.EntidadEmail2 as EntidadesInstaladasApostarEntidadEmail2,"
                + " eia.EntidadBanco as EntidadesInstaladasApostarEntidadBanco,"
                + " eia.EntidadNumeroCuenta as EntidadesInstaladasApostarEntidadNumeroCuenta,"
                + " eia.EntidadCBU as EntidadesInstaladasApostarEntidadCBU,"
                + " eia.EntidadCBUAlias as EntidadesInstaladasApostarEntidadCBUAlias,"
                + " eia.EntidadTitular as EntidadesInstaladasApostarEntidadTitular,"
                + " eia.EntidadCUITCUIL as EntidadesInstaladasApostarEntidadCUITCUIL,"
                + " eia.EntidadTelefono as EntidadesInstaladasApostarEntidadTelefono,"
                + " eia.EntidadTelefono2 as EntidadesInstaladasApostarEntidadTelefono2,"
                + " eia.EntidadWhatsapp as EntidadesInstaladasApostarEntidadWhatsapp,"
                + " eia.EntidadWhatsapp2 as EntidadesInstaladasApostarEntidadWhatsapp2,"
                + " eia.UrlTerminosCondiciones as EntidadesInstaladasApostarUrlTerminosCondiciones,"
                + " eia.Url2 as EntidadesInstaladasApostarUrl2, eia.Url3 as EntidadesInstaladasApostarUrl3,"
                + " eia.Url4 as EntidadesInstaladasApostarUrl4, eia.Url5 as EntidadesInstaladasApostarUrl5"
                + " from EntidadesInstaladasApostar eia join EntidadesInstaladas ei on ei.Id = eia.IdEntidadesInstaladas"
                + " where 1 = 1")
                .andIf(!r.blank("usuario"), "not exists (select 1 from Usuarios u where u.Usuario = ? and"
                        + " ((u.IdEntidadesInstaladasApostar <> 0 and u.IdEntidadesInstaladasApostar <> eia.Id)"
                        + " or (u.EntidadInstalada <> '' and u.EntidadInstalada <> ei.Codigo)))", r.text("usuario").trim())
                .andWhere(r.str("where"))
                .orderBy(r.str("orderBy"), "eia.Id").rows();
    }

    // ---- live-stream entries ------------------------------------------------------------------

    /** 5.6: live-stream entries by id (0 = any) and activo ("" = any). TEV8. */
    static List<Map<String, Object>> getTransmisionEnVivo(Req r) throws Exception {
        return new Sql("select v.Id, v.FechaCarga, v.Descripcion1, v.Descripcion2, v.Descripcion3, v.Url, v.Activo,"
                + " v.VideoCodeYoutube from TransmisionEnVivo v where 1 = 1")
                .andIf(r.integer("id") != 0, "v.Id = ?", r.integer("id"))
                .andIf(!r.blank("activo"), "v.Activo = ?", r.text("activo").trim())
                .orderBy(null, "v.Id").rows();
    }

    /** 5.7: "A" adds an entry (Code = its id), "M" changes entry id. CODE2. */
    static List<Map<String, Object>> setTransmisionEnVivo(Req r) throws Exception {
        String accion = r.text("accion").trim().toUpperCase();
        if (r.blank("descripcion1")) return code(-1, "Debe ingresar una Descripción 1");
        if (r.blank("url")) return code(-1, "Debe ingresar una Url");
        String activo = r.text("activo").trim().equalsIgnoreCase("No") ? "No" : "Si";
        Object[] vals = {r.text("descripcion1").trim(), r.text("descripcion2").trim(), r.text("descripcion3").trim(),
                r.text("url").trim(), activo, r.text("videoCodeYoutube").trim()};
        try (Connection c = StandInServer.db()) {
            if ("A".equals(accion)) {
                return code(Sql.insert(c, "insert into TransmisionEnVivo (Descripcion1, Descripcion2, Descripcion3, Url, Activo,"
                        + " VideoCodeYoutube) values (?, ?, ?, ?, ?, ?)", vals), "");
            }
            if ("M".equals(accion)) {
                int id = r.integer("id");
                Object[] set = java.util.Arrays.copyOf(vals, vals.length + 1);
                set[vals.length] = id;
                if (Sql.update(c, "update TransmisionEnVivo set Descripcion1 = ?, Descripcion2 = ?, Descripcion3 = ?, Url = ?,"
                        + " Activo = ?, VideoCodeYoutube = ? where Id = ?", set) == 0) {
                    return code(-1, "La transmisión en vivo no existe");
                }
                return code(id, "");
            }
            return code(-1, "Acción desconocida: '" + r.text("accion") + "'");
        }
    }
}
