/*
 * Drives the four configuration screens reached from ActividadPrincipal's options menu and checks
 * what they write to SharedPreferences. Each named server configuration lives in its own
 * preferences file under miIp, miPuerto, miBaseDatos, miUsuario and miContra. The names are listed
 * as comma-terminated strings under "servidores" in SERVIDORESLOCAL or SERVIDORESNUBE, and the
 * chosen principal names are kept under "nombre" in SERVIDORNUBE and SERVIDORLOCA. A PRINCIPALNUBE
 * configuration, listed in SERVIDORESNUBE, must exist before each test. Helpers open each screen
 * from the intent its menu item starts, click dialog buttons, and flatten the latest dialog's
 * texts for matching.
 */
package com.dev.marciomartinez.bt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Las cuatro pantallas de configuración del menú de opciones de ActividadPrincipal. */
public class ConfiguracionTest extends PruebaBase {

    @Test
    public void configNuevaSeGuardaSoloTrasComprobarYUnaVez() throws Exception {
        ActividadConfigNueva c = abrir(iniciar().get(), R.id.action_ConfiguracionNueva, ActividadConfigNueva.class);
        c.findViewById(R.id.btnGuardar).performClick();
        // Saving an empty form is refused with a prompt to fill in the data.
        assertTrue(dialogo().contains("Debe ingresar los datos correspondientes"));

        // puertoCerrado gives a port nothing listens on, so the first connection check must fail.
        String[] valores = {"OFICINA", "127.0.0.1", String.valueOf(puertoCerrado()), "Transporte", "SA", "clave"};
        int[] ids = {R.id.txtNombre, R.id.txtDireccionIp, R.id.txtPuerto, R.id.txtBaseDatos, R.id.txtUsuario, R.id.txtContrasena};
        for (int i = 0; i < ids.length; i++) ((EditText) c.findViewById(ids[i])).setText(valores[i]);
        ((RadioButton) c.findViewById(R.id.rbLocal)).setChecked(true);
        c.findViewById(R.id.btnComprobar).performClick();
        assertTrue(dialogo().contains("Algunos de los datos son incorrectos de la configuración del servidor"));
        c.findViewById(R.id.btnGuardar).performClick();
        // A failed check still blocks saving, and nothing is written for OFICINA.
        assertTrue(dialogo().contains("Debe comprobar la conexión con el servidor"));
        assertFalse(prefs("OFICINA").contains("miIp"));

        ((EditText) c.findViewById(R.id.txtPuerto)).setText(String.valueOf(servidor.getPuerto()));
        c.findViewById(R.id.btnComprobar).performClick();
        assertTrue(dialogo().contains("Conexión establecida con exito"));
        c.findViewById(R.id.btnGuardar).performClick();
        // Saving twice must still leave "OFICINA," only once in the local list.
        c.findViewById(R.id.btnGuardar).performClick();
        assertTrue(dialogo().contains("Configuración guardada con exito!"));
        SharedPreferences p = prefs("OFICINA");
        // All five values are joined into one string so a single assertion checks every stored
        // field.
        assertEquals("127.0.0.1:" + servidor.getPuerto() + "/Transporte/SA/clave", p.getString("miIp", "") + ":"
                + p.getString("miPuerto", "") + "/" + p.getString("miBaseDatos", "") + "/" + p.getString("miUsuario", "")
                + "/" + p.getString("miContra", ""));
        assertEquals("OFICINA,", prefs("SERVIDORESLOCAL").getString("servidores", ""));
        // The cloud list is left untouched by a local configuration.
        assertEquals("PRINCIPALNUBE,", prefs("SERVIDORESNUBE").getString("servidores", ""));
    }

    @Test
    public void configPrincipalSeUsaAlSiguienteInicio() throws Exception {
        // The app is pointed at a closed port, so this first start goes offline, which the wait
        // for MODULO.SINCONEXION confirms.
        configurarServidor(puertoCerrado());
        // OFICINA is listed in the cloud list after PRINCIPALNUBE and points at the live test
        // server with database Oficina.
        guardarConfig("PRINCIPALNUBE,OFICINA,", "SERVIDORESNUBE", "OFICINA");
        guardarConfig("SUCURSAL,", "SERVIDORESLOCAL", "SUCURSAL");
        ActividadPrincipal actividad = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        esperar(() -> MODULO.SINCONEXION);

        ActividadConfigPrincipal c = abrir(actividad, R.id.action_Configuracion_Principal, ActividadConfigPrincipal.class);
        Spinner nube = c.findViewById(R.id.cboServidorNube), local = c.findViewById(R.id.cboServidorLocal);
        assertEquals("PRINCIPALNUBE", nube.getSelectedItem().toString());
        // Index 2 gives OFICINA, as the next assertions show, so the cloud spinner holds one entry
        // before the two listed names.
        nube.setSelection(2);
        local.setSelection(1);
        c.findViewById(R.id.btnGuardar).performClick();
        assertEquals("OFICINA", prefs("SERVIDORNUBE").getString("nombre", ""));
        assertEquals("SUCURSAL", prefs("SERVIDORLOCA").getString("nombre", ""));

        // Clearing the flags makes the next start detect the connection again, now with the saved
        // principal choices.
        DETECTOR.DETECCIONCON = DETECTOR.DISPONIBLE1 = DETECTOR.DISPONIBLE2 = false;
        MODULO.SINCONEXION = false;
        Robolectric.buildActivity(ActividadPrincipal.class).setup();
        esperar(() -> DETECTOR.DISPONIBLE1 && DETECTOR.DISPONIBLE2);
        // The cloud connection string must carry OFICINA's port and database, proving the saved
        // choice is read on start.
        assertTrue(ActividadPrincipal.conPrincipalNube.contains(":" + servidor.getPuerto() + ";databaseName=Oficina"));
        assertFalse(MODULO.SINCONEXION);
    }

    @Test
    public void eliminarConfigTrasConfirmar() throws Exception {
        // A local configuration is added so the test can show that deleting a cloud entry leaves
        // it alone.
        guardarConfig("SUCURSAL,", "SERVIDORESLOCAL", "SUCURSAL");
        ActividadEliminarConfig c = abrir(iniciar().get(), R.id.action_ConfiguracionEliminar, ActividadEliminarConfig.class);
        ((Spinner) c.findViewById(R.id.cboConfiguracion)).setSelection(0);
        c.findViewById(R.id.btnEliminar).performClick();
        assertTrue(dialogo().contains("¿Desea eliminar la configuración PRINCIPALNUBE?"));
        // The negative button cancels, so PRINCIPALNUBE keeps its settings.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs("PRINCIPALNUBE").contains("miIp"));

        c.findViewById(R.id.btnEliminar).performClick();
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogo().contains("Configuración eliminada con exito!"));
        // Confirming empties the configuration's own file, removes it from the list, clears the
        // principal choice and leaves only SUCURSAL in the spinner.
        assertTrue(prefs("PRINCIPALNUBE").getAll().isEmpty());
        assertEquals("", prefs("SERVIDORESNUBE").getString("servidores", ""));
        assertEquals("", prefs("SERVIDORNUBE").getString("nombre", ""));
        assertEquals("SUCURSAL,", prefs("SERVIDORESLOCAL").getString("servidores", ""));
        assertEquals("SUCURSAL", ((Spinner) c.findViewById(R.id.cboConfiguracion)).getSelectedItem().toString());
    }

    @Test
    public void configuracionAppCambiaElTitulo() {
        ActivityController<ActividadPrincipal> principal = iniciar();
        // The title and subtitle are shown joined by one space, so the default title ends in a
        // space when no subtitle is set.
        assertEquals("CheckList Transport ", titulo(principal.get()));
        ActividadConfiguracionApp c = abrir(principal.get(), R.id.action_ConfiguracionApp, ActividadConfiguracionApp.class);
        ((EditText) c.findViewById(R.id.txtTitulo)).setText("Inspecciones");
        ((EditText) c.findViewById(R.id.txtSubtitulo)).setText("Planta Norte");
        c.findViewById(R.id.btnGuardar).performClick();
        // The neutral button of the confirmation closes the configuration screen.
        pulsar(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(c.isFinishing());
        // Restarting the main screen makes it show the newly saved title and subtitle.
        principal.pause().stop().restart();
        assertEquals("Inspecciones Planta Norte", titulo(principal.get()));
    }

    private ActivityController<ActividadPrincipal> iniciar() {
        ActivityController<ActividadPrincipal> controlador = Robolectric.buildActivity(ActividadPrincipal.class).setup();
        esperar(() -> DETECTOR.DISPONIBLE1);
        return controlador;
    }

    /** Elige la opción del menú en ActividadPrincipal y crea la pantalla con el Intent que esta inicia. */
    private <T extends Activity> T abrir(ActividadPrincipal actividad, int opcion, Class<T> clase) {
        // clickMenuItem runs the options-menu handler, and the check below ensures the recorded
        // intent targets the expected screen.
        shadowOf(actividad).clickMenuItem(opcion);
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Una configuración que apunta al servidor de prueba, como la guarda ActividadConfigNueva. */
    private void guardarConfig(String lista, String archivoLista, String nombre) {
        // commit writes synchronously, so the configuration is on disk before any activity reads
        // it.
        prefs(nombre).edit().putString("miIp", "127.0.0.1").putString("miPuerto", String.valueOf(servidor.getPuerto()))
                .putString("miBaseDatos", "Oficina").putString("miUsuario", "SA").putString("miContra", "clave").commit();
        prefs(archivoLista).edit().putString("servidores", lista).commit();
    }

    private void pulsar(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        // Idling runs the work the click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs(String nombre) {
        return app.getSharedPreferences(nombre, Context.MODE_PRIVATE);
    }

    private String dialogo() {
        // Joining every text of the dialog with "|" lets callers match any title, message or
        // button with contains.
        return String.join("|", textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    private static String titulo(ActividadPrincipal actividad) {
        return String.valueOf(((Toolbar) actividad.findViewById(R.id.toolbar)).getTitle());
    }

    private static int puertoCerrado() throws Exception {
        // Binding port 0 makes the system choose a free port; the socket is closed on return, so
        // nothing listens there afterwards.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }
}
