-- Stand-in for the web services that the SVP terminal app calls (written for this project).
-- Tables of the stand-in server's in-memory H2 database (MSSQLServer mode, case-insensitive text
-- like SQL Server's default collation). Seeded by data.sql.
-- Column names are the field names the app reads wherever that is possible, so queries can select
-- them as they are. Table aliases used in the SQL fragments that the app sends:
--   eia = EntidadesInstaladasApostar, ei = EntidadesInstaladas (Mobile_DBGetEntidadesInstaladasApostarSP)
--   cu  = Cuentas, cm = CuentasMovimientos (GetCuentasMovimientosSP orderBy)
-- Yes/no columns hold 'Si' / 'No' as the app compares them. Money is in currency units (the app
-- sends cents; handlers divide by 100).

-- ===================================================================================== Mobile_DB

-- Mobile_DBGetUpdateSP: one row per published version of an application.
create table Aplicaciones (
    Id              int identity(1,1) primary key,
    ApplicationId   varchar(100) not null,
    VersionCode     varchar(20)  not null default '',
    VersionName     varchar(50)  not null default '',
    Url1 varchar(300) not null default '', Url1Descripcion varchar(100) not null default '',
    Url2 varchar(300) not null default '', Url2Descripcion varchar(100) not null default '',
    Url3 varchar(300) not null default '', Url3Descripcion varchar(100) not null default '',
    Url4 varchar(300) not null default '', Url4Descripcion varchar(100) not null default '',
    Url5 varchar(300) not null default '', Url5Descripcion varchar(100) not null default '',
    Activo          varchar(2)   not null default 'Si',
    UpdateRequerido varchar(2)   not null default 'No'
);

-- App users (Mobile_DBGetUsuariosSP / Mobile_DBSetUsuariosSP). Column = parameter name capitalised.
create table Usuarios (
    Id                   int identity(1,1) primary key,
    Usuario              varchar(50)  not null unique,
    Password             varchar(50)  not null default '',
    IMEI                 varchar(50)  not null default '',
    Email                varchar(100) not null default '',
    Nivel                varchar(20)  not null default '',
    DeviceUniqueID       varchar(100) not null default '',
    UsuarioActivo        varchar(2)   not null default 'Si',
    UsuarioActivoMotivo  varchar(200) not null default '',
    MensajeInicial       varchar(500) not null default '',
    CuentaActivada       varchar(2)   not null default '',   -- 'No' blocks the login
    UsuarioNombre        varchar(100) not null default '',
    UsuarioApellido      varchar(100) not null default '',
    DocumentoTipo        varchar(10)  not null default '',
    DocumentoNumero      varchar(20)  not null default '',
    Cuit                 varchar(20)  not null default '',
    UsuarioGuid          varchar(50)  not null default '',
    TokenFCM             varchar(300) not null default '',
    AppVersionCode       int          not null default 0,
    AppVersionName       varchar(100) not null default '',
    UltimaFechaLogin     datetime     null,
    UnidadMedidaCoordenadasGeograficas varchar(200)not null default '',
    UltimaLatitud        varchar(30)  not null default '',
    UltimaLongitud       varchar(30)  not null default '',
    UltimaGeolocalizacion varchar(300) not null default '',
    TipoUsuario          varchar(30)  not null default '',   -- as Terminales.TipoUsuario
    EntidadInstalada     varchar(20)  not null default '',   -- EntidadesInstaladas.Codigo ('' = any)
    IdEntidadesInstaladasApostar int  not null default 0,    -- EntidadesInstaladasApostar.Id (0 = any)
    Manufacturer         varchar(100) not null default '',
    Model                varchar(100) not null default '',
    Board                varchar(100) not null default '',
    FechaAlta            datetime     not null default current_timestamp
);

-- Main menu (Mobile_DBGetMenuGeneralItemsSP). Codigo = icon number 1..5 of MenuActivity.imgId.
create table MenuGeneralItems (
    Id          int identity(1,1) primary key,
    Codigo      varchar(10)  not null,
    Jerarquia   varchar(20)  not null default '',
    Descripcion varchar(100) not null,
    Orden       int          not null default 0,
    Activo      varchar(2)   not null default 'Si'
);

-- SVP menu (Mobile_DBGetMenuItemsSP): the labels MenuSVPActivity dispatches on, per user type.
create table MenuItems (
    Id          int identity(1,1) primary key,
    Codigo      varchar(10)  not null default '',
    Jerarquia   varchar(20)  not null default '',
    Descripcion varchar(100) not null,
    TipoUsuario varchar(30)  not null,
    Orden       int          not null default 0,
    Activo      varchar(2)   not null default 'Si'
);

-- Installed entities (back-end databases); Conexion is the app's numeroConexion.
create table EntidadesInstaladas (
    Id          int identity(1,1) primary key,
    Codigo      varchar(20)  not null unique,
    Descripcion varchar(100) not null,
    Conexion    int          not null
);

-- Agencies where one can bet, each of an installed entity.
create table EntidadesInstaladasApostar (
    Id                     int identity(1,1) primary key,
    IdEntidadesInstaladas  int          not null references EntidadesInstaladas(Id),
    AgrupadorAgencia       varchar(20)  not null default '',
    Descripcion1           varchar(100) not null,
    Descripcion2           varchar(200) not null default '',
    DisponibleApostar      varchar(2)   not null default 'Si',
    EntidadEmail           varchar(100) not null default '',
    EntidadEmail2          varchar(100) not null default '',
    EntidadBanco           varchar(100) not null default '',
    EntidadNumeroCuenta    varchar(50)  not null default '',
    EntidadCBU             varchar(50)  not null default '',
    EntidadCBUAlias        varchar(50)  not null default '',
    EntidadTitular         varchar(100) not null default '',
    EntidadCUITCUIL        varchar(20)  not null default '',
    EntidadTelefono        varchar(30)  not null default '',
    EntidadTelefono2       varchar(30)  not null default '',
    EntidadWhatsapp        varchar(30)  not null default '',
    EntidadWhatsapp2       varchar(30)  not null default '',
    UrlTerminosCondiciones varchar(300) not null default '',
    Url2                   varchar(300) not null default '',  -- Consideraciones generales
    Url3                   varchar(300) not null default '',  -- Cómo apostar (métodos de pago)
    Url4                   varchar(300) not null default '',
    Url5                   varchar(300) not null default ''
);

-- Pages served by GET /docs/<Ruta> (update sources, the entities' documents).
create table Paginas (
    Ruta      varchar(100)  primary key,
    Titulo    varchar(100)  not null,
    Contenido varchar(4000) not null
);

-- ========================================================================== Asmx (SVP back end)

-- Agency groups (GetAgrupadoresAgenciasSP, svp_00000070_sp); a tree by AgrupadorAgenciaPadre.
create table AgrupadoresAgencias (
    IdRegistro             int identity(1,1) primary key,
    Codigo                 varchar(20)  not null unique,
    Descripcion            varchar(100) not null,
    Activo                 varchar(2)   not null default 'Si',
    Visualizar             varchar(2)   not null default 'Si',
    AgrupadorAgenciaPadre  varchar(20)  not null default '',
    VisualizarResto        varchar(2)   not null default 'Si',
    AgrupadorAgenciaOrigen varchar(20)  not null default '',
    IdInstitucion          int          not null default 0
);

-- Racecourses an agency group may access (GetParametrosMovilSP rows Id 5; none = all).
create table AgrupadoresAgenciasHipodromos (
    AgrupadorAgencia varchar(20) not null,
    Hipodromo        int         not null,
    primary key (AgrupadorAgencia, Hipodromo)
);

-- Terminals / POS users (GetTerminalesSP, svp_00000043_sp / svp_00000045_sp). One per Usuario.
create table Terminales (
    IdRegistro                    int identity(1,1) primary key,
    Terminal                      int           not null unique,
    Nombre                        varchar(100)  not null,
    AltaBaja                      varchar(10)   not null default 'Alta',
    HabilitadaDeshabilitada       varchar(20)   not null default 'Habilitada',
    Observaciones                 varchar(200)  not null default '',
    TipoUsuario                   varchar(30)   not null,  -- Terminal Móvil | Usuario Móvil | Usuario Cajero | Usuario Central
    Usuario                       varchar(50)   not null,
    Password                      varchar(50)   not null default '',
    ProximoComprobanteCaja        int           not null default 1,
    TopeImporteCancelados         decimal(18,2) not null default 0,
    TopeImportePagos              decimal(18,2) not null default 0,
    DescripcionCorta              varchar(30)   not null default '',
    AgrupadorAgencia              varchar(20)   not null default '',
    ImpuestoVentaPorcentajeLDCSE  decimal(18,2) not null default 0,
    ImpuestoPagosPorcentajeLDCSE  decimal(18,2) not null default 0,
    BolSorCantidadBoletosActivo   bit           not null default 0,
    BolSorCantidadBoletos         int           not null default 0,
    BolSorCantidadBoletosTope     int           not null default 0,
    BolSorCantidadBoletosImporte  decimal(18,2) not null default 0,
    BolSorCantidadBoletosProximo  int           not null default 0,
    BolSorImporteAcumuladoActivo  bit           not null default 0,
    BolSorImporteAcumulado        decimal(18,2) not null default 0,
    BolSorImporteAcumuladoTope    int           not null default 0,
    BolSorImporteAcumuladoImporte decimal(18,2) not null default 0,
    BolSorImporteAcumuladoProximo int           not null default 0,
    BolSorImporteBoletoActivo     bit           not null default 0,
    BolSorImporteBoleto           int           not null default 0,
    BolSorImporteBoletoTope       int           not null default 0,
    BolSorImporteBoletoImporte    decimal(18,2) not null default 0,
    BolSorImporteBoletoProximo    int           not null default 0,
    SportTipoDividendo            varchar(30)   not null default 'Dividendo Incrementado'
);

-- Betting accounts (GetCuentasSP; alias cu). Joined with Terminales by Usuario. Saldo is the
-- balance; every write that moves money updates it (and records a movement).
create table Cuentas (
    Id                  int identity(1,1) primary key,
    Identificacion      varchar(30)   not null default '',
    Clave1              varchar(30)   not null default '',
    Clave2              varchar(30)   not null default '',
    Usuario             varchar(50)   not null unique,
    Password            varchar(50)   not null default '',
    UsuarioActivo       varchar(2)    not null default 'Si',
    UsuarioActivoMotivo varchar(200)  not null default '',
    MensajeInicial      varchar(500)  not null default '',
    Nombre              varchar(100)  not null default '',
    Apellido            varchar(100)  not null default '',
    DocumentoTipo       varchar(10)   not null default 'DNI',
    DocumentoNumero     varchar(20)   not null default '',
    Email               varchar(100)  not null default '',
    Saldo               decimal(18,2) not null default 0,
    Banco               varchar(100)  not null default '',
    BancoSucursal       int           not null default 0,
    BancoNumeroCuenta   varchar(50)   not null default '',
    BancoCBU            varchar(50)   not null default '',
    AgrupadorAgencia    varchar(20)   not null default '',
    BancoCBUAlias       varchar(50)   not null default '',
    BancoTitular        varchar(100)  not null default '',
    BancoCUITCUIL       varchar(20)   not null default '',
    FechaAlta           datetime      not null default current_timestamp
);

-- Movement concepts (GetCuentasConceptosSP); CajaInicial 'Si' = opening-cash concepts
-- (GetParametrosMovilSP rows Id 4).
create table CuentasConceptos (
    Id          int identity(1,1) primary key,
    Concepto    varchar(10)  not null unique,
    Descripcion varchar(100) not null,
    Tipo        varchar(10)  not null,   -- Egreso | Ingreso
    Jerarquia   varchar(20)  not null default '',
    CajaInicial varchar(2)   not null default 'No'
);

-- Bet codes (GetApuestasSP).
create table Apuestas (
    IdRegistro     int identity(1,1) primary key,
    Apuesta        varchar(10)  not null unique,
    CodigoAsignado int          not null,
    Orden          int          not null,
    Descripcion    varchar(100) not null,
    Activa         varchar(2)   not null default 'Si'
);

-- General mobile parameters (GetParametrosMovilSP row Id 1); a single row.
create table Parametros (
    Id                              int primary key,
    RazonSocialEmpresa              varchar(100) not null,
    NombreFantasiaAgenciaEmpresa    varchar(100) not null,
    EmpresaNombreCortoEmpresa       varchar(30)  not null,
    VigenciaBoletosAPagar           varchar(10)  not null,   -- days, integer text
    AgrupadorSecuenciaBoletos       varchar(20)  not null default '',
    DescripcionHipodromoAlternativo varchar(100) not null default '',
    ImprimirBoleto                  varchar(2)   not null default 'Si',
    ImprimirPago                    varchar(2)   not null default 'Si',
    ImprimirCancela                 varchar(2)   not null default 'Si'
);

-- Open database sessions per login (MataConexionesSP closes them).
create table ConexionesActivas (
    Id          int identity(1,1) primary key,
    LoginName   varchar(50)  not null,
    Host        varchar(100) not null default '',
    Programa    varchar(100) not null default '',
    FechaInicio datetime     not null default current_timestamp
);

-- ---- racing, tickets and accounts below (Hipodromos, Carreras, Boletos, CuentasMovimientos, ...) ----

-- Account movements (GetCuentasMovimientos*SP). Every write that moves money inserts one
-- row here through CuentasMethods.movimiento, which also updates Cuentas.Saldo. Importe is signed
-- (+ credit, - debit); SaldoMovimiento is the account's balance after the movement. The ticket
-- columns are filled for bets, cancellations and payments.
create table CuentasMovimientos (
    Id                    int identity(1,1) primary key,
    Fecha                 datetime      not null default current_timestamp,
    IdCuenta              int           not null,
    IdConcepto            int           not null,
    DescripcionMovimiento varchar(200)  not null default '',
    Importe               decimal(18,2) not null,
    SaldoMovimiento       decimal(18,2) not null,
    Hipodromo             int           not null default 0,
    Carrera               int           not null default 0,
    Terminal              int           not null default 0,
    Boleto                int           not null default 0,
    Rand                  int           not null default 0,
    NU                    varchar(20)   not null default '',
    Apuesta               varchar(20)   not null default '',
    Composicion           varchar(200)  not null default '',
    Vales                 int           not null default 0,
    BoletoLPCSE           int           not null default 0,
    NU2                   varchar(20)   not null default '',
    IdCuentasCajas        int           not null default 0
);

-- Racing: tracks, today's meetings, races, runners, bet types; live streams; tickets.
-- A meeting (Reuniones) is one track's program of one day; every read of the betting flow looks at
-- the meeting whose Fecha is the server's current_date (the seed dates its meetings current_date).
-- Race states: 'Abierta' (betting open) | 'Cerrada'. A meeting's current race (GetDatosSP
-- CarreraActual) is its lowest open race, or its last race when all are closed.

-- Racecourses (GetDatosSP, GetHipodromosTransmisionEnVivoSP). Hipodromo is the number the app uses
-- (AgrupadoresAgenciasHipodromos.Hipodromo, GetParametrosMovilSP HipodromoAccesoAA).
create table Hipodromos (
    Id               int identity(1,1) primary key,
    Hipodromo        int          not null unique,
    Descripcion      varchar(100) not null,
    DescripcionCorta varchar(30)  not null,
    Estado           varchar(20)  not null default 'Habilitado',   -- Habilitado | Deshabilitado
    DividendosOperar varchar(2)   not null default 'Si',
    DividendosTipo   varchar(30)  not null default 'Dividendo Incrementado'
);

-- Meetings: one per track and day (GetDatosSP IdDatos = Id).
create table Reuniones (
    Id        int identity(1,1) primary key,
    Hipodromo int         not null references Hipodromos(Hipodromo),
    Fecha     date        not null,
    Evento    int         not null default 0,                    -- the app's idEvento (always 0)
    unique (Hipodromo, Fecha)
);

-- Races of a meeting (GetCarrerasSP Id = Id; GetCaballosReunionSP IdCaballosCabecera = Id).
create table Carreras (
    Id                         int identity(1,1) primary key,
    IdReunion                  int          not null references Reuniones(Id),
    Carrera                    int          not null,
    Distancia                  int          not null default 1000,
    HoraApertura               varchar(5)   not null default '',   -- HH:mm
    HoraCierre                 varchar(5)   not null default '',   -- HH:mm (set when closed)
    NombrePremio               varchar(100) not null default '',
    Condicion                  varchar(200) not null default '',
    Estado                     varchar(10)  not null default 'Abierta',  -- Abierta | Cerrada
    AnularCarrerasConfirmacion bit          not null default 0,
    unique (IdReunion, Carrera)
);

-- Runners of a race, with their jockey (GetCaballosReunionSP, GetJockeysSP). Caballo is the saddle
-- number as text ("1".."21"), Letra the coupling letter ('' or 'A'); CaballoMostrar = Caballo+Letra.
-- Estado: Habilitado | Retirado (scratched). Corren = runners not scratched.
create table Caballos (
    Id          int identity(1,1) primary key,
    IdCarrera   int           not null references Carreras(Id),
    Caballo     varchar(3)    not null,
    Letra       varchar(1)    not null default '',
    Nombre      varchar(100)  not null,
    Peso        decimal(6,2)  not null default 0,
    Jockey      varchar(100)  not null default '',
    PesoJockey  decimal(6,2)  not null default 0,
    Stud        varchar(100)  not null default '',
    Cuidador    varchar(100)  not null default '',
    Procedencia varchar(50)   not null default '',
    Estado      varchar(10)   not null default 'Habilitado'
);

-- Bet types offered at a track (GetApuestasReunionSP, ValidarComposicionSP, GrabarBoletoSP).
-- Carrera 0 = every race of the meeting (a row for one race replaces it there). Usuario '' = the
-- normal row (Grupo 'Normal'); a user's name = that user's exception row (Grupo 'Excepcion'; it
-- overrides Valor, PorcentajeApuesta, ValorMinimo, ValorMaximo, PagoMaximoVale).
-- Valor = price of one unit (vale); ValorMinimo / ValorMaximo = limits of units per ticket;
-- PorcentajeApuesta = surcharge %. Amount of a ticket = combinations x units x Valor x (1 + %/100).
-- Pases = races a multi-race bet spans (X2 = 2: Carrera and Carrera+1 = CarreraPase2, ...); a
-- multi-race bet is offered only where all its races exist.
create table ApuestasReunion (
    Id                          int identity(1,1) primary key,
    Hipodromo                   int           not null references Hipodromos(Hipodromo),
    Carrera                     int           not null default 0,
    Apuesta                     varchar(10)   not null,
    Usuario                     varchar(50)   not null default '',
    Estado                      varchar(20)   not null default 'Habilitada',  -- Habilitada | Deshabilitada
    Valor                       decimal(18,2) not null,
    PorcentajeApuesta           decimal(9,2)  not null default 0,
    PorcentajeCubierta          decimal(9,2)  not null default 0,
    ValorMinimo                 decimal(18,2) not null default 1,
    ValorMaximo                 decimal(18,2) not null default 100,
    EstadisticasDesde           int           not null default 0,
    Orden                       int           not null default 0,
    RetencionUtilidadPorcentaje decimal(9,2)  not null default 0,
    PagoMaximoVale              decimal(18,2) not null default 0,
    Pases                       int           not null default 1,
    ValorMinimo2                decimal(18,2) not null default 0,
    ValorMaximo2                decimal(18,2) not null default 0,
    Place                       varchar(2)    not null default 'No',
    PorcentajeApuestaPago       decimal(9,2)  not null default 0
);

-- Live stream of a track (GetHipodromosTransmisionEnVivoSP). Url under http://127.0.0.1:18089/.
create table HipodromosTransmisionEnVivo (
    Id               int identity(1,1) primary key,
    Hipodromo        int          not null references Hipodromos(Hipodromo),
    Descripcion1     varchar(100) not null default '',
    Descripcion2     varchar(100) not null default '',
    Descripcion3     varchar(100) not null default '',
    Url              varchar(300) not null default '',
    Activo           varchar(2)   not null default 'Si',
    VideoCodeYoutube varchar(50)  not null default ''
);

-- Ticket numbers: one counter per sequence group (Parametros.AgrupadorSecuenciaBoletos).
create table BoletosSecuencias (
    Agrupador      varchar(20) primary key,
    ProximoBoleto  int         not null
);

-- Ticket states (BoletosJugadosSP EstadoCodigo/EstadoDescripcion; the app reprints only 01 and 02).
create table BoletosEstados (
    Codigo      varchar(2)   primary key,
    Descripcion varchar(50)  not null
);

-- Tickets (GrabarBoletoSP writes them; the ticket screens read, cancel and pay them). One row per ticket:
-- (Boleto, Rand) identifies it (printed "B.<Boleto>-<Rand>" and in its QR). Terminal = the seller's
-- Terminales.Terminal; UsuarioCuenta = the account debited (CuentasMovimientos concept 500 with the
-- same Boleto/Rand). FechaReunion + Hipodromo + Carrera = the race (a multi-race bet also
-- CarreraPase2..6, 0 = none). Composicion as typed ("2-7/1-3"); Combinaciones and ValorApuesta
-- as charged, Importe = Combinaciones x Vales x ValorApuesta x (1 + PorcentajeApuesta/100).
-- EstadoCodigo: BoletosEstados (01 at sale). Estado1Codigo/Estado1Descripcion: a second state
-- free for the ticket screens (e.g. the result), '' at sale. Cancellation and payment columns are 0/null
-- until then; BoletoLPCSE / NU2 are '' / 0.
create table Boletos (
    Id                 int identity(1,1) primary key,
    Agrupador          varchar(20)   not null,
    Boleto             int           not null,
    Rand               int           not null,
    NU                 varchar(20)   not null default '',
    NU2                varchar(20)   not null default '',
    Fecha              datetime      not null default current_timestamp,
    FechaReunion       date          not null,
    Hipodromo          int           not null,
    Carrera            int           not null,
    CarreraPase2       int           not null default 0,
    CarreraPase3       int           not null default 0,
    CarreraPase4       int           not null default 0,
    CarreraPase5       int           not null default 0,
    CarreraPase6       int           not null default 0,
    Terminal           int           not null,
    UsuarioName        varchar(50)   not null,
    UsuarioCuenta      varchar(50)   not null,
    NetAddress         varchar(100)  not null default '',
    TipoBoleto         varchar(20)   not null default 'Boleto',
    BoletoFull         varchar(300)  not null default '',
    Apuesta            varchar(10)   not null,
    Orden              int           not null default 0,
    Composicion        varchar(200)  not null,
    Combinaciones      int           not null,
    Vales              int           not null,
    ValorApuesta       decimal(18,2) not null,
    PorcentajeApuesta  decimal(9,2)  not null default 0,
    Importe            decimal(18,2) not null,
    EstadoCodigo       varchar(2)    not null default '01',
    Estado1Codigo      varchar(2)    not null default '',
    Estado1Descripcion varchar(50)   not null default '',
    FechaCancelacion   datetime      null,
    TerminalCancela    int           not null default 0,
    FechaPago          datetime      null,
    TerminalPagadora   int           not null default 0,
    ImportePago        decimal(18,2) not null default 0,
    BoletoLPCSE        int           not null default 0,
    unique (Agrupador, Boleto)
);

-- Results and dividends of the races that have run (GetSportsSP), on which the tickets of
-- the Boletos table above are judged (BoletosJugadosSP, PagarBoletoSP, svp_00000002_FN). A race has
-- run when it has a Resultados row (it is then 'Cerrada'); its finishing order is in Llegadas and
-- its dividends in Dividendos. Ticket states (BoletosEstados): stored '01' at sale, '03' when paid,
-- '04' when cancelled; as read, a '01' ticket whose races have all run is '02' (it wins) or '05' (it
-- does not), and a '01'/'02' ticket older than Parametros.VigenciaBoletosAPagar days is '06'.

-- Result of a race: its time and the favourite (saddle number and coupling letter as Caballos).
create table Resultados (
    IdCarrera       int          primary key references Carreras(Id),
    Tiempo          varchar(10)  not null default '',
    FavoritoCaballo varchar(3)   not null default '',
    FavoritoLetra   varchar(1)   not null default ''
);

-- Finishing order: Puesto 1 = the winner; Caballo/Letra as Caballos. Distancia = the margin over the
-- next runner placed (Puesto 1: GanadaPor; Puesto k: "Del k al k+1").
create table Llegadas (
    Id        int identity(1,1) primary key,
    IdCarrera int          not null references Carreras(Id),
    Puesto    int          not null,
    Caballo   varchar(3)   not null,
    Letra     varchar(1)   not null default '',
    Distancia varchar(20)  not null default '',
    unique (IdCarrera, Puesto)
);

-- Dividends: one row per bet and paying combination, on the race where the bet ends (a multi-race
-- bet on its last race). Composicion = the combination's horses joined by '-' in the order the bet
-- counts them (finishing order; race order for a multi-race bet; IM ascending). Paid per unit
-- (vale): DividendoPuro = PozoComposicion / ValesComposicion, or DividendoIncrementado at a track
-- whose DividendosTipo is 'Dividendo Incrementado'; at most the bet's PagoMaximoVale.
create table Dividendos (
    Id                    int identity(1,1) primary key,
    IdCarrera             int           not null references Carreras(Id),
    Apuesta               varchar(10)   not null,
    Composicion           varchar(50)   not null,
    PozoComposicion       decimal(18,2) not null,
    ValesComposicion      int           not null,
    DividendoIncrementado decimal(18,2) not null
);

-- Accounts -----------------------------------------------------------------------------------------

-- Credit and payment requests of player accounts (GetCuentasSolicitudesSP, SetCuentasSolicitudesSP,
-- SetCuentasSolicitudesProcesarSP). Identificacion is the request code the player's QR code holds,
-- Identificacion2 its 4-digit PIN. Processing posts the movement and stamps the Proceso columns.
create table CuentasSolicitudes (
    Id                          int identity(1,1) primary key,
    FechaCarga                  datetime      not null default current_timestamp,
    Fecha                       datetime      not null default current_timestamp,
    IdCuenta                    int           not null,
    Identificacion              varchar(60)   not null unique,
    Identificacion2             varchar(10)   not null default '',
    SolicitudTipo               varchar(20)   not null,   -- Crédito | Pago
    SolicitudImporte            decimal(18,2) not null,
    SolicitudEstado             varchar(20)   not null default 'Pendiente',   -- Pendiente | Procesada
    PorcentajeComisionBilletera decimal(18,2) not null default 0,
    TransactionNumber           varchar(50)   not null default '',
    AccesoID                    int           not null default 0,
    AccesoPassword              varchar(50)   not null default '',
    UserID                      int           not null default 0,
    TerminalProceso             int           not null default 0,
    FechaProceso                datetime      null,
    Concepto                    varchar(10)   not null default '',
    ConceptoPago                varchar(10)   not null default '',
    DescripcionProceso          varchar(200)  not null default '',
    SolicitudCondicion          varchar(20)   not null default '',
    TerminalCondicion           int           not null default 0,
    FechaCondicion              datetime      null,
    DescripcionCondicion        varchar(200)  not null default ''
);

-- Virtual wallets offered to the players of a group ('' = every group) (GetBilleterasVirtualesSP);
-- AccesoID / AccesoClave are the credentials the app sends to the wallet's WCF service.
create table BilleterasVirtuales (
    Id                 int identity(1,1) primary key,
    Codigo             varchar(20)   not null unique,
    Descripcion        varchar(100)  not null,
    PorcentajeComision decimal(18,2) not null default 0,
    Activo             varchar(2)    not null default 'Si',
    AccesoID           int           not null,
    AccesoClave        varchar(50)   not null,
    AgrupadorAgencia   varchar(20)   not null default ''
);

-- Supervisors' cash closes (GetCuentasCajasSP, SetCuentasCajasSP). A close marks the movements of its
-- period (CuentasMovimientos.IdCuentasCajas); the next period starts at its FechaCierre.
create table CuentasCajas (
    Id                 int identity(1,1) primary key,
    FechaCarga         datetime      not null default current_timestamp,
    FechaApertura      datetime      not null,
    FechaCierre        datetime      not null,
    IdCuenta           int           not null,
    Estado             varchar(20)   not null default 'Cerrada',
    Descripcion        varchar(200)  not null default '',
    ImporteApertura    decimal(18,2) not null default 0,
    SaldoCajero        decimal(18,2) not null default 0,
    SaldoClientes      decimal(18,2) not null default 0,
    ImporteTotal       decimal(18,2) not null default 0,
    AgrupadorAgenciaIN varchar(300)  not null default ''
);

-- Live-stream entries (Mobile_DBGetTransmisionEnVivoSP, Mobile_DBSetTransmisionEnVivoSP).
create table TransmisionEnVivo (
    Id               int identity(1,1) primary key,
    FechaCarga       datetime     not null default current_timestamp,
    Descripcion1     varchar(100) not null,
    Descripcion2     varchar(200) not null default '',
    Descripcion3     varchar(200) not null default '',
    Url              varchar(300) not null,
    Activo           varchar(2)   not null default 'Si',
    VideoCodeYoutube varchar(50)  not null default ''
);

-- The Resimple wallet service's own data (ResimpleMethods): points of sale allowed to call it
-- (Acceso ID/Password), wallet users (by document number) with their credit in whole units, and the
-- recharges made (one per ExternalReference).
create table ResimpleAccesos (
    ID       int primary key,
    Password varchar(50)  not null,
    Nombre   varchar(100) not null
);
create table ResimpleUsuarios (
    UserID    int primary key,
    Documento varchar(20)   not null unique,
    Nombre    varchar(100)  not null,
    Credito   decimal(18,2) not null default 0
);
create table ResimpleTransacciones (
    Id                int identity(1,1) primary key,
    TransactionNumber varchar(60)  not null unique,
    Fecha             datetime     not null default current_timestamp,
    AccesoID          int          not null,
    UserID            int          not null,
    Amount            int          not null,
    ExternalReference varchar(60)  not null unique,
    AddressPV         varchar(100) not null default '',
    IdPV              int          not null default 0,
    NamePV            varchar(100) not null default ''
);

-- InfoTurf =================================================== InfoTurf_DB, track documents, streams
-- Race calendar (InfoTurf_DBGetCalendario*SP): a day (header) → its groups (a track's meeting; Guid
-- picks the track's icon: AR, LP, SI, CBA, SFE, SFCO, TANDIL, AZUL, RIO4) → the items of a group.
-- An item's attachment is opened by ArchivoAdjuntoTipo: PDF, WEB (a page), VIDEO (Source YOUTUBE:
-- ArchivoAdjuntoID is the video code; otherwise the Uri is played), AUDIO.
create table CalendarioHeader (
    Id                 int identity(1,1) primary key,
    Empresa            int          not null default 1,
    FechaCarga         datetime     not null default current_timestamp,
    Fecha              date         not null,
    LogoItemPathNombre varchar(200) not null default '',
    LogoItemUri        varchar(300) not null default '',
    Descripcion1       varchar(200) not null default '',
    Descripcion2       varchar(200) not null default '',
    Descripcion3       varchar(200) not null default '',
    Activo             varchar(2)   not null default 'Si'
);

create table CalendarioGroup1 (
    Id                 int identity(1,1) primary key,
    IdCalendarioHeader int          not null,
    Guid               varchar(50)  not null default '',
    LogoItemPathNombre varchar(200) not null default '',
    LogoItemUri        varchar(300) not null default '',
    Descripcion1       varchar(200) not null default '',
    Descripcion2       varchar(200) not null default '',
    Descripcion3       varchar(200) not null default '',
    Activo             varchar(2)   not null default 'Si',
    Orden              int          not null default 0
);

create table CalendarioGroup1Items (
    Id                       int identity(1,1) primary key,
    IdCalendarioGroup1       int          not null,
    Guid                     varchar(50)  not null default '',
    Descripcion1             varchar(200) not null default '',
    Descripcion2             varchar(200) not null default '',
    Descripcion3             varchar(200) not null default '',
    ArchivoAdjuntoTipo       varchar(10)  not null,              -- PDF, WEB, VIDEO, AUDIO
    ArchivoAdjuntoSource     varchar(20)  not null default '',   -- YOUTUBE, URL
    ArchivoAdjuntoFormat     varchar(10)  not null default '',   -- pdf, html, mp4, mp3
    ArchivoAdjuntoID         varchar(50)  not null default '',   -- the YouTube video code
    ArchivoAdjuntoPathNombre varchar(200) not null default '',
    ArchivoAdjuntoUri        varchar(300) not null default '',
    Activo                   varchar(2)   not null default 'Si',
    Orden                    int          not null default 0
);

-- News (InfoTurf_DBGetNoticiasSP): Fecha is when it is published; the app lists Publicar 'Si' only.
-- NoticiaLinkImage points at GET /img/<Nombre>.png (table Imagenes), '' = no image.
create table Noticias (
    Id                          int identity(1,1) primary key,
    Empresa                     int           not null default 1,
    FechaCarga                  datetime      not null default current_timestamp,
    Fecha                       datetime      not null,
    NoticiaTitulo               varchar(200)  not null,
    NoticiaDescripcion          varchar(1000) not null default '',
    NoticiaLinkArticuloCompleto varchar(300)  not null default '',
    NoticiaLinkImage            varchar(300)  not null default '',
    Publicar                    varchar(2)    not null default 'Si'
);

-- Images served by GET /img/<Nombre>.png: a small PNG of one colour (#rrggbb).
create table Imagenes (
    Nombre varchar(100) primary key,
    Color  varchar(7)   not null
);

-- Track documents "Para Estudiar" (GetHipodromosInfoSP): per racecourse number and day;
-- TipoFuente PDF or WEB (the viewer the app opens).
create table HipodromosInfo (
    Id           int identity(1,1) primary key,
    Hipodromo    int          not null,
    FechaInfo    datetime     not null,
    Descripcion1 varchar(200) not null default '',
    Descripcion2 varchar(200) not null default '',
    Descripcion3 varchar(200) not null default '',
    TipoFuente   varchar(10)  not null,
    Url          varchar(300) not null,
    Activo       varchar(2)   not null default 'Si'
);

