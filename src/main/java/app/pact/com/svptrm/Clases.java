/*
 * Groups a date-picker dialog fragment, two static helpers that turn calendar numbers into Spanish
 * day and month names, and many nested record types made only of public mutable fields. The
 * fragment opens a DatePickerDialog preset to the device's current date and passes the picked date
 * to the listener it received through newInstance or setListener. DiaSemanaString expects
 * Calendar's zero-based month, while MesString expects a one-based month, so a caller must know
 * which base each one uses. The record types have no constructors, validation or behaviour: each
 * field keeps Java's default (0, 0.0, false or null) until code assigns it, and many records pair
 * a numeric code with an error text. The only shared static value is the constant in
 * ConfigYoutube.
 */
package app.pact.com.svptrm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

/**
 * Clases has no fields or instance methods of its own and serves only as an enclosing scope. Every
 * nested type is static, so it is created as new Clases.Name() without an outer instance. The two
 * static helpers read the device's default calendar and need no setup first.
 */
public class Clases {

    /**
     * Holds one static final String constant. The Java compiler copies the value of such a
     * constant into every class that reads it, so after a change here those reading classes must
     * be recompiled as well.
     */
    public static class ConfigYoutube {

        /** Developer key */
        public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    }

    /**
     * Wraps a DatePickerDialog in a DialogFragment so that the fragment manager shows and
     * dismisses it. The chosen year, zero-based month and day go straight to the listener, and no
     * processing happens here.
     */
    public static class DatePickerFragment extends DialogFragment {

        /**
         * The listener is kept only in this field and is not put into the fragment's arguments
         * Bundle. It is therefore present only on an instance that went through newInstance or
         * setListener. An instance created any other way holds null here.
         */
        private DatePickerDialog.OnDateSetListener listener;

        /**
         * Pairs construction with setListener in a single call. This, or a direct call to
         * setListener, must happen before the fragment is shown, because onCreateDialog reads the
         * field when it builds the dialog.
         */
        public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
            DatePickerFragment fragment = new DatePickerFragment();
            fragment.setListener(listener);
            return fragment;
        }

        /**
         * Replaces the callback. A change made after onCreateDialog has run does not reach a
         * dialog that is already open, because that dialog received its own reference when it was
         * built.
         */
        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Calendar.getInstance uses the default time zone and locale at the moment the dialog
            // is built, so the initial selection is the device's current date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is 0 and December is 11. DatePickerDialog
            // uses the same base, which is why the value is passed on without adding 1. The
            // listener likewise receives a zero-based month.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The dialog uses the host activity as its context and takes whatever listener the
            // field holds at this moment. With a null listener the dialog still shows, but it
            // reports the selection to no one.
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }

    /**
     * Has four public fields and no behaviour. It has the same field names as
     * GetMenuItemsSP_Result, but the two are unrelated types, so one cannot be assigned to the
     * other without copying field by field.
     */
    public static class GetMenuGeneralItemsSP_Result {

        public int Id;
        public String Jerarquia;
        public String Descripcion;
        public String Codigo;

    }
    /**
     * Has the same four fields as GetMenuGeneralItemsSP_Result plus TipoUsuario, which stays null
     * until it is set.
     */
    public static class GetMenuItemsSP_Result {

        public int Id;
        public String Jerarquia;
        public String Descripcion;
        public String Codigo;
        public String TipoUsuario;

    }

    /**
     * A flat record that puts remate-level columns (IdRemate, RemateImporte and related) next to
     * item-level columns (IdRemateItem, ImporteRemateItem) and display strings in one object. The
     * insert user, update user and load date exist separately for the remate and for the item, so
     * code must use the set that matches the level it is editing.
     */
    public static class Mobile_DBGetREMV_RematesSPResult {

        public int IdRemate;
        /**
         * A java.util.Date holds an instant in milliseconds, not a calendar day. Turning it back
         * into day, month and year depends on the time zone used at that point.
         */
        public Date Fecha;
        public int IdCarrera;
        public int IdHipodromo;
        public int IdBaseRemate;
        public int IdCaballo;
        public int IdJockey;
        public int IdEstadoRemate;
        public int RemateNumero;
        public String RemateDescripcion;
        /**
         * The amounts are doubles, and binary floating point cannot store most decimal fractions
         * exactly: 0.1 + 0.2 gives 0.30000000000000004. Totals built from these fields therefore
         * need rounding before they are displayed or compared for equality.
         */
        public double RemateImporte;
        public double RemateImporteNeto;
        public double RemateImporteRetencion;
        /**
         * Nothing in this class links the percentage to the retention amount or to the net amount.
         * Each field holds only what was assigned to it, and no value is recomputed when another
         * field changes.
         */
        public double RematePorcentajeRetencion;
        public int RemateCantidadItems;
        public String UsuarioInsertRemate;
        public Date FechaCargaRemate;
        public String UsuarioUpdateRemate;
        public int IdRemateItem;
        public int IdUsuario;
        public double ImporteRemateItem;
        public String UsuarioInsertRemateItem;
        public Date FechaCargaRemateItem;
        public String UsuarioUpdateRemateItem;
        public double ImporteBaseRemate;
        public String Usuario;
        public String TokenFCM;
        public String DescripcionRemateItem;
        public String EstadoRemate;
        public String Caballo;
        public String NombreCaballo;
        public String NombreJockey;
        public String Letra;
        public String CaballoMostrar;
        public String CierreRemate;
        public String NombreUsuario;
    }

    /**
     * A minimal record. ImporteBaseRemate also appears on the remate record, and the two are
     * independent fields that are not kept in step.
     */
    public static class Mobile_DBGetREMV_BasesRematesSPResult {

        public int Id;
        public String UsuarioInsert;
        public String UsuarioUpdate;
        public double ImporteBaseRemate;

    }

    /**
     * The identifier fields are primitive ints, so an absent id reads as 0 rather than null. That
     * 0 cannot be told apart from a real id of 0.
     */
    public static class Mobile_DBGetREMV_CaballosSPResult {

        public int Id;
        public int IdCarrera;
        public int IdHipodromo;
        public int IdJockey;
        public String Caballo;
        public String Estado;
        public String UsuarioInsert;
        public String UsuarioUpdate;
        public String NombreCaballo;
        public String Letra;
        public String NombreJockey;

    }

    /**
     * HoraApertura and HoraCierre are Dates here, while GetCarrerasSP_Result holds fields of the
     * same names as Strings. Moving values between the two classes needs explicit formatting or
     * parsing.
     */
    public static class Mobile_DBGetREMV_CarrerasSPResult {

        public int Id;
        public int IdHipodromo;
        public int Carrera;
        public Date HoraApertura;
        public Date HoraCierre;
        public int UltimoInscripto;
        public String Condicion;
        public int Distancia;
        public String NombrePremio;
        public int Corren;
        public String Estado;
        public String UsuarioInsert;
        public String UsuarioUpdate;

    }

    /**
     * Holds an outcome as a Code number plus Error text. Several records below use the same pair,
     * and others name the number ErrorCode instead. Because each is a separate class, a helper
     * written for one type cannot accept another.
     */
    public static class Mobile_DBSetREMV_RematesSPResult {

        public int Code;
        public String Error;

    }

    /**
     * Has the same two fields as Mobile_DBSetREMV_RematesSPResult but is a distinct type.
     */
    public static class Mobile_DBSetREMV_RematesISPResult {

        public int Code;
        public String Error;

    }

    /**
     * Returns the Spanish weekday name for a year, month and day. _mm follows Calendar's
     * zero-based month, not the one-based month that MesString takes. For example, _mm 0 means
     * January and _mm 1 means February, so passing a human month number shifts the result by one
     * month.
     */
    public static String DiaSemanaString(int _aa, int _mm, int _dd) {
        String ret = "";

        // The instance starts at the current moment. The set call changes only the year, month and
        // day, so the hour and minute stay as they were, which has no effect on DAY_OF_WEEK.
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range input rolls over instead of throwing.
        // For example, _mm 12 with _dd 1 becomes the first of January in year _aa + 1, and _dd 0
        // becomes the last day of the previous month.
        c.set(_aa, _mm, _dd);

        // Reading a field makes the calendar recompute all its fields from the values that were
        // set. This yields a DAY_OF_WEEK between SUNDAY (1) and SATURDAY (7).
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // Each of the seven DAY_OF_WEEK constants has its own branch. The empty starting value of
        // ret is returned only if the field held something outside that range. The names are
        // written without accents.
        if(dayOfWeek == Calendar.SUNDAY) {
            ret = "Domingo";
        } else if(dayOfWeek == Calendar.MONDAY) {
            ret = "Lunes";
        } else if(dayOfWeek == Calendar.TUESDAY) {
            ret = "Martes";
        } else if(dayOfWeek == Calendar.WEDNESDAY) {
            ret = "Miercoles";
        } else if(dayOfWeek == Calendar.THURSDAY) {
            ret = "Jueves";
        } else if(dayOfWeek == Calendar.FRIDAY) {
            ret = "Viernes";
        } else if(dayOfWeek == Calendar.SATURDAY) {
            ret = "Sabado";
        }

        return ret;
    }

    /**
     * Maps a one-based month to its Spanish name, so 1 gives "Enero" and 12 gives "Diciembre". Any
     * other value, including 0 and negative numbers, returns the empty string. A raw
     * Calendar.MONTH value is one off here: Calendar's 0 (January) returns "", and Calendar's 11
     * (December) returns "Noviembre".
     */
    public static String MesString(int _mm) {
        String ret = "";

        // The chain compares against literal numbers, not Calendar constants. That is why this
        // method is one-based while DiaSemanaString is zero-based.
        if(_mm == 1) {
            ret = "Enero";
        } else if(_mm == 2) {
            ret = "Febrero";
        } else if(_mm == 3) {
            ret = "Marzo";
        } else if(_mm == 4) {
            ret = "Abril";
        } else if(_mm == 5) {
            ret = "Mayo";
        } else if(_mm == 6) {
            ret = "Junio";
        } else if(_mm == 7) {
            ret = "Julio";
        } else if(_mm == 8) {
            ret = "Agosto";
        } else if(_mm == 9) {
            ret = "Septiembre";
        } else if(_mm == 10) {
            ret = "Octubre";
        } else if(_mm == 11) {
            ret = "Noviembre";
        } else if(_mm == 12) {
            ret = "Diciembre";
        }

        return ret;
    }

    /**
     * Puts parameter values and a Code/Error outcome in one object, so a caller reads both the
     * data and the result from the same instance. The Imprimir flags are Strings, not booleans, so
     * testing them means comparing strings.
     */
    public static class GetParametrosMovil_Result {

        public int Id;
        public int IdCuentasConceptos;
        public String VigenciaBoletosAPagar;
        public String AgrupadorSecuenciaBoletos;
        public String AgrupadorAgenciaResultado;
        public int Terminal;
        public String EmpresaNombreCortoEmpresa;
        public String RazonSocialEmpresa;
        public String NombreFantasiaAgenciaEmpresa;
        public int HipodromoAccesoAA;
        public String ImprimirBoleto;
        public String ImprimirCancela;
        public String ImprimirPago;
        /**
         * FechaMotor is text rather than a Date, so no time-zone conversion applies until some
         * code parses it.
         */
        public String FechaMotor;
        public String DescripcionHipodromoAlternativo;
        public int Code;
        public String Error;

    }

    /**
     * Fecha and FechaCarga are Dates, and FechaHoraStr is a separate text field. Nothing here
     * keeps the text in step with the Date values.
     */
    public static class GetNoticiasSP_Result {

        public int Id;
        public Date Fecha;
        public int Empresa;
        public String NoticiaTitulo;
        public String NoticiaDescripcion;
        public String NoticiaLinkArticuloCompleto;
        public String NoticiaLinkImage;
        public Date FechaCarga;
        public String UsuarioInsert;
        public String UsuarioUpdate;
        public String Publicar;
        public String FechaHoraStr;

    }

    /**
     * VersionCode is a String, so comparing two codes as text puts "10" before "9". A numeric
     * comparison needs Integer.parseInt on both values first.
     */
    public static class Mobile_DBGetUpdateSPResult {

        public int Id;
        public String Activo;
        public String UpdateRequerido;
        public String VersionCode;
        public String VersionName;
        public String ApplicationId;
        /**
         * The five URLs and their descriptions are numbered fields, not a list. Going through all
         * of them means naming each pair explicitly.
         */
        public String Url1;
        public String Url1Descripcion;
        public String Url2;
        public String Url2Descripcion;
        public String Url3;
        public String Url3Descripcion;
        public String Url4;
        public String Url4Descripcion;
        public String Url5;
        public String Url5Descripcion;

    }

    /**
     * Holds the outcome as a Code number and an Error text, and both stay at their defaults until
     * assigned.
     */
    public static class Mobile_DBSetNotificacionesSPResult {

        public int Code;
        public String Error;

    }
    
    /**
     * Contains every header and group field of GetCalendarioGroup1SP_Result plus the item-level
     * fields. The one difference is that the group identifier called Guid there is called
     * GuidCalendarioGroup1 here, so copying between the two types needs that name mapped by hand.
     */
    public static class GetCalendarioGroup1ItemsSP_Result {

        /**
         * Ano, Mes and Dia are separate ints next to Fecha and are not derived from it. The two
         * forms can disagree if only one of them is set.
         */
        public int Ano;
        public int Mes;
        public int Dia;
        public Date Fecha;
        public int Empresa;
        public int IdCalendarioHeader;
        public String LogoItemUriCalendarioHeader;
        public String LogoItemPathNombreCalendarioHeader;
        public String Descripcion1CalendarioHeader;
        public String Descripcion2CalendarioHeader;
        public String Descripcion3CalendarioHeader;
        public String ActivoCalendarioHeader;
        public int IdCalendarioGroup1;
        public String LogoItemUriCalendarioGroup1;
        public String LogoItemPathNombreCalendarioGroup1;
        public String Descripcion1CalendarioGroup1;
        public String Descripcion2CalendarioGroup1;
        public String Descripcion3CalendarioGroup1;
        public String ActivoCalendarioGroup1;
        public int IdCalendarioGroup1Items;
        public String Descripcion1CalendarioGroup1Items;
        public String Descripcion2CalendarioGroup1Items;
        public String Descripcion3CalendarioGroup1Items;
        public String ActivoCalendarioGroup1Items;
        /**
         * All the ArchivoAdjunto fields are Strings, including the ID one, so an item without an
         * attachment reads null in each of them.
         */
        public String ArchivoAdjuntoIDCalendarioGroup1Items;
        public String ArchivoAdjuntoUriCalendarioGroup1Items;
        public String ArchivoAdjuntoTipoCalendarioGroup1Items;
        public String ArchivoAdjuntoSourceCalendarioGroup1Items;
        public String ArchivoAdjuntoFormatCalendarioGroup1Items;
        public String ArchivoAdjuntoPathNombreCalendarioGroup1Items;
        public Date FechaCarga;
        public String GuidCalendarioGroup1;
        public String GuidCalendarioGroup1Items;

    }

    /**
     * A header-level record with the same Ano, Mes, Dia and Fecha layout as the group records. Its
     * own Id has the same name as IdCalendarioHeader in those records.
     */
    public static class GetCalendarioHeaderSP_Result {

        public int Id;
        public int Ano;
        public int Mes;
        public int Dia;
        public Date Fecha;
        public int Empresa;
        public String LogoItemUri;
        public String LogoItemPathNombre;
        public String Descripcion1;
        public String Descripcion2;
        public String Descripcion3;
        public String Activo;
        public Date FechaCarga;

    }

    /**
     * A group-level record whose fields match the first part of GetCalendarioGroup1ItemsSP_Result.
     * It has no item fields, and its identifier is named Guid.
     */
    public static class GetCalendarioGroup1SP_Result {

        public int Ano;
        public int Mes;
        public int Dia;
        public Date Fecha;
        public int Empresa;
        public int IdCalendarioHeader;
        public String LogoItemUriCalendarioHeader;
        public String LogoItemPathNombreCalendarioHeader;
        public String Descripcion1CalendarioHeader;
        public String Descripcion2CalendarioHeader;
        public String Descripcion3CalendarioHeader;
        public String ActivoCalendarioHeader;
        public int IdCalendarioGroup1;
        public String LogoItemUriCalendarioGroup1;
        public String LogoItemPathNombreCalendarioGroup1;
        public String Descripcion1CalendarioGroup1;
        public String Descripcion2CalendarioGroup1;
        public String Descripcion3CalendarioGroup1;
        public String ActivoCalendarioGroup1;
        public String Guid;
        public Date FechaCarga;

    }

    /**
     * Holds the outcome as Code and Error. A new instance reads Code 0 and Error null.
     */
    public static class Mobile_DBSetUsuariosSPResult {

        public int Code;
        public String Error;

    }

    /**
     * Holds remate amounts, boleto counts and amounts, Casilla and Carrera auxiliaries, and
     * retirados and resumen values in one object. Blank lines separate these groups. A numeric
     * field that nothing assigns reads as 0, which cannot be told apart from a real zero total.
     */
    public static class GetTotalesRematesSP_Result {

        public int Terminal;
        public int CantidadRemates;
        public double ImporteTotal;
        public double ImporteRemates;
        public double ImporteApostadorRemates;
        public double ImporteComisionRemates;

        /**
         * Counts are ints and amounts are doubles. A count wraps to a negative number once it goes
         * past Integer.MAX_VALUE (2147483647).
         */
        public int CantidadBoletos;
        public double Importe;

        public int Casilla;
        public int Carrera;
        public double ImporteRematesAuxiliar;
        public double ImporteComisionAuxiliar;
        public double ImporteApostadorAuxiliar;
        public int CantidadBoletosPagados;
        public double ImporteBoletosPagados;
        public int CantidadBoletosCancelados;
        public double ImporteBoletosCancelados;

        public int CantidadBoletosRetirados;
        public double ImporteBoletosRetirados;
        /**
         * Tabla and Motivo are free text that stays null until assigned.
         */
        public String Tabla;
        public String Motivo;
        public double ImporteComisionResumen;
        public double ImporteApostadorResumen;

    }

    /**
     * A small status record. Hipodromo and CarreraActual default to 0, and the two descriptions
     * default to null.
     */
    public static class GetHipCarSPResult {

        public int Hipodromo;
        public int CarreraActual;
        public String HipodromoDescripcion;
        public String EstadoCarrera;

    }

    /**
     * Has the race fields of Mobile_DBGetREMV_CarrerasSPResult, but the opening and closing hours
     * are Strings and Hipodromo takes the place of IdHipodromo. It also adds BorradosString and a
     * boolean flag.
     */
    public static class GetCarrerasSP_Result {

        public int Id;
        public int Hipodromo;
        public int Carrera;
        public String HoraApertura;
        public String HoraCierre;
        public int UltimoInscripto;
        public String Condicion;
        public String NombrePremio;
        public int Distancia;
        public int Corren;
        public String Estado;
        public String BorradosString;
        /**
         * A new instance holds false here, so code that needs confirmation must set the flag to
         * true explicitly.
         */
        public boolean AnularCarrerasConfirmacion;

    }

    /**
     * Each Resimple response holds a Resimple_Error reference that is null until assigned. Readers
     * must check it for null before reading CodigoError or Mensaje.
     */
    public static class Resimple_ValidateResponse {

        public Resimple_Error Error;
        public String Name;
        public int UserID;

    }

    /**
     * Credit is a double, and TransactionNumber is kept as text.
     */
    public static class Resimple_RechargeResponse {

        public Resimple_Error Error;
        public String TransactionNumber;
        public double Credit;

    }

    /**
     * Carries only the error reference and the transaction number.
     */
    public static class Resimple_CheckResponse {

        public Resimple_Error Error;
        public String TransactionNumber;

    }

    /**
     * The error detail shared by the three Resimple responses. CodigoError defaults to 0 and
     * Mensaje defaults to null.
     */
    public static class Resimple_Error {

        public int CodigoError;
        public String Mensaje;

    }

    /**
     * Uses the Error plus ErrorCode naming, not Code plus Error, with the text field declared
     * first.
     */
    public static class SetAperturaCierreCarrerasSPResult {

        public String Error;
        public int ErrorCode;

    }

    /**
     * The weights are doubles. CaballoMostrar is a separate String that is not built from
     * NumeroCaballo or LetraCaballo.
     */
    public static class GetJockeysSP_Result {

        public int IdRegistro;
        public int Hipodromo;
        public int Carrera;
        public String CaballoMostrar;
        public String NumeroCaballo;
        public String LetraCaballo;
        public String NombreCaballo;
        public String Procedencia;
        public String Stud;
        public double PesoCaballo;
        public String NombreJockey;
        public double PesoJockey;
        public String Cuidador;

    }

    /**
     * Holds IdRegistro with an Error and ErrorCode pair. It has the same shape as
     * svp_00000045_sp_Result but is a separate type.
     */
    public static class svp_00000070_sp_Result {

        public int IdRegistro;
        public String Error;
        public int ErrorCode;

    }

    /**
     * Three per-user amounts stored as doubles. Nothing in this class adds to them or combines
     * them.
     */
    public static class UsuarioTotales {

        public String Usuario;
        public double Venta;
        public double Pago;
        public double Cancela;

    }

    /**
     * Holds the outcome as Error text and an int ErrorCode.
     */
    public static class SetActivarDesactivarCuentaSP_Result {


        public String Error;
        public int ErrorCode;

    }

    /**
     * Holds the outcome as Code and Error.
     */
    public static class SetTransmisionEnVivoSP_Result {

        public int Code;
        public String Error;

    }

    /**
     * Activo is text, not a boolean. Url and VideoCodeYoutube are independent fields that nothing
     * here keeps consistent.
     */
    public static class GetTransmisionEnVivoSP_Result {

        public int Id;
        public String Activo;
        public String Descripcion1;
        public String Descripcion2;
        public String Descripcion3;
        public String Url;
        public String VideoCodeYoutube;
        public Date FechaCarga;

    }

    /**
     * Holds the outcome as Error and ErrorCode.
     */
    public static class SetCuentasCajasSP_Result {

        public String Error;
        public int ErrorCode;

    }

    /**
     * The opening and closing times exist both as Dates and as the String fields at the end. They
     * are independent, so updating one form leaves the other unchanged.
     */
    public static class GetCuentasCajasSP_Result {

        public int Id;
        public int IdCuenta;
        public Date FechaApertura;
        public Date FechaCierre;
        public double ImporteApertura;
        /**
         * SaldoClientes, SaldoCajero and ImporteTotal are not computed from each other anywhere in
         * this class.
         */
        public double SaldoClientes;
        public double SaldoCajero;
        public double ImporteTotal;
        public String Estado;
        public String Descripcion;
        public Date FechaCarga;

        public String CuentaUsuario;
        public String CuentaIdentificacion;
        public String FechaAperturaString;
        public String FechaCierreString;

    }

    /**
     * AgrupadorAgenciaPadre is a String code, not a reference to another record of this type.
     */
    public static class GetAgrupadoresAgenciasSP_Result {

        public int IdRegistro;
        public int IdInstitucion;
        public String InstitucionDescripcion;
        public String InstitucionCodigo;
        public String Codigo;
        public String Descripcion;
        public String AgrupadorAgenciaPadre;
        public String Activo;
        public String Visualizar;
        public String VisualizarResto;

    }

    /**
     * Declares ErrorCode before Error, and both default until assigned.
     */
    public static class MataConexionesSP_Result {

        public int ErrorCode;
        public String Error;

    }

    public static class SetCuentasDebitosCreditosSP_Result {

        public String Error;
        public int ErrorCode;

    }

    /**
     * Jerarquia and the other descriptive fields are plain Strings, just as in the menu records.
     */
    public static class GetCuentasConceptosSP_Result {

        public int Id;
        public String Jerarquia;
        public String Tipo;
        public String Concepto;
        public String Descripcion;

    }

    /**
     * Holds the outcome as Code and Error.
     */
    public static class ABM_HipodromosInfoSP_Result {

        public int Code;
        public String Error;

    }

    /**
     * Holds the outcome as Code and Error, in a type separate from ABM_HipodromosInfoSP_Result.
     */
    public static class ABM_HipodromosTransmisionEnVivoSP_Result {

        public int Code;
        public String Error;

    }

    /**
     * Hipodromo columns followed by columns with the Info suffix. IdHipodromo and Hipodromo are
     * separate ints and are not tied to each other.
     */
    public static class GetHipodromosInfoSP_Result {

        public int IdInfo;
        public int IdHipodromo;
        public String DescripcionHipodromo;
        public String DescripcionCortaHipodromo;
        public String DividendosTipoHipodromo;
        public String DividendosOperarHipodromo;
        public int Hipodromo;
        public String ActivoInfo;
        public String TipoFuenteInfo;
        public String UrlInfo;
        public Date FechaInfo;
        public String Descripcion1Info;
        public String Descripcion2Info;
        public String Descripcion3Info;
        public Date FechaCargaInfo;

    }

    /**
     * Has the same hipodromo columns as GetHipodromosInfoSP_Result, followed by columns with the
     * TransmisionEnVivo suffix.
     */
    public static class GetHipodromosTransmisionEnVivoSP_Result {

        public int IdTransmisionEnVivo;
        public int IdHipodromo;
        public String DescripcionHipodromo;
        public String DescripcionCortaHipodromo;
        public String DividendosTipoHipodromo;
        public String DividendosOperarHipodromo;
        public int Hipodromo;
        public String ActivoTransmisionEnVivo;
        public String UrlTransmisionEnVivo;
        public String VideoCodeYoutubeTransmisionEnVivo;
        public Date FechaCargaTransmisionEnVivo;
        public String Descripcion1TransmisionEnVivo;
        public String Descripcion2TransmisionEnVivo;
        public String Descripcion3TransmisionEnVivo;

    }

    /**
     * Holds one amount per concepto with its identifier, texts and user.
     */
    public static class GetCuentasMovimientosTotalizadoSPResult {

        public int IdConcepto;
        public String Concepto;
        public String DescripcionConcepto;
        public double Importe;
        public String Usuario;

    }

    /**
     * Holds account name fields with one concepto amount. Bloque is an int that defaults to 0.
     */
    public static class GetCuentasMovimientosSalIniTotSPResult {
        public int Bloque;
        public int IdCuenta;
        public String CuentaApellido;
        public String CuentaNombre;
        public String IdentificacionCuenta;
        public double Importe;
        public int IdConcepto;
        public String Concepto;
        public String DescripcionConcepto;
        public String Usuario;

    }

    /**
     * PorcentajeComision is a double. AccesoID is an int and AccesoClave is text.
     */
    public static class GetBilleterasVirtualesSPResult {

        public int Id;
        public Date FechaCarga;
        public String Codigo;
        public String Descripcion;
        public double PorcentajeComision;
        public int AccesoID;
        public String AccesoClave;
        public String Activo;

    }

    /**
     * Holds IdRegistro with Error and ErrorCode.
     */
    public static class svp_00000045_sp_Result {

        public int IdRegistro;
        public String Error;
        public int ErrorCode;

    }

    /**
     * Holds only the Error and ErrorCode pair.
     */
    public static class svp_00000044_sp_Result {


        public String Error;
        public int ErrorCode;

    }

    /**
     * Holds both IdRegistro and IdCuenta alongside the Error and ErrorCode pair.
     */
    public static class svp_00000043_sp_Result {

        public int IdRegistro;
        public int IdCuenta;

        public String Error;
        public int ErrorCode;

    }

    /**
     * Has eighteen Del fields running from Del19al20 down to Del2al3, twenty MarcadorC fields and
     * twenty MarcadorL fields, all Strings. Because they are separately named fields, reaching one
     * by index needs a switch or reflection, and reflection depends on these exact names.
     */
    public static class GetSportsSP_Result {

        public int IdRegistro;
        public int Hipodromo;
        public int Carrera;
        public int Orden;
        public String Del19al20;
        public String Del18al19;
        public String Del17al18;
        public String Del16al17;
        public String Del15al16;
        public String Del14al15;
        public String Del13al14;
        public String Del12al13;
        public String Del11al12;
        public String Del10al11;
        public String Del9al10;
        public String Del8al9;
        public String Del7al8;
        public String Del6al7;
        public String Del5al6;
        public String Del4al5;
        public String Del3al4;
        public String Del2al3;

        public String MarcadorC1;
        public String MarcadorC2;
        public String MarcadorC3;
        public String MarcadorC4;
        public String MarcadorC5;
        public String MarcadorC6;
        public String MarcadorC7;
        public String MarcadorC8;
        public String MarcadorC9;
        public String MarcadorC10;
        public String MarcadorC11;
        public String MarcadorC12;
        public String MarcadorC13;
        public String MarcadorC14;
        public String MarcadorC15;
        public String MarcadorC16;
        public String MarcadorC17;
        public String MarcadorC18;
        public String MarcadorC19;
        public String MarcadorC20;
        public String MarcadorL1;
        public String MarcadorL2;
        public String MarcadorL3;
        public String MarcadorL4;
        public String MarcadorL5;
        public String MarcadorL6;
        public String MarcadorL7;
        public String MarcadorL8;
        public String MarcadorL9;
        public String MarcadorL10;
        public String MarcadorL11;
        public String MarcadorL12;
        public String MarcadorL13;
        public String MarcadorL14;
        public String MarcadorL15;
        public String MarcadorL16;
        public String MarcadorL17;
        public String MarcadorL18;
        public String MarcadorL19;
        public String MarcadorL20;

        /**
         * Fecha and Tiempo are text here, unlike the Date fields in other records.
         */
        public String Fecha;
        public String Tiempo;
        public String Apuesta;
        public String GanadaPor;
        public String FavoritoC;
        public String FavoritoL;
        public String Composicion;
        /**
         * ValesComposicion is an int while the pool and payout values are doubles, so a
         * computation that mixes them is done in double.
         */
        public int ValesComposicion;
        public double PozoComposicion;
        public double PagarComposicion;
        public double PagoMaximoVale;
        public String Jockey1;
        public String Jockey2;
        public double DividendoPuro;
        public double DividendoOriginal;

    }

    /**
     * Holds six int counts and fifteen double amounts. Nothing here links a count to its amount,
     * and each field is set on its own.
     */
    public static class svp_00000002_fn_Result {

        public int CantidadIngresos;
        public int CantidadEgresos;
        public int CantidadBoletos;
        public int CantidadCancelados;
        public int CantidadRetirados;
        public int CantidadPagos;
        public double ImporteIngresos;
        public double ImporteEgresos;
        public double ImporteBoletos;
        public double ImporteCancelados;
        public double ImporteRetirados;
        public double ImportePagos;
        public double ImportePagosPendientes;
        public double ImportePagosEspeciales;
        public double ImporteCubiertasDe;
        public double ImporteCubiertasA;
        public double ImporteBoletosAPagar;
        public double ImporteRetiradosAPagar;
        public double ImporteCubiertasDeBoletos;
        public double ImporteCubiertasABoletos;
        public double ImportePozosVacantes;

    }

    /**
     * Every field is a String, including ErrorCode and ImportePago, so numeric use needs parsing
     * and ErrorCode must be compared with equals, not ==. Double.parseDouble expects a dot as the
     * decimal separator, so "1,50" throws NumberFormatException.
     */
    public static class PagarBoletoSP_Result {

        public String Error;
        public String ErrorCode;
        public String CarreraPago;
        public String HipodromoPago;
        public String Boleto;
        public String Codigo;
        public String Codigo2;
        public String Codigo2Descripcion;
        public String Codigo3;
        public String Codigo3Descripcion;
        public String Codigo4;
        public String ImportePago;
        public String Rand;
        public String NU;
        public String NU2;
        public String BoletoLPCSE;

    }

    /**
     * Holds terminal, login and account fields, then three BolSor groups of five fields each: a
     * head field, then Activo, Importe, Tope and Proximo. BolSorImporteAcumulado is a double while
     * the other two head fields are ints. GetDatosSP_Result holds the same groups with float
     * amounts, so copying from here to there loses precision beyond about seven significant
     * digits.
     */
    public static class GetTerminalesSP_Result {

        public int IdRegistro;
        public int Terminal;
        public String Nombre;
        public String AltaBaja;
        public String TipoUsuario;
        public String Usuario;
        public String Password;
        public String CuentaUsuarioActivo;
        public double TopeImporteCancelados;
        public double TopeImportePagos;
        public String SportTipoDividendo;
        public String CuentaApellido;
        public String CuentaNombre;
        public String CuentaEmail;
        public String CuentaDocumentoTipo;
        public String CuentaDocumentoNumero;
        /**
         * CuentaSaldo is a primitive double here, unlike GetCuentasSP_Result.Saldo, so an absent
         * balance reads as 0.0.
         */
        public double CuentaSaldo;
        public int CuentaId;
        public String HabilitadaDeshabilitada;
        public String DescripcionCorta;
        public String Observaciones;
        public String AgrupadorAgencia;
        public int ProximoComprobanteCaja;

        public int BolSorImporteBoleto;
        public boolean BolSorImporteBoletoActivo;
        public double BolSorImporteBoletoImporte;
        public int BolSorImporteBoletoTope;
        public int BolSorImporteBoletoProximo;

        public double BolSorImporteAcumulado;
        public boolean BolSorImporteAcumuladoActivo;
        public double BolSorImporteAcumuladoImporte;
        public int BolSorImporteAcumuladoTope;
        public int BolSorImporteAcumuladoProximo;

        public int BolSorCantidadBoletos;
        public boolean BolSorCantidadBoletosActivo;
        public double BolSorCantidadBoletosImporte;
        public int BolSorCantidadBoletosTope;
        public int BolSorCantidadBoletosProximo;

        public double ImpuestoVentaPorcentajeLDCSE;
        public double ImpuestoPagosPorcentajeLDCSE;

    }

    /**
     * The percentages and BolSor amounts are floats, which hold about seven significant decimal
     * digits. For example, 0.1f widened to double prints 0.10000000149011612.
     */
    public static class GetDatosSP_Result {

        public int IdDatos;
        public int Reunion;
        public String Tiempo;
        public String EstadoCarrera;
        public String EstadoReunion;
        public String Descripcion;
        public String DescripcionCorta;
        public String Pista;
        public String EstadoHipodromo;
        public int Hipodromo;
        public int CarreraActual;
        public int CantidadCarreras;
        public int ProximoBoleto;
        public float ImpuestoVentaPorcentaje;
        public float ImpuestoPagosPorcentaje;
        public float RetencionUtilidadPorcentaje;
        /**
         * Defaults to false, so any path that never assigns it leaves HabilitarPagos false.
         */
        public boolean HabilitarPagos;

        public int BolSorImporteBoleto;
        public int BolSorImporteBoletoTope;
        public int BolSorImporteBoletoProximo;
        public float BolSorImporteBoletoImporte;
        public boolean BolSorImporteBoletoActivo;

        public float BolSorImporteAcumulado;
        public int BolSorImporteAcumuladoTope;
        public int BolSorImporteAcumuladoProximo;
        public float BolSorImporteAcumuladoImporte;
        public boolean BolSorImporteAcumuladoActivo;

        public int BolSorCantidadBoletos;
        public int BolSorCantidadBoletosTope;
        public int BolSorCantidadBoletosProximo;
        public float BolSorCantidadBoletosImporte;
        public boolean BolSorCantidadBoletosActivo;

        /**
         * ErrorCode is an int here, whereas the boleto result records hold ErrorCode as a String.
         */
        public String Error;
        public int ErrorCode;

    }

    /**
     * DividendosTipo and DividendosOperar are text flags.
     */
    public static class GetHipodromosSP_Result {


        public int Id;
        public int Hipodromo;
        public String Descripcion;
        public String DescripcionCorta;
        public String DividendosTipo;
        public String DividendosOperar;

    }

    /**
     * Like PagarBoletoSP_Result, every field is a String, so ImporteBoleto and ProximoBoleto must
     * be parsed before any arithmetic.
     */
    public static class CancelarBoletoSP_Result {

        public String Error;
        public String ErrorCode;
        public String Codigo;
        public String Codigo2;
        public String Codigo2Descripcion;
        public String Codigo3;
        public String Codigo3Descripcion;
        public String Codigo4;
        public String Rand;
        public String CarreraCancela;
        public String HipodromoCancela;
        public String ImporteBoleto;
        public String ProximoBoleto;
        public String NU;
        public String NU2;
        public String BoletoLPCSE;

    }

    /**
     * All fields are Strings. The field here is ProximoBoletoLPCSE, while the pay and cancel
     * results use BoletoLPCSE, so copying between these types needs that name mapped by hand.
     */
    public static class GrabarBoletoSP_Result {

        public String Error;
        public String ErrorCode;
        public String Codigo;
        public String Codigo2;
        public String Codigo2Descripcion;
        public String Codigo3;
        public String Codigo3Descripcion;
        public String Codigo4;
        public String Rand;
        public String ProximoBoleto;
        public String NU;
        public String NU2;
        public String ProximoBoletoLPCSE;

    }

    /**
     * Resultado is a separate int next to ErrorCode, and both read 0 on a new instance.
     */
    public static class ValidarComposicionSPResult {

        public String Error;
        public int ErrorCode;
        public int Resultado;

    }

    /**
     * Fecha is a java.util.Date and Hora is a java.sql.Time. A java.sql.Time keeps its date part
     * at the epoch day, so a full moment is built from the day fields of Fecha and the time fields
     * of Hora. FechaPago and HoraPago follow the same split.
     */
    public static class BoletosJugadosSPResult {

        public int Terminal;
        /**
         * Rand and Boleto are ints here but Strings in GrabarBoletoSP_Result, so moving them
         * between the two needs parsing or formatting.
         */
        public int Rand;
        public int Boleto;
        public String Apuesta;
        public String Composicion;
        public int Carrera;
        public int Hipodromo;
        public Date Fecha;
        public Time Hora;
        public int Vales;
        public double Importe;
        public String EstadoCodigo;
        public String EstadoDescripcion;
        public double ImportePago;
        public int TerminalPagadora;
        public Date FechaPago;
        public Time HoraPago;
        public String UsuarioCuenta;
        public int NumeroCorrelativo;
        public String TerminalNombre;
        public String Estado1Codigo;
        public String Estado1Descripcion;
        public String HipodromoDescripcionCorta;
        public String TerminalPagadoraNombre;
        public String NU;
        public String NU2;
        public String Error;
        public int ErrorCode;
        public int Orden;

    }

    /**
     * Importe, SaldoMovimiento and SaldoCuenta are independent doubles, and nothing recomputes one
     * from the others. Boleto, Rand and BoletoLPCSE are ints here but Strings in the boleto result
     * records.
     */
    public static class GetCuentasMovimientosSPResult {

        public int Id;
        public int IdCuenta;
        public int Vales;
        public double Importe;
        public double SaldoMovimiento;
        public double SaldoCuenta;
        public Date Fecha;
        public int IdCuentasCajas;
        public int Terminal;
        public String TerminalAgrupadorAgencia;
        public int TerminalIdRegistro;
        public String TerminalNombre;
        public String TerminalTipoUsuario;
        public int TerminalNumero;
        public int IdConcepto;
        public String Concepto;
        public String DescripcionConcepto;
        public String CuentaNombre;
        public String CuentaApellido;
        public String Usuario;
        public String DescripcionMovimiento;
        public int Boleto;
        public int Rand;
        public int BoletoLPCSE;

        public int Carrera;
        public int Hipodromo;
        public String NU;
        public String NU2;

        public String Apuesta;
        public String Composicion;
    }

    /**
     * The solicitud amount, commission percentage, commission amount and original amount are not
     * derived from each other here. The record ends with a Code and Error pair.
     */
    public static class GetCuentasSolicitudesSPResult {

        public int IdCuenta;
        public int Id;
        public String CuentaIdentificacion;
        public String CuentaAgrupadorAgencia;
        public String CuentaNombre;
        public String CuentaApellido;
        public String CuentaUsuario;
        public double Saldo;
        public String SolicitudIdentificacion;
        public String SolicitudTipo;
        public String SolicitudEstado;
        public int SolicitudTerminalProceso;
        public Date SolicitudFechaProceso;
        public double SolicitudImporte;
        public double SolicitudPorcentajeComision;
        public double SolicitudImporteComision;
        public double SolicitudImporteOriginal;
        public String SolicitudIdentificacion2;
        public int TerminalCondicion;
        public String SolicitudCondicion;
        public String DescripcionCondicion;
        public Date FechaCondicion;
        public String DocumentoTipo;
        public String DocumentoNumero;
        public String Email;
        public Date Fecha;
        public Date FechaCarga;
        public String Error;
        public int Code;

    }

    /**
     * Holds the outcome as Code and Error.
     */
    public static class SetCuentasSolicitudesSP_Result {


        public int Code;
        public String Error;

    }

    /**
     * Terminal and TerminalId are separate ints. The bank fields are Strings, which keeps leading
     * zeros, but BancoSucursal is an int, so a branch written "007" reads back as 7.
     */
    public static class GetCuentasSP_Result {

        public int Id;
        public int Terminal;
        public int TerminalId;
        public String Identificacion;
        public String Usuario;
        public String Password;
        public String UsuarioActivo;

        public String CuentaApellido;
        public String CuentaNombre;
        public String Clave1;
        public String Clave2;
        public String DocumentoTipo;
        public String DocumentoNumero;
        public String Email;
        public int BancoSucursal;
        public String BancoNumeroCuenta;
        public String BancoTitular;
        public String BancoCBU;
        public String BancoCBUAlias;
        public String BancoCUITCUIL;
        public String Banco;

        /**
         * Saldo is a boxed Double, unlike the primitive balances elsewhere, so it can be null.
         * Unboxing it into a double throws NullPointerException when no value was set.
         */
        public Double Saldo;

        /**
         * These Terminal fields repeat values from the terminal record as plain copies, and
         * nothing here keeps them in step.
         */
        public String TerminalNombre;
        public String TerminalTipoUsuario;
        public String TerminalHabilitadaDeshabilitada;
        public String TerminalSportTipoDividendo;
        public String AgrupadorAgencia;

        public Date FechaCarga;

        public String UsuarioActivoMotivo;

        public String MensajeInicial;

    }

    /**
     * Holds the outcome as Code and Error.
     */
    public static class SetUsuariosSP_Result {


        public int Code;
        public String Error;

    }

    /**
     * The coordinates are Strings, and their unit is in a separate text field. Numeric use needs
     * parsing plus that unit. AppVersionCode is text, just as in Mobile_DBGetUpdateSPResult.
     */
    public static class GetUsuariosSP_Result {

        public int Id;
        public Date UltimaFechaLogin;
        public String UltimaGeolocalizacion;
        public String UltimaLatitud;
        public String UltimaLongitud;
        public String UnidadMedidaCoordenadasGeograficas;
        public String Usuario;
        public String AppVersionCode;
        public String AppVersionName;
        public String Board;
        public String DeviceUniqueID;
        public String IMEI;
        public String Manufacturer;
        public String Model;
        public String UsuarioActivo;
        public String UsuarioActivoMotivo;
        public String Nivel;
        public String TokenFCM;
        public String CuentaActivada;
        public String Password;
        public String DocumentoTipo;
        public String DocumentoNumero;
        public String Email;
        public String UsuarioNombre;
        public String UsuarioApellido;
        public String UsuarioGuid;

        public String MensajeInicial;

    }

    /**
     * Holds the outcome as Code and Error.
     */
    public static class SetCuentasSolicitudesProcesarSP_Result {


        public int Code;
        public String Error;

    }

    /**
     * Holds the outcome as Code and Error.
     */
    public static class SetCuentasSolicitudesCondicionSP_Result {


        public int Code;
        public String Error;

    }

    /**
     * Conexion is an int that defaults to 0, and Codigo and Descripcion are text.
     */
    public static class GetEntidadesInstaladasSP_Result {

        public int Id;
        public int Conexion;
        public String Codigo;
        public String Descripcion;

    }

    /**
     * Every field name carries the EntidadesInstaladas or EntidadesInstaladasApostar prefix. The
     * URL fields are numbered 2 to 5, and the banking and contact fields are Strings.
     */
    public static class GetEntidadesInstaladasApostarSP_Result {

        public int IdEntidadesInstaladas;
        public int IdEntidadesInstaladasApostar;
        public int EntidadesInstaladasConexion;
        public String EntidadesInstaladasCodigo;
        public String EntidadesInstaladasDescripcion;
        public String EntidadesInstaladasApostarDisponibleApostar;
        public String EntidadesInstaladasApostarUrl2;
        public String EntidadesInstaladasApostarUrl3;
        public String EntidadesInstaladasApostarUrl4;
        public String EntidadesInstaladasApostarUrl5;
        public String EntidadesInstaladasApostarDescripcion1;
        public String EntidadesInstaladasApostarDescripcion2;
        public String EntidadesInstaladasApostarEntidadBanco;
        public String EntidadesInstaladasApostarEntidadCUITCUIL;
        public String EntidadesInstaladasApostarEntidadTelefono;
        public String EntidadesInstaladasApostarEntidadTelefono2;
        public String EntidadesInstaladasApostarEntidadEmail;
        public String EntidadesInstaladasApostarEntidadEmail2;
        public String EntidadesInstaladasApostarEntidadWhatsapp;
        public String EntidadesInstaladasApostarEntidadWhatsapp2;
        public String EntidadesInstaladasApostarEntidadCBUAlias;
        public String EntidadesInstaladasApostarEntidadTitular;
        public String EntidadesInstaladasApostarEntidadCBU;
        public String EntidadesInstaladasApostarEntidadNumeroCuenta;
        public String EntidadesInstaladasApostarUrlTerminosCondiciones;
        public String EntidadesInstaladasApostarAgrupadorAgencia;

    }

    /**
     * CarreraPase2 through CarreraPase9 are eight int fields that read 0 when unset. PasesString
     * is separate text that is not built from them. Nothing here checks that ValorMinimo is at
     * most ValorMaximo, or the same for the second pair.
     */
    public static class GetApuestasReunionSP_Result {

        public int IdApuestasCabecera;
        public int IdApuestasDetalle;
        public int Hipodromo;
        public int Carrera;
        public String Grupo;
        public String Estado;
        public String Apuesta;
        public int Orden;
        public String Place;
        public String AbiertaCerrada;
        public int Terminal;
        public double PorcentajeApuesta;
        public double PorcentajeApuestaPago;
        public double Valor;
        public double ValorMaximo;
        public double ValorMinimo;
        public double ValorMaximo2;
        public double ValorMinimo2;
        public double PagoMaximoVale;
        public double RetencionUtilidadPorcentaje;
        public int EstadisticasDesde;
        public double PorcentajeCubierta;
        public int CarreraPase2;
        public int CarreraPase3;
        public int CarreraPase4;
        public int CarreraPase5;
        public int CarreraPase6;
        public int CarreraPase7;
        public int CarreraPase8;
        public int CarreraPase9;
        public String PasesString;


    }

    /**
     * Caballo, Letra and CaballoMostrar are independent Strings. The cabecera and detalle ids are
     * ints.
     */
    public static class GetCaballosReunionSP_Result {


        public int IdCaballosCabecera;
        public int IdCaballosDetalle;
        public int Hipodromo;
        public int Carrera;
        public String Caballo;
        public String Estado;
        public String Letra;
        public String CaballoMostrar;

    }

    /**
     * Activa is text rather than a boolean, and Orden is an int that defaults to 0.
     */
    public static class GetApuestasSP_Result {


        public int IdRegistro;
        public int CodigoAsignado;
        public String Apuesta;
        public String Descripcion;
        public int Orden;
        public String Activa;

    }

}
