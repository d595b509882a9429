-- Stand-in for the app's SQL Server database "Transporte": tables behind the stored procedures
-- ServidorSql runs on H2, and a little seed data (dates relative to CURRENT_DATE).

CREATE TABLE Usuarios(IdUsuario INT PRIMARY KEY, Usuario VARCHAR(100) NOT NULL,
    OnlyBoletaInspeccion BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE UsuariosAutorizados(Mac VARCHAR(20) PRIMARY KEY, IdUsuario INT NOT NULL REFERENCES Usuarios);

CREATE TABLE TiposVehiculos(IdTipoVehiculo INT AUTO_INCREMENT PRIMARY KEY, TipoVehiculo VARCHAR(100) NOT NULL);
CREATE TABLE Categorias(IdCategoria INT AUTO_INCREMENT PRIMARY KEY, Categoria VARCHAR(100) NOT NULL);
CREATE TABLE SubCategorias(IdSubCategoria INT AUTO_INCREMENT PRIMARY KEY, SubCategoria VARCHAR(100) NOT NULL,
    IdCategoria INT NOT NULL REFERENCES Categorias, IdTipoVehiculo INT NOT NULL REFERENCES TiposVehiculos);
CREATE TABLE Estados(IdEstado INT AUTO_INCREMENT PRIMARY KEY, Estado VARCHAR(100) NOT NULL);
CREATE TABLE Unidades(IdUnidad INT AUTO_INCREMENT PRIMARY KEY, CodigoUnidad VARCHAR(20) NOT NULL,
    NumeroPlaca VARCHAR(20) NOT NULL, IdTipoVehiculo INT REFERENCES TiposVehiculos);

-- Extra7..Extra10: the app always sends NULL for parameters 7 to 10 of BoletaProcedimientoInsert.
CREATE TABLE Boletas(IdBoleta INT AUTO_INCREMENT PRIMARY KEY, Fecha DATE, CodigoUnidad VARCHAR(20),
    Sticker BOOLEAN, NumeroPlaca VARCHAR(20), IdTipoVehiculo INT, Observaciones VARCHAR(4000),
    Extra7 VARCHAR(100), Extra8 VARCHAR(100), Extra9 VARCHAR(100), Extra10 VARCHAR(100),
    Firma1 CLOB, Firma2 CLOB, Firma3 CLOB, Firma4 CLOB, Actividad VARCHAR(4000), Sincronizada BOOLEAN,
    Contratista VARCHAR(4000));
CREATE TABLE BoletaDetalles(IdDetalle INT AUTO_INCREMENT PRIMARY KEY, IdSubCategoria INT, IdEstado INT,
    AccionCorrectiva VARCHAR(4000), FechaCorrecion DATE, IdBoleta INT REFERENCES Boletas);
CREATE TABLE BoletaImagenes(IdImagen INT AUTO_INCREMENT PRIMARY KEY, IdBoleta INT REFERENCES Boletas, Imagen CLOB);

CREATE TABLE Bitacoras(IdBitacora INT PRIMARY KEY, Correlativo VARCHAR(20), CodVeh VARCHAR(20),
    Origen VARCHAR(100), Destino VARCHAR(100), Boleta VARCHAR(20), ClaTra VARCHAR(20), FechaSalida DATE,
    HoraSalida VARCHAR(10), Conductor VARCHAR(100), Cliente VARCHAR(100), EsOrigen BOOLEAN, IdSede INT,
    Estado INT);
CREATE TABLE Bines(NumeroBin VARCHAR(50) PRIMARY KEY);
CREATE TABLE BitacoraBines(IdBitacoraBin INT AUTO_INCREMENT PRIMARY KEY, IdBitacora INT REFERENCES Bitacoras,
    NumeroBin VARCHAR(50), Usuario VARCHAR(100), EsOrigen BOOLEAN, IdUsuario INT, IdSede INT,
    FechaRegistro TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- Conteo: laboratorio = GranCategoria, sala = Categoria.
CREATE TABLE Laboratorios(IdGranCategoria INT PRIMARY KEY, GranCategoria VARCHAR(100));
CREATE TABLE Salas(IdCategoria INT PRIMARY KEY, Categoria VARCHAR(100), IdGranCategoria INT REFERENCES Laboratorios);
CREATE TABLE UsuariosSalas(IdUsuario INT REFERENCES Usuarios, IdCategoria INT REFERENCES Salas);
CREATE TABLE TiposEstanques(IdTipoEstanque INT PRIMARY KEY, TipoEstanque VARCHAR(100));
CREATE TABLE EstanquesCiclos(IdEstanqueCiclo INT PRIMARY KEY, Ciclo VARCHAR(100),
    IdTipoEstanque INT REFERENCES TiposEstanques, IdCategoria INT REFERENCES Salas);
-- Extra6: the app always sends NULL for parameter 6 of T_ImagenesLarvaInsertMovil.
CREATE TABLE ImagenesLarva(IdImagenLarva INT AUTO_INCREMENT PRIMARY KEY, IdEstanqueCiclo INT REFERENCES EstanquesCiclos,
    Muestra INT, IdUsuario INT, ResponsableConteo VARCHAR(100), NumLarvasFisico INT, Extra6 VARCHAR(100),
    Imagen CLOB, FechaHoraConteo TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- Seed data
INSERT INTO Usuarios VALUES (1, 'Inspector', FALSE), (2, 'Digitador', TRUE);
INSERT INTO UsuariosAutorizados VALUES ('02:00:00:00:00:01', 1);

INSERT INTO TiposVehiculos(TipoVehiculo) VALUES ('CAMION'), ('PICK-UP');
INSERT INTO Categorias(Categoria) VALUES ('LUCES'), ('LLANTAS'), ('DOCUMENTOS');
INSERT INTO SubCategorias(SubCategoria, IdCategoria, IdTipoVehiculo) VALUES
    ('LUCES DELANTERAS', 1, 1), ('LUCES TRASERAS', 1, 1), ('PRESION DE LLANTAS', 2, 1),
    ('TARJETA DE CIRCULACION', 3, 1), ('LUCES DE FRENO', 1, 2), ('LLANTA DE REPUESTO', 2, 2);
INSERT INTO Estados(Estado) VALUES ('CUMPLE'), ('NO CUMPLE');
INSERT INTO Unidades(CodigoUnidad, NumeroPlaca, IdTipoVehiculo) VALUES ('U-001', 'C123ABC', 1), ('U-002', 'P456DEF', 2);

INSERT INTO Boletas(Fecha, CodigoUnidad, Sticker, NumeroPlaca, IdTipoVehiculo, Observaciones, Actividad,
    Sincronizada, Contratista) VALUES (CURRENT_DATE - 1, 'U-001', TRUE, 'C123ABC', 1, 'Revision de rutina',
    'Transporte de materiales', FALSE, 'Transportes del Norte');
INSERT INTO BoletaDetalles(IdSubCategoria, IdEstado, AccionCorrectiva, FechaCorrecion, IdBoleta) VALUES
    (1, 1, '', NULL, 1), (3, 2, 'Calibrar llantas', CURRENT_DATE + 7, 1);

INSERT INTO Bitacoras VALUES
    (1, 'B-0001', 'U-001', 'PLANTA CENTRAL', 'BODEGA NORTE', 'BL-101', 'TR1', CURRENT_DATE, '08:00', 'Juan Perez', 'Cliente Uno', TRUE, 1, 2),
    (2, 'B-0002', 'U-002', 'BODEGA NORTE', 'PLANTA CENTRAL', 'BL-102', 'TR2', CURRENT_DATE, '10:30', 'Luis Gomez', 'Cliente Dos', FALSE, 2, 2),
    (3, 'B-0003', 'U-001', 'PLANTA CENTRAL', 'BODEGA SUR', 'BL-103', 'TR1', CURRENT_DATE - 1, '14:15', 'Juan Perez', 'Cliente Uno', TRUE, 1, 2);
INSERT INTO Bines VALUES ('1001'), ('1002'), ('1003'), ('1004');

INSERT INTO Laboratorios VALUES (1, 'LABORATORIO LARVAS');
INSERT INTO Salas VALUES (1, 'SALA A', 1), (2, 'SALA B', 1);
INSERT INTO UsuariosSalas VALUES (1, 1), (1, 2);
INSERT INTO TiposEstanques VALUES (1, 'ESTANQUE CIRCULAR'), (2, 'ESTANQUE RECTANGULAR');
INSERT INTO EstanquesCiclos VALUES (1, 'E1-C1', 1, 1), (2, 'E2-C1', 2, 1), (3, 'E3-C2', 1, 2);
