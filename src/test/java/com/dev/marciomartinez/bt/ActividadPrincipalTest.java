/*
 * Runs the main screen under Robolectric against a database server inherited from PruebaBase. The
 * tests cover startup with and without a reachable server, device authorization by the wlan0 MAC
 * address, first-run server setup, downloading lists for offline use, syncing stored inspection
 * records, and navigation. Most tests start the screen through iniciar, which waits for the
 * startup connection check to close its progress dialog. The static state in MODULO and DETECTOR
 * is set directly to choose roles and skip steps. The wlan0 tests run the ip command on the host
 * and remove the interface in finally.
 */
package com.dev.marciomartinez.bt;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActividadPrincipalTest extends PruebaBase {

    /**
     * The two location permissions the registration button needs before it opens its screen.
     */
    private static final String FINA = Manifest.permission.ACCESS_FINE_LOCATION, GRUESA = Manifest.permission.ACCESS_COARSE_LOCATION;

    @Test
    public void arrancaConElServidorDisponibleSinMacWifi() throws Exception {
        ip("link del veth0"); // resto de una ejecución interrumpida, si lo hay
        // The cloud connection string must point at the test server's port, which shows that
        // startup read the configured server.
        ActividadPrincipal a = iniciar();
        assertEquals("jdbc:jtds:sqlserver://127.0.0.1:" + servidor.getPuerto() + ";databaseName=Transporte;user=SA;password=clave",
                ActividadPrincipal.conPrincipalNube);
        // Sin wlan0 la app omite la autorización: ningún aviso, rol por omisión (bines).
        assertFalse(MODULO.SINCONEXION);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MODULO._ID_USUARIO);
        // With the default role only the bin sending button is visible, and it opens BitacoraBin.
        assertEquals(View.GONE, a.findViewById(R.id.btnRegistro).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnRegistroBinesEnvio).getVisibility());
        a.findViewById(R.id.btnRegistroBinesEnvio).performClick();
        abre(a, BitacoraBin.class);
    }

    @Test
    public void autorizaElDispositivoPorSuMacWifi() throws Exception {
        // finally removes the interface even when an assertion fails, because it lives on the host
        // rather than inside the test run.
        try {
            String mac = crearWlan0();
            iniciar();
            // Desconocido: el aviso queda abierto (su OK llama a System.exit: no se pulsa).
            assertTrue(textosDialogo().contains("Dispositivo no autorizado\nMac Address: " + mac));
            assertEquals(0, MODULO._ID_USUARIO);

            // Authorizes the device's MAC with role 2 in the server table, so the next start
            // should accept it.
            servidor.getBaseDatos().createStatement().execute("INSERT INTO UsuariosAutorizados VALUES ('" + mac + "', 2)");
            // Resetting DETECCIONCON makes the second start run detection again instead of
            // treating it as done.
            DETECTOR.DETECCIONCON = DETECTOR.IDENTIFICARIMEI = false;
            // With wifi state denied, the app must request it under code 1999 before reading the
            // MAC. Granting it and replaying the result resumes authorization.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
            ActividadPrincipal a = iniciar();
            ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
            assertEquals(1999, pedido.requestCode);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
            a.onRequestPermissionsResult(1999, pedido.requestedPermissions, new int[]{PERMISSION_GRANTED});
            // Role 2 becomes the Digitador user limited to inspection records, which swaps which
            // of the two buttons is visible compared with the default role.
            assertEquals(2, MODULO._ID_USUARIO);
            assertEquals("Digitador", MODULO.USUARIO);
            assertTrue(MODULO.OnlyBoletaInspeccion);
            assertEquals(View.VISIBLE, a.findViewById(R.id.btnRegistro).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.btnRegistroBinesEnvio).getVisibility());
        } finally {
            ip("link del veth0");
        }
    }

    @Test
    public void sinServidorConDireccionTrabajaSinConexion() throws Exception {
        // A port with nothing listening makes the connection check fail. The app then falls back
        // to offline mode without prompting, hides the network actions and keeps the local ones.
        configurarServidor(puertoCerrado());
        ActividadPrincipal a = iniciar();
        assertTrue(MODULO.SINCONEXION);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.btnSincronizar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnDescargar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnRegistro).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnVisorBoleta).getVisibility());
    }

    @Test
    public void sinDireccionPideElServidorYLoGuarda() throws Exception {
        // Instalación nueva: ninguna configuración de servidores guardada.
        for (String nombre : new String[]{"PRINCIPALNUBE", "SERVIDORNUBE", "SERVIDORESNUBE"}) {
            app.getSharedPreferences(nombre, 0).edit().clear().commit();
        }
        // With nothing stored, startup opens the server configuration dialog instead of going
        // offline.
        iniciar();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertFalse(MODULO.SINCONEXION);

        // Walks the dialog's checks in order: empty fields, an unreachable server, saving before a
        // successful check, and finally full success.
        dialogo.findViewById(R.id.btnComprobar).performClick();
        assertTrue(textosDialogo().contains("Debe ingresar los datos correspondientes"));
        llenar(dialogo, false, puertoCerrado());
        dialogo.findViewById(R.id.btnComprobar).performClick();
        assertTrue(textosDialogo().contains("Algunos de los datos son incorrectos de la configuración del servidor de la nube"));
        dialogo.findViewById(R.id.btnGuardar).performClick();
        assertTrue(textosDialogo().contains("Debe comprobar la conexión con el servidor de la nube"));

        // The cloud and local field sets both point at the same test server, so both checks
        // succeed.
        llenar(dialogo, false, servidor.getPuerto());
        llenar(dialogo, true, servidor.getPuerto());
        dialogo.findViewById(R.id.btnComprobar).performClick();
        assertTrue(textosDialogo().contains("Conexión establecida con exito (Servidor Local)"));
        dialogo.findViewById(R.id.btnGuardar).performClick();
        assertTrue(textosDialogo().contains("Configuración de los servidores guardada con exito!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // Closing the success notice lets the configuration dialog finish. After that, both
        // connection strings, both availability flags and each preference file written must match.
        esperar(() -> !dialogo.isShowing());
        String cadena = "jdbc:jtds:sqlserver://127.0.0.1:" + servidor.getPuerto() + ";databaseName=Transporte;user=SA;password=clave";
        assertEquals(cadena, ActividadPrincipal.conPrincipalNube);
        assertEquals(cadena, ActividadPrincipal.conPrincipalLocal);
        assertTrue(DETECTOR.DISPONIBLE1 && DETECTOR.DISPONIBLE2);
        assertEquals(String.valueOf(servidor.getPuerto()), app.getSharedPreferences("PRINCIPALNUBE", 0).getString("miPuerto", ""));
        assertEquals("127.0.0.1", app.getSharedPreferences("PRINCIPALLOCAL", 0).getString("miIp", ""));
        assertEquals("PRINCIPALNUBE", app.getSharedPreferences("SERVIDORNUBE", 0).getString("nombre", ""));
        assertEquals("PRINCIPALLOCAL", app.getSharedPreferences("SERVIDORLOCA", 0).getString("nombre", ""));
        // Server lists are stored as names each followed by a comma, so one configured server
        // gives its name plus a trailing comma.
        assertEquals("PRINCIPALNUBE,", app.getSharedPreferences("SERVIDORESNUBE", 0).getString("servidores", ""));
        assertEquals("PRINCIPALLOCAL,", app.getSharedPreferences("SERVIDORESLOCAL", 0).getString("servidores", ""));
    }

    @Test
    public void descargarGuardaLasListasParaTrabajarSinConexion() {
        MODULO.OnlyBoletaInspeccion = true; // rol de un dispositivo autorizado para boletas
        ActividadPrincipal a = iniciar();
        a.findViewById(R.id.btnDescargar).performClick();
        // The download runs in the background, and the appearance of a MaterialDialog marks its
        // end.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(textosDialogo().contains("Datos recuperados y almacenados satisfactoriamente"));
        SharedPreferences p = app.getSharedPreferences("ListasLocales", 0);
        // Each list is stored as JSON text. contains looks for one known row of the test server's
        // data, while the unit code and plate lists must hold exactly one entry.
        assertTrue(p.getString("ListaCategorias", "").contains("DOCUMENTOS"));
        assertTrue(p.getString("ListaSubCategorias", "").contains("LLANTA DE REPUESTO"));
        assertTrue(p.getString("ListaEstados", "").contains("NO CUMPLE"));
        assertTrue(p.getString("ListaTipoVehiculos", "").contains("PICK-UP"));
        assertTrue(p.getString("ListaCorrecciones", "").contains("Calibrar llantas"));
        assertEquals("[\"U-001\"]", p.getString("ListaCodUnidad", ""));
        assertEquals("[\"C123ABC\"]", p.getString("ListaNumPlacas", ""));
    }

    @Test
    public void sincronizarSubeLasBoletasGuardadasSinConexion() throws Exception {
        // Seeds storage the way an offline session leaves it: the record list under ListaBoletas
        // and its detail list under the record's own id.
        ModeloBoleta boleta = boletaSinConexion("4f1c-uuid", "U-002");
        ModeloComboBox detalle = new ModeloComboBox().setIdMiembro("6").setIdExtra("2").setTextoMiembro("Cambiar llanta").setFecha("2024-05-09");
        SharedPreferences p = app.getSharedPreferences("ListasLocales", 0);
        p.edit().putString("ListaBoletas", new Gson().toJson(Collections.singletonList(boleta)))
                .putString("4f1c-uuid", new Gson().toJson(Collections.singletonList(detalle))).commit();
        MODULO.OnlyBoletaInspeccion = true;
        ActividadPrincipal a = iniciar();

        a.findViewById(R.id.btnSincronizar).performClick();
        // Waits until the upload empties the stored list; the detail entry stored under the id
        // must be emptied too.
        esperar(() -> p.getString("ListaBoletas", "").equals("[]"));
        assertEquals("[]", p.getString("4f1c-uuid", ""));
        assertTrue(textos(a.findViewById(android.R.id.content)).contains("Datos sincronizados satisfactoriamente!\nBoletas: 1"));
        // Joins the uploaded record with its detail and image rows to check that each field
        // arrived; the second next must find no other combined row.
        ResultSet r = servidor.getBaseDatos().createStatement().executeQuery("SELECT b.Contratista, b.Firma4, d.IdSubCategoria,"
                + " d.IdEstado, d.AccionCorrectiva, d.FechaCorrecion, i.Imagen FROM Boletas b JOIN BoletaDetalles d ON d.IdBoleta = b.IdBoleta"
                + " JOIN BoletaImagenes i ON i.IdBoleta = b.IdBoleta WHERE b.CodigoUnidad = 'U-002' AND b.Sticker");
        assertTrue(r.next());
        assertEquals("Contratista X|F4|6|2|Cambiar llanta|2024-05-09|SU1BR0VO", r.getString(1) + "|" + r.getString(2) + "|"
                + r.getInt(3) + "|" + r.getInt(4) + "|" + r.getString(5) + "|" + r.getString(6) + "|" + r.getString(7));
        assertFalse(r.next());

        // A second sync with nothing left in storage must report that there is no data.
        a.findViewById(R.id.btnSincronizar).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(textosDialogo().contains("No hay datos para sincronizar!"));
    }

    @Test
    public void sincronizarSeDetieneEnUnaBoletaRechazadaSinRepetirLasSubidas() throws Exception {
        SharedPreferences p = app.getSharedPreferences("ListasLocales", 0);
        // Two stored records: the server accepts U-002 and rejects U-999, so the sync stops at the
        // second one.
        p.edit().putString("ListaBoletas", new Gson().toJson(Arrays.asList(boletaSinConexion("a", "U-002"), boletaSinConexion("b", "U-999"))))
                .putString("a", "[]").putString("b", "[]").commit();
        MODULO.OnlyBoletaInspeccion = true;
        ActividadPrincipal a = iniciar();
        // Syncing twice shows the rejection both times. The accepted record leaves storage after
        // the first run and is not inserted again, so its row count stays at one.
        for (int vez = 0; vez < 2; vez++) {
            a.findViewById(R.id.btnSincronizar).performClick();
            esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(textosDialogo().contains("Error al sincronizar los datos: Código de Unidad o Número de Placa incorrectos!"));
            ShadowDialog.getLatestDialog().dismiss();
            // Solo queda la boleta rechazada (U-999); la subida no se vuelve a subir.
            List<ModeloBoleta> quedan = Arrays.asList(new Gson().fromJson(p.getString("ListaBoletas", ""), ModeloBoleta[].class));
            // Concatenating the ids left in storage must give just b, the rejected record.
            assertEquals("b", quedan.stream().map(ModeloBoleta::getId).reduce("", String::concat));
            assertEquals(1, cuenta("SELECT COUNT(*) FROM Boletas WHERE CodigoUnidad = 'U-002'"));
        }
    }

    @Test
    public void alRecrearseNoPruebaLosServidoresEnElHiloPrincipal() throws Exception {
        try (ServerSocket mudo = new ServerSocket(0)) { // acepta la conexión y nunca responde
            configurarServidor(mudo.getLocalPort());
            app.getSharedPreferences("SERVIDORLOCA", 0).edit().putString("nombre", "PRINCIPALNUBE").commit(); // el local también
            DETECTOR.DETECCIONCON = true; // la primera detección ya se hizo
            long inicio = System.currentTimeMillis();
            // Built directly rather than through iniciar, because the test measures how long
            // creation blocks.
            ActividadPrincipal a = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
            // Creation must return in under 5 seconds, which is less than one server's wait, so
            // the probes cannot be running on the main thread.
            assertTrue(System.currentTimeMillis() - inicio < 5000); // cada servidor espera 6 s
            // Closing the silent server makes the background probes fail. The app must then switch
            // to offline mode and hide the sync button.
            mudo.close();
            esperar(() -> MODULO.SINCONEXION);
            assertEquals(View.GONE, a.findViewById(R.id.btnSincronizar).getVisibility());
        }
    }

    @Test
    public void botonesMenuYCajonAbrenSusPantallas() {
        MODULO.OnlyBoletaInspeccion = true;
        // The two stored names must appear joined by a space in the toolbar.
        app.getSharedPreferences("ArchivoDatosApp", 0).edit().putString("miNombreP", "Transportes").putString("miNombreS", "Norte").commit();
        ActividadPrincipal a = iniciar();
        assertTrue(textos(a.findViewById(R.id.toolbar)).contains("Transportes Norte"));

        // With both location permissions granted, registration opens at once. When they are denied
        // it requests them under code 1000, and it opens once the result grants both.
        shadowOf(app).grantPermissions(FINA, GRUESA);
        a.findViewById(R.id.btnRegistro).performClick();
        abre(a, Boleta.class);
        shadowOf(app).denyPermissions(FINA, GRUESA);
        a.findViewById(R.id.btnRegistro).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(1000, pedido.requestCode);
        a.onRequestPermissionsResult(1000, pedido.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        abre(a, Boleta.class);
        a.findViewById(R.id.btnVisorBoleta).performClick();
        abre(a, BoletasVisor.class);

        // Each drawer item and each options menu item must start its matching activity, checked in
        // order.
        Menu cajon = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        cajon.performIdentifierAction(R.id.nav_conteo, 0);
        abre(a, Conteo.class);
        cajon.performIdentifierAction(R.id.nav_listado_conteos, 0);
        abre(a, ListadoConteos.class);

        // opciones and pantallas are paired by index.
        int[] opciones = {R.id.action_ConfiguracionNueva, R.id.action_Configuracion_Principal, R.id.action_ConfiguracionEliminar, R.id.action_ConfiguracionApp};
        Class<?>[] pantallas = {ActividadConfigNueva.class, ActividadConfigPrincipal.class, ActividadEliminarConfig.class, ActividadConfiguracionApp.class};
        for (int i = 0; i < opciones.length; i++) {
            shadowOf(a).clickMenuItem(opciones[i]);
            abre(a, pantallas[i]);
        }
    }

    /** Una boleta como la guarda Boleta sin conexión (su detalle se guarda aparte, bajo su id). */
    private static ModeloBoleta boletaSinConexion(String id, String unidad) {
        // The fields set here are the ones the sync test reads back from the server, such as the
        // contractor, the fourth signature and the single image string.
        return new ModeloBoleta().setId(id).setFecha("2024-05-02").setCodigoUnidad(unidad)
                .setSticker("Si").setNoPlaca("P456DEF").setTipo("2").setObservaciones("Sin novedad").setFirma1("F1")
                .setFirma2("F2").setFirma3("F3").setFirma4("F4").setActividad("Reparto").setContratista("Contratista X")
                .setImagenes(Collections.singletonList("SU1BR0VO"));
    }

    /**
     * Reads the first column of the first row, for queries that return one count.
     */
    private int cuenta(String sql) throws Exception {
        ResultSet r = servidor.getBaseDatos().createStatement().executeQuery(sql);
        r.next();
        return r.getInt(1);
    }

    /** Arranca la pantalla y espera a que termine la prueba de conexión (se cierra su diálogo de progreso). */
    private ActividadPrincipal iniciar() {
        // reduce keeps the last ProgressDialog shown, the one opened by this start. get fails the
        // test if none was shown.
        ActividadPrincipal a = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        Dialog progreso = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((x, y) -> y).get();
        esperar(() -> !progreso.isShowing());
        return a;
    }

    private static void abre(Activity a, Class<?> pantalla) {
        // Takes the next started activity off the queue, so successive calls check the starts in
        // the order they happened.
        assertEquals(pantalla.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static String textosDialogo() {
        // Gathers the text of the latest dialog's whole view tree, so callers can search it with
        // contains.
        return textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    private static int puertoCerrado() throws Exception {
        // Binds a free port and closes it at once, which leaves a port number with nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private static void llenar(Dialog d, boolean local, int puerto) {
        // Fields ending in 2 belong to the local server. Values are filled in field order:
        // address, port, database, user and password.
        int[] ids = local ? new int[]{R.id.txtDireccionIp2, R.id.txtPuerto2, R.id.txtBaseDatos2, R.id.txtUsuario2, R.id.txtContrasena2}
                : new int[]{R.id.txtDireccionIp, R.id.txtPuerto, R.id.txtBaseDatos, R.id.txtUsuario, R.id.txtContrasena};
        String[] valores = {"127.0.0.1", String.valueOf(puerto), "Transporte", "SA", "clave"};
        for (int i = 0; i < ids.length; i++) ((EditText) d.findViewById(ids[i])).setText(valores[i]);
    }

    /** Da al anfitrión una wlan0 (par veth, como root; se quita con "ip link del veth0") y devuelve su MAC como la lee la app. */
    private String crearWlan0() throws Exception {
        ip("link del veth0"); // resto de una ejecución interrumpida, si lo hay
        // The earlier delete returns nonzero when no pair exists, so its result is ignored; only
        // creating the pair must succeed.
        assertEquals(0, ip("link add veth0 type veth peer name wlan0"));
        ip("link set veth0 up");
        ip("link set wlan0 up");
        esperar(() -> !MODULO.getMacAddr().isEmpty()); // Java la ve cuando tiene dirección (enlace local IPv6)
        return MODULO.getMacAddr();
    }

    private static int ip(String argumentos) throws Exception {
        // Splits the arguments on single spaces, so no argument may contain one. Output is
        // discarded and only the exit code is returned.
        return new ProcessBuilder(("ip " + argumentos).split(" ")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }
}
