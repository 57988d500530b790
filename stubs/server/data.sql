-- Stand-in for the web services that the SVP terminal app calls (written for this project).
-- Seed of the stand-in server's database (run after schema.sql). Writes made while the server runs
-- last until it stops; every start begins from this seed.
--
-- Seeded users (all passwords 1234; the app compares passwords ignoring case):
--   user       type of its terminal          terminal  group    balance     logging in
--   jugador    Usuario Móvil (player)        101       AG1        5000.00  ok, greeting "Bienvenido a SVP…"
--   sinsaldo   Usuario Móvil (player)        102       AG1           0.00  ok (betting blocked: no balance)
--   terminal1  Terminal Móvil (agency POS)   201       AG2       10000.00  ok; tied to agency 2 (auto-selected)
--   cajero     Usuario Cajero (supervisor)   10        AG1       20000.00  ok
--   central    Usuario Central               1         CENTRAL  100000.00  ok
--   nuevo      -                             -         -              -    "La cuenta no está activada"
--   inactivo   -                             -         -              -    inactive: shows its UsuarioActivoMotivo
-- Groups: CENTRAL above AG1 and AG2. Open database sessions (MataConexionesSP): jugador 2, cajero 1, sa 1.
-- One installed entity (Conexion 1) with three agencies: two where one can bet, one not.
-- The seeded Hipodromos are 1, 2 and 3: group AG2 may only access 1 and 2
-- (AgrupadoresAgenciasHipodromos; a group without rows there may access all).

-- ===================================================================================== Mobile_DB

insert into Aplicaciones (Id, ApplicationId, VersionCode, VersionName, Url1, Url1Descripcion, Url2, Url2Descripcion, Activo, UpdateRequerido) values
 (1, 'app.pact.com.svptrm', '1', 'v1.0.0-alpha.28',
  'http://127.0.0.1:18089/docs/descargas.html', 'Descargar desde la agencia',
  'http://127.0.0.1:18089/docs/novedades.html', 'Novedades de la versión', 'Si', 'No');

insert into Usuarios (Id, Usuario, Password, Email, UsuarioActivo, UsuarioActivoMotivo, MensajeInicial, CuentaActivada,
                      UsuarioNombre, UsuarioApellido, DocumentoTipo, DocumentoNumero, TipoUsuario, EntidadInstalada, IdEntidadesInstaladasApostar) values
 (1, 'jugador',   '1234', 'jugador@svp.test',   'Si', '', 'Bienvenido a SVP. ¡Buena suerte!', 'Si', 'Juan',   'Pérez',    'DNI', '20111222', 'Usuario Móvil',  '', 0),
 (2, 'sinsaldo',  '1234', 'sinsaldo@svp.test',  'Si', '', '', 'Si', 'Sofía',  'Sosa',     'DNI', '27333444', 'Usuario Móvil',  '', 0),
 (3, 'terminal1', '1234', 'terminal1@svp.test', 'Si', '', '', 'Si', 'Tomás',  'Torres',   'DNI', '23555666', 'Terminal Móvil', 'SVP01', 2),
 (4, 'cajero',    '1234', 'cajero@svp.test',    'Si', '', '', 'Si', 'Carla',  'Cabrera',  'DNI', '25777888', 'Usuario Cajero', '', 0),
 (5, 'central',   '1234', 'central@svp.test',   'Si', '', '', 'Si', 'Carlos', 'Centeno',  'DNI', '18999000', 'Usuario Central', '', 0),
 (6, 'nuevo',     '1234', 'nuevo@svp.test',     'Si', '', '', 'No', 'Nora',   'Nuñez',    'DNI', '40123456', 'Usuario Móvil',  '', 0),
 (7, 'inactivo',  '1234', 'inactivo@svp.test',  'No', 'Usuario suspendido. Comuníquese con su agencia.', '', 'Si', 'Iván', 'Ibarra', 'DNI', '30987654', 'Usuario Móvil', '', 0);

-- Main menu: Codigo is the icon (1 SVP, 2 Races/Sports, 3 InfoTurf, 4 Noticias, 5 Radios Online).
insert into MenuGeneralItems (Id, Codigo, Jerarquia, Descripcion, Orden) values
 (1, '1', '01', 'SVP', 1),
 (2, '3', '02', 'InfoTurf', 2);

-- SVP menu per user type; the labels are those MenuSVPActivity dispatches on (all 24 are used).
insert into MenuItems (Codigo, Jerarquia, Descripcion, TipoUsuario, Orden) values
 ('APO', '01', 'Apostar',                      'Usuario Móvil', 1),
 ('APV', '02', 'Apostar (En vivo)',            'Usuario Móvil', 2),
 ('BOL', '03', 'Boletos Jugados',              'Usuario Móvil', 3),
 ('RDC', '04', 'Resumen de Cuenta',            'Usuario Móvil', 4),
 ('IDC', '05', 'Identificación (Cuenta)',      'Usuario Móvil', 5),
 ('SOL', '06', 'Solicitudes',                  'Usuario Móvil', 6),
 ('BIL', '07', 'Billetera Virtual',            'Usuario Móvil', 7),
 ('SPO', '08', 'Sports',                       'Usuario Móvil', 8),
 ('EST', '09', 'Para Estudiar',                'Usuario Móvil', 9),
 ('TEV', '10', 'Transmisión en Vivo',          'Usuario Móvil', 10),

 ('APO', '01', 'Apostar',                      'Terminal Móvil', 1),
 ('APV', '02', 'Apostar (En vivo)',            'Terminal Móvil', 2),
 ('PAG', '03', 'Pago',                         'Terminal Móvil', 3),
 ('CAN', '04', 'Cancela',                      'Terminal Móvil', 4),
 ('INF', '05', 'Informe',                      'Terminal Móvil', 5),
 ('BOL', '06', 'Boletos Jugados',              'Terminal Móvil', 6),
 ('SPO', '07', 'Sports',                       'Terminal Móvil', 7),
 ('EST', '08', 'Para Estudiar',                'Terminal Móvil', 8),
 ('TEV', '09', 'Transmisión en Vivo',          'Terminal Móvil', 9),

 ('ABT', '01', 'ABM de Terminales',            'Usuario Cajero', 1),
 ('AUT', '02', 'Autorizar Solicitud',          'Usuario Cajero', 2),
 ('DYC', '03', 'Débitos/Créditos',             'Usuario Cajero', 3),
 ('RES', '04', 'Resumen',                      'Usuario Cajero', 4),
 ('RDC', '05', 'Resumen de Cuenta',            'Usuario Cajero', 5),
 ('BOL', '06', 'Boletos Jugados',              'Usuario Cajero', 6),
 ('PAG', '07', 'Pago',                         'Usuario Cajero', 7),
 ('CAN', '08', 'Cancela',                      'Usuario Cajero', 8),
 ('INF', '09', 'Informe',                      'Usuario Cajero', 9),

 ('ABS', '01', 'ABM de Supervisores',          'Usuario Central', 1),
 ('ABT', '02', 'ABM de Terminales',            'Usuario Central', 2),
 ('ABG', '03', 'ABM de Grupos',                'Usuario Central', 3),
 ('ACS', '04', 'Actualizar Caja Supervisores', 'Usuario Central', 4),
 ('DYC', '05', 'Débitos/Créditos',             'Usuario Central', 5),
 ('RES', '06', 'Resumen',                      'Usuario Central', 6),
 ('RDC', '07', 'Resumen de Cuenta',            'Usuario Central', 7),
 ('AUT', '08', 'Autorizar Solicitud',          'Usuario Central', 8),
 ('ACC', '09', 'Abrir/Cerrar Carreras',        'Usuario Central', 9),
 ('ATV', '10', 'ABM Transmisión en Vivo',      'Usuario Central', 10),
 ('IRE', '11', 'Informe Remates',              'Usuario Central', 11),
 ('CCO', '12', 'Cerrar Conexión',              'Usuario Central', 12);

insert into EntidadesInstaladas (Id, Codigo, Descripcion, Conexion) values
 (1, 'SVP01', 'SVP Hipódromo Demo', 1);

insert into EntidadesInstaladasApostar (Id, IdEntidadesInstaladas, AgrupadorAgencia, Descripcion1, Descripcion2, DisponibleApostar,
        EntidadEmail, EntidadBanco, EntidadNumeroCuenta, EntidadCBU, EntidadCBUAlias, EntidadTitular, EntidadCUITCUIL,
        EntidadTelefono, EntidadWhatsapp, UrlTerminosCondiciones, Url2, Url3) values
 (1, 1, 'AG1', 'Agencia Palermo', 'Av. del Libertador 4101', 'Si',
  'palermo@svp.test', 'Banco Demo', '0001-123456/7', '0000003100012345678901', 'PALERMO.SVP.DEMO', 'Agencia Palermo SRL', '30-71234567-1',
  '011 4778-0000', '11 5555-0001',
  'http://127.0.0.1:18089/docs/terminos.html', 'http://127.0.0.1:18089/docs/consideraciones.html', 'http://127.0.0.1:18089/docs/como-apostar.html'),
 (2, 1, 'AG2', 'Agencia San Isidro', 'Av. Márquez 504', 'Si',
  'sanisidro@svp.test', 'Banco Demo', '0002-654321/0', '0000003100065432109876', 'SANISIDRO.SVP.DEMO', 'Agencia San Isidro SA', '30-79876543-2',
  '011 4743-0000', '11 5555-0002',
  'http://127.0.0.1:18089/docs/terminos-sanisidro.html', 'http://127.0.0.1:18089/docs/consideraciones.html', 'http://127.0.0.1:18089/docs/como-apostar.html'),
 (3, 1, 'AG1', 'Agencia La Plata', 'Calle 7 esq. 50 (próxima apertura)', 'No',
  'laplata@svp.test', '', '', '', '', '', '', '', '',
  'http://127.0.0.1:18089/docs/terminos.html', 'http://127.0.0.1:18089/docs/consideraciones.html', 'http://127.0.0.1:18089/docs/como-apostar.html');

insert into Paginas (Ruta, Titulo, Contenido) values
 ('descargas.html',      'Descargas',                 '<h1>SVP Terminal</h1><p>La última versión se descarga en la agencia.</p>'),
 ('novedades.html',      'Novedades',                 '<h1>Novedades de la versión</h1><p>Mejoras generales.</p>'),
 ('terminos.html',       'Términos y Condiciones',    '<h1>Términos y Condiciones</h1><p>Las apuestas se rigen por el reglamento del hipódromo.</p>'),
 ('terminos-sanisidro.html', 'Términos y Condiciones', '<h1>Términos y Condiciones de Agencia San Isidro</h1><p>Las apuestas se rigen por el reglamento del hipódromo.</p>'),
 ('consideraciones.html','Consideraciones generales', '<h1>Consideraciones generales</h1><p>Los boletos vencen a los 30 días.</p>'),
 ('como-apostar.html',   'Cómo apostar',              '<h1>Cómo apostar</h1><p>Elija hipódromo, carrera, apuesta y caballos.</p>');

-- ========================================================================== Asmx (SVP back end)

insert into AgrupadoresAgencias (IdRegistro, Codigo, Descripcion, AgrupadorAgenciaPadre) values
 (1, 'CENTRAL', 'Casa central', ''),
 (2, 'AG1', 'Agencia Palermo', 'CENTRAL'),
 (3, 'AG2', 'Agencia San Isidro', 'CENTRAL');

insert into AgrupadoresAgenciasHipodromos (AgrupadorAgencia, Hipodromo) values
 ('AG2', 1),
 ('AG2', 2);

insert into Terminales (IdRegistro, Terminal, Nombre, TipoUsuario, Usuario, Password, TopeImporteCancelados, TopeImportePagos,
                        DescripcionCorta, AgrupadorAgencia, SportTipoDividendo) values
 (1, 1,   'Casa Central',          'Usuario Central', 'central',   '1234', 100000, 500000, 'CENTRAL', 'CENTRAL', 'Dividendo Incrementado'),
 (2, 10,  'Cajero Palermo',        'Usuario Cajero',  'cajero',    '1234',  20000, 100000, 'CAJ-PAL', 'AG1',     'Dividendo Incrementado'),
 (3, 101, 'Juan Pérez',            'Usuario Móvil',   'jugador',   '1234',   5000,  50000, 'JUG-101', 'AG1',     'Dividendo Incrementado'),
 (4, 102, 'Sofía Sosa',            'Usuario Móvil',   'sinsaldo',  '1234',   5000,  50000, 'JUG-102', 'AG1',     'Dividendo Puro'),
 (5, 201, 'Terminal San Isidro 1', 'Terminal Móvil',  'terminal1', '1234',  10000, 100000, 'SI-201',  'AG2',     'Dividendo Incrementado');

insert into Cuentas (Id, Identificacion, Usuario, Password, UsuarioActivo, MensajeInicial, Nombre, Apellido, DocumentoTipo,
                     DocumentoNumero, Email, Saldo, AgrupadorAgencia) values
 (1, 'C-000001', 'central',   '1234', 'Si', '', 'Carlos', 'Centeno', 'DNI', '18999000', 'central@svp.test',   100000.00, 'CENTRAL'),
 (2, 'C-000002', 'cajero',    '1234', 'Si', '', 'Carla',  'Cabrera', 'DNI', '25777888', 'cajero@svp.test',     20000.00, 'AG1'),
 (3, 'C-000003', 'jugador',   '1234', 'Si', '', 'Juan',   'Pérez',   'DNI', '20111222', 'jugador@svp.test',     5000.00, 'AG1'),
 (4, 'C-000004', 'sinsaldo',  '1234', 'Si', '', 'Sofía',  'Sosa',    'DNI', '27333444', 'sinsaldo@svp.test',       0.00, 'AG1'),
 (5, 'C-000005', 'terminal1', '1234', 'Si', '', 'Tomás',  'Torres',  'DNI', '23555666', 'terminal1@svp.test',  10000.00, 'AG2');

-- Concept codes as the summaries group them (soap-contract 4.19): 100, 200, 1000, 1100 credits;
-- 300, 400, 900, 1200 debits; 500 bets sold, 600 cancelled, 700 paid, 800 special payments.
insert into CuentasConceptos (Id, Concepto, Descripcion, Tipo, Jerarquia, CajaInicial) values
 (1,  '500',  'Apuesta',                    'Egreso',  '01', 'No'),
 (2,  '700',  'Pago de boleto',             'Ingreso', '02', 'No'),
 (3,  '600',  'Cancelación de boleto',      'Ingreso', '03', 'No'),
 (4,  '300',  'Débito',                     'Egreso',  '04', 'No'),
 (5,  '100',  'Crédito',                    'Ingreso', '05', 'No'),
 (6,  '900',  'Caja inicial (entrega)',     'Egreso',  '06', 'Si'),
 (7,  '1000', 'Caja inicial (recibe)',      'Ingreso', '07', 'Si'),
 (8,  '200',  'Acreditación de solicitud',  'Ingreso', '08', 'No'),
 (9,  '400',  'Pago de solicitud',          'Egreso',  '09', 'No'),
 (10, '800',  'Pago especial',              'Ingreso', '10', 'No'),
 (11, '1100', 'Crédito de billetera',       'Ingreso', '11', 'No'),
 (12, '1200', 'Débito a billetera virtual', 'Egreso',  '12', 'No');

insert into Apuestas (IdRegistro, Apuesta, CodigoAsignado, Orden, Descripcion, Activa) values
 (1, 'GA', 1, 1, 'Ganador',     'Si'),
 (2, 'PL', 2, 2, 'Place',       'Si'),
 (3, 'TE', 3, 3, 'Tercero',     'Si'),
 (4, 'EX', 4, 4, 'Exacta',      'Si'),
 (5, 'IM', 5, 5, 'Imperfecta',  'Si'),
 (6, 'TR', 6, 6, 'Trifecta',    'Si'),
 (7, 'CU', 7, 7, 'Cuatrifecta', 'Si'),
 (8, 'QX', 8, 8, 'Quintex',     'No');

insert into Parametros (Id, RazonSocialEmpresa, NombreFantasiaAgenciaEmpresa, EmpresaNombreCortoEmpresa, VigenciaBoletosAPagar,
                        AgrupadorSecuenciaBoletos, DescripcionHipodromoAlternativo) values
 (1, 'Hipódromo Demo S.A.', 'SVP Agencias', 'SVP', '30', 'SVP', '');

insert into ConexionesActivas (LoginName, Host, Programa) values
 ('jugador', 'TERMINAL-101', 'SVP Terminal'),
 ('jugador', 'TERMINAL-101', 'SVP Terminal'),
 ('cajero',  'CAJA-PALERMO', 'SVP Caja'),
 ('sa',      'SERVIDOR',     'Mantenimiento');

-- Tracks 1 Palermo, 2 San Isidro, 3 La Plata, each with a meeting today (current_date, so
-- "today" whenever the server starts). Palermo: 8 races, 1-2 closed, current race 3 (horse 4
-- scratched). San Isidro: 6 races, all open, live stream. La Plata: 5 races, 1 closed.
-- Group AG2 (terminal1) reaches tracks 1 and 2 only (AgrupadoresAgenciasHipodromos, above).
-- Bet types at every track: GA PL TE (unit $10, 2..100 units), EX IM ($20, 1..50), TR CU ($50,
-- 1..20), X2 Doble ($20, races n and n+1), QX disabled; terminal1's exception: GA up to 500 units.
insert into Hipodromos (Id, Hipodromo, Descripcion, DescripcionCorta, Estado, DividendosOperar, DividendosTipo) values
 (1, 1, 'Hipódromo Argentino de Palermo', 'PALERMO',    'Habilitado', 'Si', 'Dividendo Incrementado'),
 (2, 2, 'Hipódromo de San Isidro',        'SAN ISIDRO', 'Habilitado', 'Si', 'Dividendo Incrementado'),
 (3, 3, 'Hipódromo de La Plata',          'LA PLATA',   'Habilitado', 'Si', 'Dividendo Puro');

insert into Reuniones (Id, Hipodromo, Fecha) values
 (1, 1, current_date),
 (2, 2, current_date),
 (3, 3, current_date);

insert into Carreras (IdReunion, Carrera, Distancia, HoraApertura, HoraCierre, NombrePremio, Condicion, Estado) values
 (1, 1, 1000, '13:00', '13:25', 'Premio Aniversario',       'Caballos de 3 años, perdedores',            'Cerrada'),
 (1, 2, 1200, '13:30', '13:55', 'Premio Batacazo',          'Yeguas de 3 años y más, ganadoras de 1',    'Cerrada'),
 (1, 3, 1400, '14:00', '',      'Premio Carlos Pellegrini', 'Caballos de 4 años y más',                  'Abierta'),
 (1, 4, 1600, '14:30', '',      'Premio Dardo Rocha',       'Caballos de 3 años, ganadores de 1',        'Abierta'),
 (1, 5, 1000, '15:00', '',      'Premio Estrellas',         'Potrillos de 2 años',                       'Abierta'),
 (1, 6, 2000, '15:30', '',      'Premio Florida',           'Yeguas de 4 años y más',                    'Abierta'),
 (1, 7, 1200, '16:00', '',      'Premio Gran Nacional',     'Caballos de 3 años y más, perdedores',      'Abierta'),
 (1, 8, 2400, '16:30', '',      'Premio Hipódromo',         'Handicap, caballos de 4 años y más',        'Abierta'),
 (2, 1, 1100, '14:00', '',      'Premio Ibarra',            'Potrancas de 2 años',                       'Abierta'),
 (2, 2, 1300, '14:30', '',      'Premio Jockey Club',       'Caballos de 3 años, perdedores',            'Abierta'),
 (2, 3, 1500, '15:00', '',      'Premio Las Acacias',       'Yeguas de 3 años y más',                    'Abierta'),
 (2, 4, 1800, '15:30', '',      'Premio Miguel Cané',       'Caballos de 4 años y más, ganadores de 2',  'Abierta'),
 (2, 5, 2000, '16:00', '',      'Premio Nacional',          'Handicap, yeguas de 4 años y más',          'Abierta'),
 (2, 6, 1000, '16:30', '',      'Premio Omnium',            'Caballos de 3 años y más',                  'Abierta'),
 (3, 1, 1000, '15:00', '15:25', 'Premio Platense',          'Caballos de 3 años, perdedores',            'Cerrada'),
 (3, 2, 1200, '15:30', '',      'Premio Quilmes',           'Yeguas de 3 años, ganadoras de 1',          'Abierta'),
 (3, 3, 1400, '16:00', '',      'Premio Río de la Plata',   'Caballos de 4 años y más',                  'Abierta'),
 (3, 4, 1600, '16:30', '',      'Premio Selección',         'Potrillos de 2 años',                       'Abierta'),
 (3, 5, 1800, '17:00', '',      'Premio Tandil',            'Handicap, caballos de 4 años y más',        'Abierta');

-- Runners: 6 + (race mod 4) per race (6..9), names, jockeys, studs and trainers drawn from the lists
-- below by race and number; four scratched (track-race-horse 1-3-4, 1-5-2, 2-2-5, 3-3-1).
insert into Caballos (IdCarrera, Caballo, Nombre, Peso, Jockey, PesoJockey, Stud, Cuidador, Procedencia, Estado)
select c.Id, cast(s.X as varchar(3)), nm.Nombre, 440 + mod(s.X * 13 + c.Carrera * 7, 60), jk.Nombre,
       53 + mod(s.X * 2 + c.Carrera, 5) + 0.5 * mod(s.X, 2), st.Nombre, cd.Nombre,
       case mod(s.X + c.Carrera, 5) when 0 then 'Brasil' when 1 then 'Uruguay' else 'Argentina' end,
       case when concat(r.Hipodromo, '-', c.Carrera, '-', s.X) in ('1-3-4', '1-5-2', '2-2-5', '3-3-1')
            then 'Retirado' else 'Habilitado' end
from Carreras c
join Reuniones r on r.Id = c.IdReunion
join system_range(1, 9) s on s.X <= 6 + mod(c.Carrera, 4)
join (values (1, 'Lucky Star'), (2, 'Don Pepe'), (3, 'Bien Pampa'), (4, 'Sueño Dorado'), (5, 'El Mago'),
             (6, 'Gran Señor'), (7, 'Luna Llena'), (8, 'Viento Sur'), (9, 'Tano Bravo'), (10, 'La Reina'),
             (11, 'Pura Sangre'), (12, 'Rayo Veloz'), (13, 'Fiel Amigo'), (14, 'Mar del Plata'), (15, 'Invasor'),
             (16, 'Candy Ride'), (17, 'Algo Místico'), (18, 'Paso Fino'), (19, 'Tormenta'), (20, 'El Gaucho'),
             (21, 'Dama Blanca'), (22, 'Cielo Azul'), (23, 'Fuego Sagrado'), (24, 'Che Pibe'), (25, 'Brisa Marina'),
             (26, 'Lord Cárdenas'), (27, 'Milonguero'), (28, 'Potro Salvaje'), (29, 'Gran Premio'), (30, 'Sin Rival'),
             (31, 'Montañés'), (32, 'La Negra'), (33, 'Trueno'), (34, 'Piropo'), (35, 'Buen Augurio'),
             (36, 'Nube Roja'), (37, 'Soberano'), (38, 'Pampero'), (39, 'Estrella Fugaz'), (40, 'Malevo'))
     nm(I, Nombre) on nm.I = mod(r.Hipodromo * 11 + c.Carrera * 5 + s.X, 40) + 1
join (values (1, 'J. Villagra'), (2, 'P. Falero'), (3, 'F. Fernandes'), (4, 'J. Leyes'), (5, 'E. Talaverano'),
             (6, 'L. Goncalves'), (7, 'G. Calvente'), (8, 'W. Pereyra'), (9, 'K. Banegas'), (10, 'M. Valle'),
             (11, 'A. Domínguez'), (12, 'O. Conti'))
     jk(I, Nombre) on jk.I = mod(c.Carrera * 3 + s.X, 12) + 1
join (values (1, 'Stud Las Monjitas'), (2, 'Stud Firmamento'), (3, 'Stud El Alfalfar'), (4, 'Stud Vacacion'),
             (5, 'Stud Don Alberto'), (6, 'Stud La Providencia'), (7, 'Stud Rubio B.'), (8, 'Stud Tres Jotas'))
     st(I, Nombre) on st.I = mod(s.X + c.Carrera, 8) + 1
join (values (1, 'C. Etchechoury'), (2, 'J. C. Maldotti'), (3, 'M. Cabrera'), (4, 'R. Pellegatta'),
             (5, 'N. Vila'), (6, 'E. Martín Ferro'), (7, 'J. Etchechoury'), (8, 'A. Bocca'))
     cd(I, Nombre) on cd.I = mod(s.X * 3 + c.Carrera, 8) + 1
order by c.Id, s.X;

insert into ApuestasReunion (Hipodromo, Apuesta, Estado, Valor, ValorMinimo, ValorMaximo, Orden, PagoMaximoVale, Pases, Place)
select h.Hipodromo, a.Apuesta, a.Estado, a.Valor, a.Minimo, a.Maximo, a.Orden, a.PagoMaximo, a.Pases, a.Place
from Hipodromos h
cross join (values ('GA', 'Habilitada',    10.00, 2, 100, 1,  5000.00, 1, 'No'),
                   ('PL', 'Habilitada',    10.00, 2, 100, 2,  3000.00, 1, 'Si'),
                   ('TE', 'Habilitada',    10.00, 2, 100, 3,  2000.00, 1, 'Si'),
                   ('EX', 'Habilitada',    20.00, 1,  50, 4, 20000.00, 1, 'No'),
                   ('IM', 'Habilitada',    20.00, 1,  50, 5, 10000.00, 1, 'No'),
                   ('TR', 'Habilitada',    50.00, 1,  20, 6, 50000.00, 1, 'No'),
                   ('CU', 'Habilitada',    50.00, 1,  20, 7, 90000.00, 1, 'No'),
                   ('QX', 'Deshabilitada', 50.00, 1,  20, 8, 99000.00, 1, 'No'),
                   ('X2', 'Habilitada',    20.00, 1,  50, 9, 30000.00, 2, 'No'))
     a(Apuesta, Estado, Valor, Minimo, Maximo, Orden, PagoMaximo, Pases, Place)
order by h.Hipodromo, a.Orden;

insert into ApuestasReunion (Hipodromo, Apuesta, Usuario, Estado, Valor, ValorMinimo, ValorMaximo, Orden, PagoMaximoVale)
select h.Hipodromo, 'GA', 'terminal1', 'Habilitada', 10.00, 2, 500, 1, 8000.00 from Hipodromos h order by h.Hipodromo;

insert into Apuestas (IdRegistro, Apuesta, CodigoAsignado, Orden, Descripcion, Activa) values
 (9, 'X2', 9, 9, 'Doble', 'Si');

insert into HipodromosTransmisionEnVivo (Hipodromo, Descripcion1, Descripcion2, Descripcion3, Url, Activo, VideoCodeYoutube) values
 (2, 'San Isidro en vivo', 'Señal oficial', '', 'http://127.0.0.1:18089/docs/envivo-sanisidro.html', 'Si', ''),
 (1, 'Palermo en vivo',    'Señal suspendida', '', 'http://127.0.0.1:18089/docs/envivo-palermo.html', 'No', '');

insert into Paginas (Ruta, Titulo, Contenido) values
 ('envivo-sanisidro.html', 'San Isidro en vivo', '<h1>Hipódromo de San Isidro</h1><p>Transmisión en vivo de la reunión de hoy.</p>'),
 ('envivo-palermo.html',   'Palermo en vivo',    '<h1>Hipódromo Argentino de Palermo</h1><p>Señal suspendida.</p>');

insert into BoletosSecuencias (Agrupador, ProximoBoleto) values ('SVP', 1001);

insert into BoletosEstados (Codigo, Descripcion) values
 ('01', 'Jugado'), ('02', 'Ganador'), ('03', 'Pagado'), ('04', 'Cancelado'), ('05', 'Perdedor'), ('06', 'Vencido');

-- Palermo's races 1 and 2 (closed in the racing seed) have run: result, finishing order
-- and dividends (Palermo pays the incremented dividend; unit GA PL TE $10, EX IM X2 $20, TR $50).
-- Race 1: 5-3-7-1-2-6-4, GA 5 pays $ 35,20 a unit. Race 2: 2-8-4-1-6-3-7-5, Doble (X2) 5-2.
-- terminal1 (T.201) sold four tickets earlier today (B.901..904, with their movements; its seeded
-- balance is the one after them): B.901-4321 GA 5 on race 1, 2 units, $ 20 (wins $ 70,40, unpaid);
-- B.902-5678 GA 3 on race 1, $ 20 (loses); B.903-2468 GA 1 and B.904-1357 EX 1/2 on race 3, $ 20
-- each (still open: cancellable).
insert into Resultados (IdCarrera, Tiempo, FavoritoCaballo)
select c.Id, v.Tiempo, v.Favorito
from Carreras c join Reuniones re on re.Id = c.IdReunion
join (values (1, '0:57.84', '3'), (2, '1:10.21', '2')) v(Carrera, Tiempo, Favorito) on v.Carrera = c.Carrera
where re.Hipodromo = 1 and re.Fecha = current_date;

insert into Llegadas (IdCarrera, Puesto, Caballo, Distancia)
select c.Id, v.Puesto, v.Caballo, v.Distancia
from Carreras c join Reuniones re on re.Id = c.IdReunion
join (values (1, 1, '5', '1 1/2 cpo'), (1, 2, '3', '1/2 cpo'), (1, 3, '7', 'pzo'), (1, 4, '1', '3 cpos'),
             (1, 5, '2', 'hco'), (1, 6, '6', '2 cpos'), (1, 7, '4', ''),
             (2, 1, '2', '3/4 cpo'), (2, 2, '8', '1 cpo'), (2, 3, '4', 'cza'), (2, 4, '1', '2 cpos'),
             (2, 5, '6', '1/2 cpo'), (2, 6, '3', '4 cpos'), (2, 7, '7', 'pzo'), (2, 8, '5', ''))
     v(Carrera, Puesto, Caballo, Distancia) on v.Carrera = c.Carrera
where re.Hipodromo = 1 and re.Fecha = current_date
order by c.Id, v.Puesto;

insert into Dividendos (IdCarrera, Apuesta, Composicion, PozoComposicion, ValesComposicion, DividendoIncrementado)
select c.Id, v.Apuesta, v.Composicion, v.Pozo, v.Vales, v.Incrementado
from Carreras c join Reuniones re on re.Id = c.IdReunion
join (values (1, 1, 'GA', '5',     48000.00, 1500,   35.20),
             (1, 2, 'PL', '5',     30000.00, 2000,   16.50),
             (1, 3, 'PL', '3',     30000.00, 2500,   13.20),
             (1, 4, 'TE', '5',     20000.00, 2000,   11.00),
             (1, 5, 'TE', '3',     20000.00, 2500,    8.80),
             (1, 6, 'TE', '7',     20000.00, 1600,   13.75),
             (1, 7, 'EX', '5-3',   60000.00,  250,  264.00),
             (1, 8, 'IM', '3-5',   40000.00,  400,  110.00),
             (1, 9, 'TR', '5-3-7', 90000.00,   30, 3300.00),
             (2, 1, 'GA', '2',     52000.00, 1300,   44.00),
             (2, 2, 'PL', '2',     28000.00, 2000,   15.40),
             (2, 3, 'PL', '8',     28000.00, 1400,   22.00),
             (2, 4, 'EX', '2-8',   64000.00,  160,  440.00),
             (2, 5, 'X2', '5-2',   70000.00,  200,  385.00))
     v(Carrera, N, Apuesta, Composicion, Pozo, Vales, Incrementado) on v.Carrera = c.Carrera
where re.Hipodromo = 1 and re.Fecha = current_date
order by c.Id, v.N;

insert into Boletos (Agrupador, Boleto, Rand, NU, Fecha, FechaReunion, Hipodromo, Carrera, Terminal, UsuarioName, UsuarioCuenta,
                     NetAddress, BoletoFull, Apuesta, Orden, Composicion, Combinaciones, Vales, ValorApuesta, Importe)
select 'SVP', v.Boleto, v.Rand, concat(formatdatetime(current_date, 'yyMMdd'), '0201', lpad(cast(v.Boleto as varchar), 6, '0')),
       greatest(dateadd(minute, -v.Minutos, localtimestamp), cast(current_date as timestamp)), current_date, 1, v.Carrera, 201, 'terminal1', 'terminal1',
       'terminal1', concat(v.Apuesta, ' ', v.Composicion, ' ', v.Vales, ' ', cast(v.Importe as varchar), ']'), v.Apuesta, a.Orden,
       v.Composicion, 1, v.Vales, v.Valor, v.Importe
from (values (901, 4321, 1, 'GA', '5',   2, 10.00, 20.00, 95),
             (902, 5678, 1, 'GA', '3',   2, 10.00, 20.00, 94),
             (903, 2468, 3, 'GA', '1',   2, 10.00, 20.00, 40),
             (904, 1357, 3, 'EX', '1/2', 1, 20.00, 20.00, 39))
     v(Boleto, Rand, Carrera, Apuesta, Composicion, Vales, Valor, Importe, Minutos)
join Apuestas a on a.Apuesta = v.Apuesta
order by v.Boleto;

insert into CuentasMovimientos (Fecha, IdCuenta, IdConcepto, DescripcionMovimiento, Importe, SaldoMovimiento, Hipodromo, Carrera,
                                Terminal, Boleto, Rand, NU, Apuesta, Composicion, Vales)
select b.Fecha, cu.Id, cc.Id, concat('Apuesta B.', b.Boleto, '-', b.Rand, ' PALERMO C.', b.Carrera, ' ', b.Apuesta, ' ', b.Composicion),
       -b.Importe, cu.Saldo + coalesce(sum(b.Importe) over (order by b.Boleto desc rows between unbounded preceding and 1 preceding), 0),
       b.Hipodromo, b.Carrera, b.Terminal, b.Boleto, b.Rand, b.NU, b.Apuesta, b.Composicion, b.Vales
from Boletos b join Cuentas cu on cu.Usuario = b.UsuarioCuenta join CuentasConceptos cc on cc.Concepto = '500'
where b.Boleto between 901 and 904
order by b.Boleto;

-- Accounts -----------------------------------------------------------------------------------------
-- Movements behind the seeded balances (Cuentas.Saldo = the sum of the account's movements), dated
-- before today so that they make the opening balance of today's summaries:
--   central 100000 (credit), cajero 20000 (opening cash received), terminal1 10000 (credit),
--   jugador 4000 credit - 30 days, 1500 credit (request) - 5 days, -500 debit - 2 days = 5000.
insert into CuentasMovimientos (Fecha, IdCuenta, IdConcepto, DescripcionMovimiento, Importe, SaldoMovimiento) values
 (dateadd('HOUR', 10, dateadd('DAY', -30, cast(current_date as timestamp))), 1, 5, 'Saldo inicial', 100000.00, 100000.00),
 (dateadd('HOUR', 10, dateadd('DAY', -30, cast(current_date as timestamp))), 2, 7, 'Caja inicial', 20000.00, 20000.00),
 (dateadd('HOUR', 10, dateadd('DAY', -30, cast(current_date as timestamp))), 5, 5, 'Saldo inicial', 10000.00, 10000.00),
 (dateadd('HOUR', 11, dateadd('DAY', -30, cast(current_date as timestamp))), 3, 5, 'Depósito inicial', 4000.00, 4000.00),
 (dateadd('HOUR', 12, dateadd('DAY', -5, cast(current_date as timestamp))), 3, 7, 'Crédito', 1500.00, 5500.00),
 (dateadd('HOUR', 18, dateadd('DAY', -2, cast(current_date as timestamp))), 3, 4, 'Débito', -500.00, 5000.00);

-- The player's earlier credit request (processed: the 1500 above) and a pending one for the cajero
-- of AG1 to authorise (code 20250102090000312345678, PIN 4321).
insert into CuentasSolicitudes (Id, FechaCarga, Fecha, IdCuenta, Identificacion, Identificacion2, SolicitudTipo, SolicitudImporte,
                                SolicitudEstado, FechaProceso, Concepto, DescripcionProceso, SolicitudCondicion) values
 (1, dateadd('HOUR', 11, dateadd('DAY', -5, cast(current_date as timestamp))), dateadd('HOUR', 11, dateadd('DAY', -5, cast(current_date as timestamp))),
  3, '20250101110000387654321', '1357', 'Crédito', 1500.00, 'Procesada',
  dateadd('HOUR', 12, dateadd('DAY', -5, cast(current_date as timestamp))), '1000', 'Crédito', 'Cerrada'),
 (2, dateadd('HOUR', 9, dateadd('DAY', -1, cast(current_date as timestamp))), dateadd('HOUR', 9, dateadd('DAY', -1, cast(current_date as timestamp))),
  3, '20250102090000312345678', '4321', 'Crédito', 1000.00, 'Pendiente', null, '', '', '');

-- One virtual wallet for every group, and the wallet service's side: its point of sale and the
-- wallet users of the two players (jugador by document 20111222, sinsaldo by 27333444).
insert into BilleterasVirtuales (Id, Codigo, Descripcion, PorcentajeComision, Activo, AccesoID, AccesoClave, AgrupadorAgencia) values
 (1, 'RESIMPLE', 'Resimple', 0, 'Si', 7001, 'pista1234', '');
insert into ResimpleAccesos (ID, Password, Nombre) values (7001, 'pista1234', 'Pista Central');
insert into ResimpleUsuarios (UserID, Documento, Nombre, Credito) values
 (55001, '20111222', 'Juan Pérez', 0),
 (55002, '27333444', 'Sofía Sosa', 0);

-- Live-stream entries (one active, one not); their pages are the racing seed's.
insert into TransmisionEnVivo (Id, Descripcion1, Descripcion2, Descripcion3, Url, Activo, VideoCodeYoutube) values
 (1, 'Palermo en vivo', 'Hipódromo Argentino de Palermo', 'Reuniones de lunes a viernes', 'http://127.0.0.1:18089/docs/envivo-palermo.html', 'Si', 'svpPalermo1'),
 (2, 'San Isidro en vivo', 'Hipódromo de San Isidro', 'Sin transmisión por el momento', 'http://127.0.0.1:18089/docs/envivo-sanisidro.html', 'No', '');

-- A player of a group without a cashier: jugadora (Lucía Luna, password 1234), terminal 202 in AG2,
-- where no 'Usuario Cajero' terminal is, so Solicitudes offers her the requests and central (CENTRAL,
-- above AG2) authorises them. Balance 2000 = a credit 20 days ago.
insert into Usuarios (Id, Usuario, Password, Email, UsuarioActivo, UsuarioActivoMotivo, MensajeInicial, CuentaActivada,
                      UsuarioNombre, UsuarioApellido, DocumentoTipo, DocumentoNumero, TipoUsuario, EntidadInstalada, IdEntidadesInstaladasApostar) values
 (8, 'jugadora', '1234', 'jugadora@svp.test', 'Si', '', '', 'Si', 'Lucía', 'Luna', 'DNI', '32444555', 'Usuario Móvil', '', 0);
insert into Terminales (IdRegistro, Terminal, Nombre, TipoUsuario, Usuario, Password, TopeImporteCancelados, TopeImportePagos,
                        DescripcionCorta, AgrupadorAgencia, SportTipoDividendo) values
 (6, 202, 'Lucía Luna', 'Usuario Móvil', 'jugadora', '1234', 5000, 50000, 'JUG-202', 'AG2', 'Dividendo Incrementado');
insert into Cuentas (Id, Identificacion, Usuario, Password, UsuarioActivo, MensajeInicial, Nombre, Apellido, DocumentoTipo,
                     DocumentoNumero, Email, Saldo, AgrupadorAgencia) values
 (6, 'C-000006', 'jugadora', '1234', 'Si', '', 'Lucía', 'Luna', 'DNI', '32444555', 'jugadora@svp.test', 2000.00, 'AG2');
insert into CuentasMovimientos (Fecha, IdCuenta, IdConcepto, DescripcionMovimiento, Importe, SaldoMovimiento) values
 (dateadd('HOUR', 11, dateadd('DAY', -20, cast(current_date as timestamp))), 6, 5, 'Depósito inicial', 2000.00, 2000.00);

-- InfoTurf =================================================== InfoTurf_DB, track documents, streams
-- Dates are relative to the day the server starts. The calendar lists the days from the date the
-- app sends on (today first): yesterday's day is not listed, tomorrow's is listed but not active.
-- Today's Palermo meeting (group 1) has one item of each kind the app opens, and one inactive item.
-- PDF, video and audio files are linked under /media/ on this machine (nothing fetches them under
-- the host); pages are served under /docs/, news images under /img/.
insert into CalendarioHeader (Id, Empresa, Fecha, Descripcion1, Descripcion2, Descripcion3, Activo) values
 (1, 1, dateadd(day, -1, current_date), 'Reunión de ayer',    'La Plata',               '', 'Si'),
 (2, 1, current_date,                   'Jornada de hoy',     'Palermo y San Isidro',   '18 carreras', 'Si'),
 (3, 1, dateadd(day, 1, current_date),  'Programa de mañana', 'Palermo (a confirmar)',  '', 'No');

insert into CalendarioGroup1 (Id, IdCalendarioHeader, Guid, Descripcion1, Descripcion2, Descripcion3, Activo, Orden) values
 (1, 2, 'AR', 'Hipódromo Argentino de Palermo', '10 carreras desde las 14:00', 'Pista de arena', 'Si', 1),
 (2, 2, 'SI', 'Hipódromo de San Isidro',        'Reunión suspendida',          '',               'No', 2),
 (3, 1, 'LP', 'Hipódromo de La Plata',          '12 carreras',                 '',               'Si', 1),
 (4, 3, 'AR', 'Hipódromo Argentino de Palermo', 'Programa a confirmar',        '',               'Si', 1);

insert into CalendarioGroup1Items (Id, IdCalendarioGroup1, Guid, Descripcion1, ArchivoAdjuntoTipo, ArchivoAdjuntoSource,
        ArchivoAdjuntoFormat, ArchivoAdjuntoID, ArchivoAdjuntoPathNombre, ArchivoAdjuntoUri, Activo, Orden) values
 (1, 1, 'PAL-PDF', 'Programa oficial (PDF)',        'PDF',   'URL',     'pdf',  '',            'programa-palermo.pdf',
     'http://127.0.0.1:18089/media/programa-palermo.pdf', 'Si', 1),
 (2, 1, 'PAL-WEB', 'Pronósticos de la jornada',     'WEB',   'URL',     'html', '',            'pronosticos-palermo.html',
     'http://127.0.0.1:18089/docs/pronosticos-palermo.html', 'Si', 2),
 (3, 1, 'PAL-YT',  'Resumen de la semana (YouTube)', 'VIDEO', 'YOUTUBE', '',     'svpResumen1', '',
     '', 'Si', 3),
 (4, 1, 'PAL-MP4', 'Llegada del clásico (video)',   'VIDEO', 'URL',     'mp4',  '',            'llegada-clasico.mp4',
     'http://127.0.0.1:18089/media/llegada-clasico.mp4', 'Si', 4),
 (5, 1, 'PAL-MP3', 'Comentarios de la jornada (audio)', 'AUDIO', 'URL', 'mp3',  '',            'comentarios-palermo.mp3',
     'http://127.0.0.1:18089/media/comentarios-palermo.mp3', 'Si', 5),
 (6, 1, 'PAL-RET', 'Retiros (no disponible)',       'PDF',   'URL',     'pdf',  '',            'retiros-palermo.pdf',
     'http://127.0.0.1:18089/media/retiros-palermo.pdf', 'No', 6),
 (7, 3, 'LP-PDF',  'Programa de La Plata (PDF)',    'PDF',   'URL',     'pdf',  '',            'programa-la-plata.pdf',
     'http://127.0.0.1:18089/media/programa-la-plata.pdf', 'Si', 1);

-- News: published with an image, published without an image (and without an article), not
-- published, and one published tomorrow (after the "until" instant the app sends).
insert into Noticias (Id, Empresa, Fecha, NoticiaTitulo, NoticiaDescripcion, NoticiaLinkArticuloCompleto, NoticiaLinkImage, Publicar) values
 (1, 1, dateadd(hour, -2, localtimestamp), 'Gran Premio Nacional: 14 inscriptos',
     'La carrera más esperada del año reúne a los mejores potrillos.',
     'http://127.0.0.1:18089/docs/noticia-gran-premio.html', 'http://127.0.0.1:18089/img/gran-premio.png', 'Si'),
 (2, 1, dateadd(day, -1, localtimestamp), 'Nuevo horario de la primera carrera',
     'Desde hoy la primera carrera se larga a las 14:00.', '', '', 'Si'),
 (3, 1, dateadd(hour, -1, localtimestamp), 'Borrador: obras en la tribuna',
     'Texto en preparación.', 'http://127.0.0.1:18089/docs/noticia-gran-premio.html', 'http://127.0.0.1:18089/img/tribuna.png', 'No'),
 (4, 1, dateadd(day, 1, localtimestamp), 'Mañana: clásico de potrancas',
     'Se publica mañana.', '', '', 'Si');

insert into Imagenes (Nombre, Color) values
 ('gran-premio', '#1E6B35'),
 ('tribuna',     '#8A5A2B');

-- Track documents "Para Estudiar": racecourse 1 today (a PDF, a page, an inactive one), racecourse 1
-- yesterday (not listed) and racecourse 2 today.
insert into HipodromosInfo (Id, Hipodromo, FechaInfo, Descripcion1, Descripcion2, Descripcion3, TipoFuente, Url, Activo) values
 (1, 1, dateadd(hour, 9, cast(current_date as datetime)), 'Programa oficial', 'Palermo', 'Formato PDF', 'PDF',
     'http://127.0.0.1:18089/media/hipodromo1-programa.pdf', 'Si'),
 (2, 1, dateadd(hour, 9, cast(current_date as datetime)), 'Estadísticas de jockeys', 'Palermo', '', 'WEB',
     'http://127.0.0.1:18089/docs/estadisticas-jockeys.html', 'Si'),
 (3, 1, dateadd(hour, 9, cast(current_date as datetime)), 'Retiros', 'Palermo', '', 'PDF',
     'http://127.0.0.1:18089/media/hipodromo1-retiros.pdf', 'No'),
 (4, 1, dateadd(hour, 9, cast(dateadd(day, -1, current_date) as datetime)), 'Programa de ayer', 'Palermo', '', 'PDF',
     'http://127.0.0.1:18089/media/hipodromo1-programa-ayer.pdf', 'Si'),
 (5, 2, dateadd(hour, 9, cast(current_date as datetime)), 'Programa oficial', 'San Isidro', '', 'PDF',
     'http://127.0.0.1:18089/media/hipodromo2-programa.pdf', 'Si');

-- Live streams: La Plata's, beside the accounts seed's Palermo and San Isidro entries. Active: Palermo and La
-- Plata. (San Isidro's racecourse stream, in the racing seed, is the one "Transmisión en Vivo" shows.)
insert into TransmisionEnVivo (Id, Descripcion1, Descripcion2, Descripcion3, Url, Activo, VideoCodeYoutube) values
 (53, 'La Plata en vivo', 'Hipódromo de La Plata', 'Reuniones de los martes',
      'http://127.0.0.1:18089/docs/envivo-laplata.html', 'Si', 'svpLaPlata1');

insert into Paginas (Ruta, Titulo, Contenido) values
 ('envivo-laplata.html',       'La Plata en vivo',         '<h1>La Plata en vivo</h1><p>Transmisión de la reunión.</p>'),
 ('pronosticos-palermo.html',  'Pronósticos',              '<h1>Pronósticos de la jornada</h1><p>1ª carrera: 3 - 7 - 1.</p>'),
 ('noticia-gran-premio.html',  'Gran Premio Nacional',     '<h1>Gran Premio Nacional</h1><p>Catorce potrillos en la largada.</p>'),
 ('estadisticas-jockeys.html', 'Estadísticas de jockeys',  '<h1>Estadísticas de jockeys</h1><p>Ganadores del mes.</p>');
