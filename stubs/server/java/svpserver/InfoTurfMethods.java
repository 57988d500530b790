/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * Race information:
 *   ServiceInfoTurf_DB.asmx: InfoTurf_DBGetCalendarioHeaderSP, InfoTurf_DBGetCalendarioGroup1SP,
 *     InfoTurf_DBGetCalendarioGroup1ItemsSP (the calendar from the date sent on: days → groups →
 *     items; the app filters groups and items by the chosen day and group), InfoTurf_DBGetNoticiasSP;
 *   ServiceAsmx.asmx: GetHipodromosInfoSP (track documents of a day; GetHipodromosTransmisionEnVivoSP,
 *     a racecourse's live stream, is ApostarMethods');
 *   (the live streams of Mobile_DBGetTransmisionEnVivoSP are MobileDbMethods').
 * GET /img/<Nombre>.png: a small PNG of the colour that table Imagenes gives the name (news images).
 */
package svpserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static svpserver.StandInServer.ASMX;
import static svpserver.StandInServer.INFOTURF;

final class InfoTurfMethods {
    private InfoTurfMethods() { }

    static void register() {
        StandInServer.register(INFOTURF, "InfoTurf_DBGetCalendarioHeaderSP", InfoTurfMethods::getCalendarioHeader);
        StandInServer.register(INFOTURF, "InfoTurf_DBGetCalendarioGroup1SP", InfoTurfMethods::getCalendarioGroup1);
        StandInServer.register(INFOTURF, "InfoTurf_DBGetCalendarioGroup1ItemsSP", InfoTurfMethods::getCalendarioGroup1Items);
        StandInServer.register(INFOTURF, "InfoTurf_DBGetNoticiasSP", InfoTurfMethods::getNoticias);
        StandInServer.register(ASMX, "GetHipodromosInfoSP", InfoTurfMethods::getHipodromosInfo);
        StandInServer.registerGet("/img/", "image/png", InfoTurfMethods::imagen);
    }

    // ---- calendar ----------------------------------------------------------------------------

    static final String HEADER = "h.Empresa, h.FechaCarga, h.Fecha, extract(day from h.Fecha) as Dia,"
            + " extract(month from h.Fecha) as Mes, extract(year from h.Fecha) as Ano";

    static final String HEADER_SUFFIXED = "h.Id as IdCalendarioHeader, " + HEADER + ","
            + " h.LogoItemPathNombre as LogoItemPathNombreCalendarioHeader, h.LogoItemUri as LogoItemUriCalendarioHeader,"
            + " h.Descripcion1 as Descripcion1CalendarioHeader, h.Descripcion2 as Descripcion2CalendarioHeader,"
            + " h.Descripcion3 as Descripcion3CalendarioHeader, h.Activo as ActivoCalendarioHeader, g.Id as IdCalendarioGroup1";

    static final String GROUP_SUFFIXED = " g.LogoItemPathNombre as LogoItemPathNombreCalendarioGroup1,"
            + " g.LogoItemUri as LogoItemUriCalendarioGroup1, g.Descripcion1 as Descripcion1CalendarioGroup1,"
            + " g.Descripcion2 as Descripcion2CalendarioGroup1, g.Descripcion3 as Descripcion3CalendarioGroup1,"
            + " g.Activo as ActivoCalendarioGroup1";

    /** 7.1: the calendar days of the company from fecha ("yyyyMMdd 00:00:00") on; blank = all. */
    static List<Map<String, Object>> getCalendarioHeader(Req r) throws Exception {
        LocalDateTime desde = fecha(r.str("fecha"));
        return new Sql("select h.Id, " + HEADER + ", h.LogoItemPathNombre, h.LogoItemUri, h.Descripcion1,"
                + " h.Descripcion2, h.Descripcion3, h.Activo from CalendarioHeader h where h.Empresa = ?", r.integer("empresa"))
                .andIf(desde != null, "h.Fecha >= ?", desde == null ? null : desde.toLocalDate())
                .orderBy(null, "h.Fecha, h.Id").rows();
    }

    /** 7.2: the groups of those days, each with its day's fields. */
    static List<Map<String, Object>> getCalendarioGroup1(Req r) throws Exception {
        LocalDateTime desde = fecha(r.str("fecha"));
        return new Sql("select " + HEADER_SUFFIXED + ", g.Guid," + GROUP_SUFFIXED
                + " from CalendarioGroup1 g join CalendarioHeader h on h.Id = g.IdCalendarioHeader where h.Empresa = ?",
                r.integer("empresa"))
                .andIf(desde != null, "h.Fecha >= ?", desde == null ? null : desde.toLocalDate())
                .orderBy(null, "h.Fecha, h.Id, g.Orden, g.Id").rows();
    }

    /** 7.3: the items of those groups, each with its group's and day's fields. */
    static List<Map<String, Object>> getCalendarioGroup1Items(Req r) throws Exception {
        LocalDateTime desde = fecha(r.str("fecha"));
        return new Sql("select " + HEADER_SUFFIXED + ", g.Guid as GuidCalendarioGroup1," + GROUP_SUFFIXED + ","
                + " i.Id as IdCalendarioGroup1Items, i.Guid as GuidCalendarioGroup1Items,"
                + " i.Descripcion1 as Descripcion1CalendarioGroup1Items, i.Descripcion2 as Descripcion2CalendarioGroup1Items,"
                + " i.Descripcion3 as Descripcion3CalendarioGroup1Items, i.ArchivoAdjuntoTipo as ArchivoAdjuntoTipoCalendarioGroup1Items,"
                + " i.ArchivoAdjuntoSource as ArchivoAdjuntoSourceCalendarioGroup1Items,"
                + " i.ArchivoAdjuntoFormat as ArchivoAdjuntoFormatCalendarioGroup1Items,"
                + " i.ArchivoAdjuntoID as ArchivoAdjuntoIDCalendarioGroup1Items,"
                + " i.ArchivoAdjuntoPathNombre as ArchivoAdjuntoPathNombreCalendarioGroup1Items,"
                + " i.ArchivoAdjuntoUri as ArchivoAdjuntoUriCalendarioGroup1Items, i.Activo as ActivoCalendarioGroup1Items"
                + " from CalendarioGroup1Items i join CalendarioGroup1 g on g.Id = i.IdCalendarioGroup1"
                + " join CalendarioHeader h on h.Id = g.IdCalendarioHeader where h.Empresa = ?", r.integer("empresa"))
                .andIf(desde != null, "h.Fecha >= ?", desde == null ? null : desde.toLocalDate())
                .orderBy(null, "h.Fecha, h.Id, g.Orden, g.Id, i.Orden, i.Id").rows();
    }

    // ---- news ---------------------------------------------------------------------------------

    /**
     * 7.4: the company's news published between fechaDesde and fechaHasta ("yyyyMMdd HH:mm:ss";
     * blank = open), newest first, published or not (the app lists Publicar 'Si').
     */
    static List<Map<String, Object>> getNoticias(Req r) throws Exception {
        LocalDateTime desde = fecha(r.str("fechaDesde")), hasta = fecha(r.str("fechaHasta"));
        return new Sql("select n.Id, n.Empresa, n.FechaCarga, n.Fecha, formatdatetime(n.Fecha, 'yyyyMMddHHmmss') as FechaHoraStr,"
                + " n.NoticiaTitulo, n.NoticiaDescripcion, n.NoticiaLinkArticuloCompleto, n.NoticiaLinkImage, n.Publicar"
                + " from Noticias n where n.Empresa = ?", r.integer("empresa"))
                .andIf(desde != null, "n.Fecha >= ?", desde)
                .andIf(hasta != null, "n.Fecha <= ?", hasta)
                .orderBy(null, "n.Fecha desc, n.Id desc").rows();
    }

    /** GET /img/<Nombre>.png: 404 for a name that table Imagenes lacks. */
    static byte[] imagen(String name) throws Exception {
        if (!name.endsWith(".png")) return null;
        List<Map<String, Object>> img = Sql.rows("select Color from Imagenes where Nombre = ?",
                name.substring(0, name.length() - 4));
        if (img.isEmpty()) return null;
        return png(16, 16, Integer.parseInt(((String) img.get(0).get("Color")).substring(1), 16));
    }

    /** A PNG of w x h pixels of one RGB colour. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- track documents and live streams ------------------------------------------------------

    /** 4.16: documents by id, racecourse id / number (0 = any), day ("yyyyMMdd"), activo, orderBy. */
    static List<Map<String, Object>> getHipodromosInfo(Req r) throws Exception {
        LocalDateTime dia = fecha(r.str("fecha"));
        return new Sql("select i.Id as IdInfo, i.FechaInfo, i.Descripcion1 as Descripcion1Info, i.Descripcion2 as Descripcion2Info,"
                + " i.Descripcion3 as Descripcion3Info, i.TipoFuente as TipoFuenteInfo, i.Url as UrlInfo, i.Activo as ActivoInfo"
                + " from HipodromosInfo i where 1 = 1")
                .andIf(r.integer("id") != 0, "i.Id = ?", r.integer("id"))
                .andIf(r.integer("idHipodromo") != 0, "i.Hipodromo in (select h.Hipodromo from Hipodromos h where h.Id = ?)",
                        r.integer("idHipodromo"))
                .andIf(r.integer("hipodromo") != 0, "i.Hipodromo = ?", r.integer("hipodromo"))
                .andIf(dia != null, "cast(i.FechaInfo as date) = ?", dia == null ? null : dia.toLocalDate())
                .andIf(!r.blank("activo"), "i.Activo = ?", r.text("activo").trim())
                .orderBy(r.str("orderBy"), "i.FechaInfo, i.Id").rows();
    }

    // ---------------------------------------------------------------------------------------------

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** A date the app sends: "yyyyMMdd", "yyyyMMdd HH:mm:ss" (or "yyyyMMdd 00:00:00"); null when blank. */
    static LocalDateTime fecha(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String t = s.trim();
        try {
            LocalDate d = LocalDate.parse(t.substring(0, Math.min(8, t.length())), YMD);
            return t.length() > 8 ? d.atTime(LocalTime.parse(t.substring(8).trim())) : d.atStartOfDay();
        } catch (RuntimeException e) {
            throw new StandInServer.Fault("Fecha no válida (yyyyMMdd [HH:mm:ss]): " + s);
        }
    }
}
