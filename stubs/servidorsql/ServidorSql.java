// Stand-in for the app's SQL Server (reached through jTDS 1.3.1): a small TDS 7.1 server on a loopback
// port that answers the login, batches, sp_prepare/sp_execute and RPC calls, and runs each stored
// procedure the app calls as SQL over an in-memory H2 database (tables and seed data in esquema.sql).
package servidorsql;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorSql {

    private static final AtomicInteger BASES = new AtomicInteger();
    private static final Charset UTF16 = StandardCharsets.UTF_16LE;
    private static final byte[] COLACION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final LocalDate EPOCA = LocalDate.of(1900, 1, 1);
    private static final Pattern EXEC = Pattern.compile("(?i)^\\s*EXEC(?:UTE)?\\s+([\\w.\\[\\]]+)");
    private static final String PENDIENTE = "UPPER(e.Estado) LIKE '%NO%'";

    // Stored procedures: name -> SQL run with the call's values as ?1, ?2...; the last result set answers.
    private static final Map<String, String> PROCEDIMIENTOS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        PROCEDIMIENTOS.put("T_UsuariosAutorizadosApp", "SELECT u.IdUsuario, u.OnlyBoletaInspeccion, u.Usuario"
                + " FROM UsuariosAutorizados a JOIN Usuarios u ON u.IdUsuario = a.IdUsuario WHERE UPPER(a.Mac) = UPPER(?1)");
        PROCEDIMIENTOS.put("MostrarCategorias", "SELECT IdCategoria, Categoria FROM Categorias ORDER BY IdCategoria");
        PROCEDIMIENTOS.put("MostrarSubCategorias", "SELECT IdSubCategoria, SubCategoria, IdCategoria, IdTipoVehiculo"
                + " FROM SubCategorias WHERE ?1 = -1 OR IdTipoVehiculo = ?1 ORDER BY IdSubCategoria");
        PROCEDIMIENTOS.put("MostrarEstados", "SELECT IdEstado, Estado FROM Estados ORDER BY IdEstado");
        PROCEDIMIENTOS.put("MostrarTiposVehiculos", "SELECT IdTipoVehiculo, TipoVehiculo FROM TiposVehiculos ORDER BY IdTipoVehiculo");
        // -1 when the unit code and plate are not a registered unit.
        PROCEDIMIENTOS.put("BoletaProcedimientoInsert", "SELECT COALESCE((SELECT IdBoleta FROM FINAL TABLE ("
                + "INSERT INTO Boletas(Fecha, CodigoUnidad, Sticker, NumeroPlaca, IdTipoVehiculo, Observaciones,"
                + " Extra7, Extra8, Extra9, Extra10, Firma1, Firma2, Firma3, Firma4, Actividad, Sincronizada, Contratista)"
                + " SELECT ?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17 FROM Unidades"
                + " WHERE UPPER(CodigoUnidad) = UPPER(?2) AND UPPER(NumeroPlaca) = UPPER(?4) FETCH FIRST ROW ONLY)), -1) AS IdBoleta");
        PROCEDIMIENTOS.put("BoletaProcedimientoDetalleInsert", "INSERT INTO BoletaDetalles(IdSubCategoria, IdEstado,"
                + " AccionCorrectiva, FechaCorrecion, IdBoleta) VALUES (?1, ?2, ?3, ?4, ?5)");
        PROCEDIMIENTOS.put("BoletaProcedimientoImagenesInsert", "INSERT INTO BoletaImagenes(IdBoleta, Imagen) VALUES (?1, ?2)");
        String pendientes = " FROM BoletaDetalles d JOIN Boletas b ON b.IdBoleta = d.IdBoleta"
                + " JOIN Estados e ON e.IdEstado = d.IdEstado WHERE " + PENDIENTE;
        PROCEDIMIENTOS.put("BoletaProcedimiento_CodigosVisorApp", "SELECT DISTINCT b.CodigoUnidad, b.NumeroPlaca" + pendientes);
        // (codigo, true: codigo is a unit code / false: a plate, true: every pending correction)
        PROCEDIMIENTOS.put("BoletaProcedimiento_VisorApp", "SELECT b.Fecha, b.Actividad, b.CodigoUnidad, b.NumeroPlaca,"
                + " b.Observaciones, b.Contratista, b.Sticker, c.Categoria, s.SubCategoria, d.FechaCorrecion, d.AccionCorrectiva"
                + " FROM BoletaDetalles d JOIN Boletas b ON b.IdBoleta = d.IdBoleta JOIN Estados e ON e.IdEstado = d.IdEstado"
                + " JOIN SubCategorias s ON s.IdSubCategoria = d.IdSubCategoria JOIN Categorias c ON c.IdCategoria = s.IdCategoria"
                + " WHERE " + PENDIENTE + " AND (?3 = TRUE OR UPPER(CASE WHEN ?2 = TRUE THEN b.CodigoUnidad ELSE b.NumeroPlaca END)"
                + " = UPPER(?1)) ORDER BY b.IdBoleta, c.IdCategoria, s.IdSubCategoria");
        // (desde, hasta, texto, estado, idUsuario): logbooks leaving between the dates with no bins yet.
        PROCEDIMIENTOS.put("T_BitacoraBin_Visor", "SELECT IdBitacora, Correlativo, CodVeh, Origen, Destino, Boleta, ClaTra,"
                + " FechaSalida, HoraSalida, Conductor, Cliente, EsOrigen, IdSede FROM Bitacoras b"
                + " WHERE FechaSalida BETWEEN CAST(?1 AS DATE) AND CAST(?2 AS DATE) AND Estado = ?4"
                + " AND (?3 = '' OR Correlativo LIKE '%' || ?3 || '%' OR CodVeh LIKE '%' || ?3 || '%')"
                + " AND NOT EXISTS (SELECT 1 FROM BitacoraBines x WHERE x.IdBitacora = b.IdBitacora)"
                + " ORDER BY FechaSalida, HoraSalida");
        PROCEDIMIENTOS.put("T_BitacoraBin_Insert", "INSERT INTO BitacoraBines(IdBitacora, NumeroBin, Usuario, EsOrigen,"
                + " IdUsuario, IdSede) VALUES (?1, ?2, ?3, ?4, ?5, ?6)");
        PROCEDIMIENTOS.put("T_Bin_Existe_Movil", "SELECT CASE WHEN EXISTS (SELECT 1 FROM Bines WHERE NumeroBin = ?1)"
                + " THEN 1 ELSE 0 END AS Existe");
        PROCEDIMIENTOS.put("T_MostrarGraCategoriaUsuarios", "SELECT DISTINCT l.IdGranCategoria, l.GranCategoria"
                + " FROM Laboratorios l JOIN Salas s ON s.IdGranCategoria = l.IdGranCategoria"
                + " JOIN UsuariosSalas u ON u.IdCategoria = s.IdCategoria WHERE u.IdUsuario = ?1 ORDER BY l.IdGranCategoria");
        PROCEDIMIENTOS.put("T_MostrarCategoriaUsuariosContador", "SELECT s.IdCategoria, s.Categoria FROM Salas s"
                + " JOIN UsuariosSalas u ON u.IdCategoria = s.IdCategoria WHERE u.IdUsuario = ?1 AND s.IdGranCategoria = ?2"
                + " ORDER BY s.IdCategoria");
        PROCEDIMIENTOS.put("T_MostrarTiposEstanquesCategoria", "SELECT DISTINCT t.IdTipoEstanque, t.TipoEstanque"
                + " FROM TiposEstanques t JOIN EstanquesCiclos e ON e.IdTipoEstanque = t.IdTipoEstanque"
                + " WHERE e.IdCategoria = ?1 ORDER BY t.IdTipoEstanque");
        // (idTipoEstanque, 'TODOS', idSala, 1)
        PROCEDIMIENTOS.put("T_MostrarEstanquesCiclosEnTraspasos", "SELECT IdEstanqueCiclo, Ciclo FROM EstanquesCiclos"
                + " WHERE IdTipoEstanque = ?1 AND IdCategoria = ?3 ORDER BY IdEstanqueCiclo");
        PROCEDIMIENTOS.put("T_ImagenesLarvaInsertMovil", "INSERT INTO ImagenesLarva(IdEstanqueCiclo, Muestra, IdUsuario,"
                + " ResponsableConteo, NumLarvasFisico, Extra6, Imagen) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)");
        PROCEDIMIENTOS.put("T_MostrarConteosMovil", "SELECT i.ResponsableConteo, i.FechaHoraConteo, l.GranCategoria,"
                + " s.Categoria, t.TipoEstanque, e.Ciclo, i.NumLarvasFisico, i.Muestra, i.Imagen FROM ImagenesLarva i"
                + " JOIN EstanquesCiclos e ON e.IdEstanqueCiclo = i.IdEstanqueCiclo"
                + " JOIN TiposEstanques t ON t.IdTipoEstanque = e.IdTipoEstanque JOIN Salas s ON s.IdCategoria = e.IdCategoria"
                + " JOIN Laboratorios l ON l.IdGranCategoria = s.IdGranCategoria WHERE i.IdUsuario = ?3"
                + " AND CAST(i.FechaHoraConteo AS DATE) BETWEEN CAST(?1 AS DATE) AND CAST(?2 AS DATE)"
                + " ORDER BY i.FechaHoraConteo DESC");
    }

    private final String url;
    private final Connection baseDatos;
    private final ServerSocket servidor;
    private final Set<Socket> clientes = ConcurrentHashMap.newKeySet();

    private ServidorSql(int puerto) throws Exception {
        url = "jdbc:h2:mem:transporte" + BASES.incrementAndGet() + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        baseDatos = conectar();
        try (Reader esquema = new InputStreamReader(ServidorSql.class.getResourceAsStream("esquema.sql"), StandardCharsets.UTF_8)) {
            org.h2.tools.RunScript.execute(baseDatos, esquema);
        }
        servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
    }

    public static ServidorSql iniciar(int puerto) throws Exception {
        ServidorSql s = new ServidorSql(puerto);
        hilo(s::aceptar);
        return s;
    }

    public int getPuerto() {
        return servidor.getLocalPort();
    }

    public Connection getBaseDatos() {
        return baseDatos;
    }

    public void detener() {
        try {
            servidor.close();
            for (Socket s : clientes) s.close();
            baseDatos.close();
        } catch (IOException | SQLException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        ServidorSql s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 1433);
        System.out.println(s.getPuerto());
        Thread.currentThread().join();
    }

    private Connection conectar() throws SQLException {
        return new org.h2.Driver().connect(url, new Properties());
    }

    private static void hilo(Runnable r) {
        Thread t = new Thread(r, "servidorsql");
        t.setDaemon(true);
        t.start();
    }

    private void aceptar() {
        try {
            while (true) {
                Socket s = servidor.accept();
                clientes.add(s);
                hilo(() -> atender(s));
            }
        } catch (IOException e) {
            // detenido
        }
    }

    /** One client: reads each request message and writes the whole reply. */
    private void atender(Socket socket) {
        try (Socket s = socket; Connection c = conectar()) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Map<Integer, String> preparados = new HashMap<>();
            byte[] cabecera = new byte[8];
            while (true) {
                ByteArrayOutputStream mensaje = new ByteArrayOutputStream();
                do {
                    in.readFully(cabecera);
                    byte[] datos = new byte[((cabecera[2] & 255) << 8 | cabecera[3] & 255) - 8];
                    in.readFully(datos);
                    mensaje.write(datos);
                } while ((cabecera[1] & 1) == 0);
                ByteBuffer b = ByteBuffer.wrap(mensaje.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                Salida r = new Salida();
                if (cabecera[0] == 0x10) {
                    login(b, r);
                } else if (cabecera[0] == 0x01) {
                    lote(b, r);
                } else if (cabecera[0] == 0x03) {
                    try {
                        rpc(b, r, c, preparados);
                    } catch (Exception e) {
                        r = new Salida();
                        r.error(e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                } else {
                    r.done(0xFD, cabecera[0] == 6 ? 0x20 : 0, 0);
                }
                enviar(out, r.toByteArray());
            }
        } catch (IOException | SQLException e) {
            // the client closed
        } finally {
            clientes.remove(socket);
        }
    }

    private static void enviar(OutputStream out, byte[] datos) throws IOException {
        int max = 4096 - 8;
        for (int i = 0, paquete = 1; i == 0 || i < datos.length; i += max, paquete++) {
            int n = Math.min(max, datos.length - i);
            out.write(new byte[]{4, (byte) (i + n >= datos.length ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) paquete, 0});
            out.write(datos, i, n);
        }
        out.flush();
    }

    private static String texto(ByteBuffer b, int bytes, Charset cs) {
        byte[] d = new byte[bytes];
        b.get(d);
        return new String(d, cs);
    }

    /** LOGIN7: any user is accepted; the reply names the requested database. */
    private static void login(ByteBuffer b, Salida r) {
        int posicion = b.getShort(68) & 0xFFFF, largo = b.getShort(70) & 0xFFFF;
        String base = new String(b.array(), posicion, largo * 2, UTF16);
        // The requested database is named back without checking that it exists, unlike SQL Server,
        // which fails the login when that database cannot be opened.
        r.cambio(1, base, "master");
        r.b(0xE3).s(8).b(7).b(5).write(COLACION, 0, 5);
        r.b(0);
        r.b(0xAD).s(10 + 2 * "ServidorSql".length()).b(1).b(0x71).b(0).b(0).b(1).bv("ServidorSql").b(8).b(0).b(7).b(0xF7);
        r.cambio(4, "4096", "4096");
        r.done(0xFD, 0, 0);
    }

    /** SQL batches: only jTDS's initial batch (SELECT @@MAX_PRECISION, SET ...) needs an answer. */
    private static void lote(ByteBuffer b, Salida r) {
        // No statement of a batch is ever run, so SET options change nothing, unlike SQL Server,
        // which executes each batch; the only reply with rows is the fixed value 38.
        if (texto(b, b.remaining(), UTF16).toUpperCase().contains("@@MAX_PRECISION")) {
            Resultado res = new Resultado();
            res.nombres.add("");
            res.tipos.add('I');
            res.filas.add(new Object[]{38});
            r.resultado(res);
            r.done(0xFD, 0x10, 1);
        } else {
            r.done(0xFD, 0, 0);
        }
    }

    private void rpc(ByteBuffer b, Salida r, Connection c, Map<Integer, String> preparados) throws Exception {
        int largo = b.getShort() & 0xFFFF;
        String nombre = largo == 0xFFFF ? "sp#" + b.getShort() : texto(b, largo * 2, UTF16);
        b.getShort();
        List<Object> valores = new ArrayList<>();
        while (b.hasRemaining()) valores.add(parametro(b));
        if (nombre.equals("sp#11") || nombre.equalsIgnoreCase("sp_prepare")) {
            int handle = preparados.size() + 1;
            preparados.put(handle, (String) valores.get(2));
            r.b(0xAC).s(0).bv("@handle").b(1).i(0).b(0x26).b(4).b(4).i(handle);
            r.done(0xFE, 0, 0);
            return;
        }
        if (nombre.equals("sp#12") || nombre.equalsIgnoreCase("sp_execute")) {
            String sentencia = preparados.get(valores.get(0));
            // Only a prepared text of the form EXEC name is run, and only through the procedure
            // table, unlike SQL Server, which executes whatever statement was prepared.
            Matcher m = EXEC.matcher(sentencia == null ? "" : sentencia);
            nombre = m.find() ? m.group(1) : String.valueOf(sentencia);
            valores = valores.subList(1, valores.size());
        }
        String sql = PROCEDIMIENTOS.get(nombre);
        if (sql == null) throw new SQLException("Could not find stored procedure '" + nombre + "'.");
        Resultado res = null;
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            int n = ps.getParameterMetaData().getParameterCount();
            // Missing values are bound as null and extra values are dropped, unlike SQL Server,
            // which rejects a call that lacks a parameter with no default or that passes too many
            // arguments.
            for (int i = 0; i < n; i++) ps.setObject(i + 1, i < valores.size() ? valores.get(i) : null);
            if (ps.execute()) res = leer(ps.getResultSet());
        }
        if (res != null) {
            r.resultado(res);
            r.done(0xFF, 0x10, res.filas.size());
        }
        // The return status is always 0 in this stub, unlike SQL Server, which returns the value
        // the procedure sets with RETURN.
        r.b(0x79).i(0);
        r.done(0xFE, 0, 0);
    }

    /** One RPC parameter: name, status, TYPE_INFO and value, as jTDS sends them. */
    private static Object parametro(ByteBuffer b) throws SQLException {
        int largoNombre = b.get() & 255;
        b.position(b.position() + 2 * largoNombre + 1);
        int tipo = b.get() & 255;
        switch (tipo) {
            case 0x26: case 0x68: case 0x6F: {
                b.get();
                int n = b.get() & 255;
                if (n == 0) return null;
                if (tipo == 0x68) return b.get() != 0;
                if (tipo == 0x6F) {
                    LocalDateTime dia = EPOCA.plusDays(b.getInt()).atStartOfDay();
                    return Timestamp.valueOf(dia.plusNanos(b.getInt() * 10_000_000L / 3));
                }
                return n == 1 ? b.get() & 255 : n == 2 ? (int) b.getShort() : n == 4 ? b.getInt() : (Object) b.getLong();
            }
            case 0xE7: case 0xA7: case 0xEF: case 0xAF: {
                b.getShort();
                b.position(b.position() + 5);
                int n = b.getShort() & 0xFFFF;
                return n == 0xFFFF ? null : texto(b, n, tipo == 0xE7 || tipo == 0xEF ? UTF16 : StandardCharsets.ISO_8859_1);
            }
            case 0x63: case 0x23: {
                b.getInt();
                b.position(b.position() + 5);
                int n = b.getInt();
                return n < 0 ? null : texto(b, n, tipo == 0x63 ? UTF16 : StandardCharsets.ISO_8859_1);
            }
            case 0x27: case 0x2F: {
                b.get();
                int n = b.get() & 255;
                return n == 0 ? null : texto(b, n, StandardCharsets.ISO_8859_1);
            }
            default:
                throw new SQLException("Tipo de parámetro TDS no soportado: 0x" + Integer.toHexString(tipo));
        }
    }

    /** Reads a whole H2 result, each column typed as INTN (I), BITN (B), DATETIMN (D), NVARCHAR (S) or NTEXT (T). */
    private static Resultado leer(ResultSet rs) throws SQLException {
        Resultado res = new Resultado();
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            res.nombres.add(md.getColumnLabel(i));
            switch (md.getColumnType(i)) {
                case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
                    res.tipos.add('I');
                    break;
                case Types.BOOLEAN: case Types.BIT:
                    res.tipos.add('B');
                    break;
                // date and time reach TDS 7.1 clients as NVARCHAR text (yyyy-MM-dd), as SQL Server sends them.
                case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                    res.tipos.add('D');
                    break;
                default:
                    res.tipos.add(md.getColumnType(i) == Types.CLOB || md.getPrecision(i) > 4000 ? 'T' : 'S');
            }
        }
        while (rs.next()) {
            Object[] fila = new Object[res.tipos.size()];
            for (int i = 0; i < fila.length; i++) {
                char t = res.tipos.get(i);
                Object v = t == 'I' ? (Object) rs.getInt(i + 1) : t == 'B' ? (Object) rs.getBoolean(i + 1)
                        : t == 'D' ? rs.getTimestamp(i + 1) : rs.getString(i + 1);
                fila[i] = rs.wasNull() ? null : v;
            }
            res.filas.add(fila);
        }
        return res;
    }

    private static class Resultado {
        final List<String> nombres = new ArrayList<>();
        final List<Character> tipos = new ArrayList<>();
        final List<Object[]> filas = new ArrayList<>();
    }

    /** A reply being built: little-endian writers for the TDS tokens. */
    private static class Salida extends ByteArrayOutputStream {
        Salida b(int v) {
            write(v);
            return this;
        }

        Salida s(int v) {
            return b(v).b(v >> 8);
        }

        Salida i(int v) {
            return s(v).s(v >> 16);
        }

        Salida bv(String t) {
            b(t.length()).write(t.getBytes(UTF16), 0, 2 * t.length());
            return this;
        }

        Salida us(String t) {
            s(t.length()).write(t.getBytes(UTF16), 0, 2 * t.length());
            return this;
        }

        void done(int token, int estado, int cuenta) {
            b(token).s(estado).s(0).i(cuenta);
        }

        void cambio(int tipo, String nuevo, String viejo) {
            b(0xE3).s(3 + 2 * (nuevo.length() + viejo.length())).b(tipo).bv(nuevo).bv(viejo);
        }

        void error(String mensaje) {
            String servidor = "ServidorSql";
            b(0xAA).s(4 + 1 + 1 + 2 + 2 * mensaje.length() + 1 + 2 * servidor.length() + 1 + 2);
            // Every failure goes out as error number 50000, state 1, severity 16 with the
            // exception's message, unlike SQL Server, which sends each error's own number, state
            // and severity.
            i(50000).b(1).b(16).us(mensaje).bv(servidor).bv("").s(1);
            done(0xFD, 0x02, 0);
        }

        void resultado(Resultado res) {
            b(0x81).s(res.tipos.size());
            for (int i = 0; i < res.tipos.size(); i++) {
                s(0).s(1);
                switch (res.tipos.get(i)) {
                    case 'I': b(0x26).b(4); break;
                    case 'B': b(0x68).b(1); break;
                    case 'D': b(0x6F).b(8); break;
                    case 'S': b(0xE7).s(8000).write(COLACION, 0, 5); break;
                    default: b(0x63).i(0x7FFFFFFF).write(COLACION, 0, 5); s(0);
                }
                bv(res.nombres.get(i));
            }
            for (Object[] fila : res.filas) {
                b(0xD1);
                for (int i = 0; i < fila.length; i++) {
                    Object v = fila[i];
                    char t = res.tipos.get(i);
                    if (v == null) {
                        if (t == 'S') s(0xFFFF); else b(0);
                    } else if (t == 'I') {
                        b(4).i((Integer) v);
                    } else if (t == 'B') {
                        b(1).b((Boolean) v ? 1 : 0);
                    } else if (t == 'D') {
                        LocalDateTime f = ((Timestamp) v).toLocalDateTime();
                        b(8).i((int) ChronoUnit.DAYS.between(EPOCA, f.toLocalDate()));
                        i((int) (f.toLocalTime().toNanoOfDay() * 3 / 10_000_000L));
                    } else {
                        byte[] d = ((String) v).getBytes(UTF16);
                        if (t == 'S') {
                            s(d.length);
                        } else {
                            b(16).write(new byte[24], 0, 24);
                            i(d.length);
                        }
                        write(d, 0, d.length);
                    }
                }
            }
        }
    }
}
