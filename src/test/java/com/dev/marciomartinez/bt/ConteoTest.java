/*
 * Tests the Conteo entry screen and the ListadoConteos list opened from the main screen's
 * navigation drawer, online against the test database and offline from SharedPreferences. Every
 * AsyncTask goes through an overridden executor onto one background thread, and a counter tracks
 * the unfinished ones. Tests use that counter to wait for background work or to check that the
 * view does not change before onPostExecute, and the after-hook drains every task. The tests cover
 * the selection cascade from laboratory to room, tank type and tank cycle, photos from camera or
 * gallery with a zoom dialog, required-field checks, inserts into ImagenesLarva, offline saving to
 * ListaConteos, and date filtering.
 */
package com.dev.marciomartinez.bt;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Conteo y ListadoConteos, abiertos desde el menú lateral de la pantalla principal. */
public class ConteoTest extends PruebaBase {
    /**
     * Number of tasks handed to the executor that have not yet finished running.
     */
    private final AtomicInteger tareas = new AtomicInteger();
    private final ExecutorService hilos = Executors.newSingleThreadExecutor(); // en serie, como AsyncTask.execute

    /** Cuenta las AsyncTask en curso para no dejar ninguna viva al terminar la prueba. */
    @Before
    public void contarTareas() {
        // The count is raised before the task is queued, so a waiter never sees zero while work is
        // still pending; the finally lowers it even when the task throws.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            tareas.incrementAndGet();
            hilos.execute(() -> { try { r.run(); } finally { tareas.decrementAndGet(); } });
        });
    }

    @After
    public void esperarTareas() {
        // Idling the main looper can run onPostExecute callbacks that start more tasks, so the
        // loop repeats until none are left before the thread is shut down.
        do {
            esperar(() -> tareas.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (tareas.get() > 0);
        hilos.shutdown();
    }

    private ActividadPrincipal principal() {
        ActividadPrincipal p = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        // Either flag ends the wait, so this helper serves both online and offline tests.
        esperar(() -> DETECTOR.DISPONIBLE1 || MODULO.SINCONEXION);
        // The inserted rows and UsuariosSalas entries in these tests all refer to user 1.
        MODULO._ID_USUARIO = 1; // lo que deja la autorización del dispositivo (sin wlan0 aquí)
        return p;
    }

    private <T extends Activity> T abrir(ActividadPrincipal p, int item, Class<T> clase) {
        NavigationView nav = p.findViewById(R.id.nav_view);
        // The drawer handler is called directly with the menu item, then the screen is built from
        // the intent it recorded.
        p.onNavigationItemSelected(nav.getMenu().findItem(item));
        return Robolectric.buildActivity(clase, shadowOf(p).getNextStartedActivity()).setup().get();
    }

    private Conteo conteo() {
        Conteo c = abrir(principal(), R.id.nav_conteo, Conteo.class);
        // The tank-cycle spinner is the last step of the cascade, so it having items means every
        // list has loaded.
        esperar(() -> c.cboEstanqueCiclo.getCount() > 0);
        return c;
    }

    private File jpeg(File archivo) throws Exception {
        archivo.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(archivo)) {
            // An 8×6 bitmap; the width 8 is later checked to prove that the chosen file was
            // decoded.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        return archivo;
    }

    /** Elige una foto de la galería. */
    private void galeria(Conteo c) throws Exception {
        c.findViewById(R.id.btnSeleccionarF).performClick();
        ShadowActivity.IntentForResult galeria = shadowOf(c).getNextStartedActivityForResult();
        Uri foto = Uri.fromFile(jpeg(new File(app.getCacheDir(), "galeria.jpg")));
        // The gallery request is answered with RESULT_OK and the file's URI, as a picker would
        // return it.
        shadowOf(c).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(foto));
    }

    private void llenar(Conteo c, String conteo, String muestras, String responsable) {
        c.txtConteoFisico.setText(conteo);
        c.txtNumeroMuestras.setText(muestras);
        c.txtResponsable.setText(responsable);
    }

    private void errorRequeridos(Conteo c) {
        c.findViewById(R.id.btnGuardar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(textos(((MaterialDialog) d).getCustomView()).contains("Algunos campos son requeridos"));
        // Dismissing the dialog lets the next call check a fresh one.
        d.dismiss();
    }

    private void sql(String... sentencias) throws Exception {
        try (Statement st = servidor.getBaseDatos().createStatement()) {
            for (String s : sentencias) st.execute(s);
        }
    }

    /** Corre la tarea sin dejar correr el hilo principal: lo que muestra la vista no cambia antes de onPostExecute. */
    private void enSegundoPlano(AsyncTask<String, String, String> tarea, IntSupplier mostrados) throws Exception {
        // The count is taken before execute; it must be unchanged once the background thread is
        // done, showing doInBackground does not touch the view, and only then is the main looper
        // idled so onPostExecute applies the result.
        int antes = mostrados.getAsInt();
        tarea.execute();
        while (tareas.get() > 0) Thread.sleep(10);
        assertEquals(antes, mostrados.getAsInt());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean vacios(Conteo c) {
        // After a save the form is reset: all three fields empty and no photo.
        return c.txtConteoFisico.length() + c.txtNumeroMuestras.length() + c.txtResponsable.length() == 0
                && c.imgFoto.getDrawable() == null;
    }

    @Test
    public void cascadaLaboratorioSalaTipoEstanqueCiclo() throws Exception {
        // A second laboratory with room 3, linked to user 1 through UsuariosSalas, so it appears
        // in the cascade.
        sql("INSERT INTO Laboratorios VALUES (2, 'LABORATORIO DOS')", "INSERT INTO Salas VALUES (3, 'SALA C', 2)",
                "INSERT INTO UsuariosSalas VALUES (1, 3)");
        Conteo c = conteo();
        // The first eight texts are label and value pairs for the four spinners in their default
        // selections.
        assertEquals("[Laboratorio, LABORATORIO LARVAS, Sala, SALA A, Tipo de estanque, ESTANQUE CIRCULAR, Estanque ciclo, E1-C1]",
                textos(c.getWindow().getDecorView()).subList(0, 8).toString());
        assertEquals(2, c.cboSala.getCount());
        c.cboTipoEstanque.setSelection(1);
        esperar(() -> "E2-C1".equals(String.valueOf(c.cboEstanqueCiclo.getSelectedItem())));
        c.cboSala.setSelection(1);
        // The second room of the first laboratory has a single tank type, whose cycle is E3-C2.
        esperar(() -> "E3-C2".equals(String.valueOf(c.cboEstanqueCiclo.getSelectedItem())));
        assertEquals(1, c.cboTipoEstanque.getCount());
        assertEquals("ESTANQUE CIRCULAR", c.cboTipoEstanque.getSelectedItem().toString());
        c.cboLaboratiorio.setSelection(1);
        esperar(() -> "SALA C".equals(String.valueOf(c.cboSala.getSelectedItem())));
        assertEquals(1, c.cboSala.getCount());
        // The second laboratory has only SALA C and no tank types, so both lower spinners end up
        // empty.
        assertEquals(0, c.cboTipoEstanque.getCount() + c.cboEstanqueCiclo.getCount());
        MODULO.SINCONEXION = true; // sin salas guardadas: la lista queda vacía
        enSegundoPlano(c.new MyTaskListadoSalas(), () -> c.cboSala.getAdapter().getCount());
        assertEquals(0, c.cboSala.getCount());
        MODULO.SINCONEXION = false;
        // Back online, the same task reloads the rooms from the server and SALA C is selected
        // again.
        enSegundoPlano(c.new MyTaskListadoSalas(), () -> c.cboSala.getAdapter().getCount());
        assertEquals("SALA C", c.cboSala.getSelectedItem().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // como en Arranque: decodifica el archivo real de la cámara
    public void fotoDeCamaraOGaleriaNuevaYAmpliar() throws Exception {
        // Como en un dispositivo, la carpeta pública de imágenes queda dentro del almacenamiento externo.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Conteo c = conteo();
        c.findViewById(R.id.btnTomarF).performClick();
        ShadowActivity.PermissionsRequest permisos = shadowOf(c).getLastRequestedPermission();
        // Storage and camera permissions are requested together in one request.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), List.of(permisos.requestedPermissions));
        // Lo último iniciado es la solicitud de permisos: la cámara espera a que se concedan.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(c).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(permisos.requestedPermissions);
        // Both results are 0, the value of PackageManager.PERMISSION_GRANTED, so the screen goes
        // on to open the camera.
        c.onRequestPermissionsResult(permisos.requestCode, permisos.requestedPermissions, new int[]{0, 0});

        ShadowActivity.IntentForResult camara = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        // The output URI comes from the app's FileProvider authority.
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dev.marciomartinez.bt.provider", salida.getAuthority());
        // The JPEG is written where the URI's last segment names it in the public pictures folder,
        // standing in for what a camera app would write.
        jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()));
        // The data is null because the camera has already written the image to the output URI.
        shadowOf(c).receiveResult(camara.intent, Activity.RESULT_OK, null);
        assertEquals(8, ((BitmapDrawable) c.imgFoto.getDrawable()).getBitmap().getWidth());

        // The new-photo button clears the image.
        c.findViewById(R.id.btnNuevaF).performClick();
        assertNull(c.imgFoto.getDrawable());
        Dialog antes = ShadowDialog.getLatestDialog();
        c.imgFoto.performClick();
        assertSame(antes, ShadowDialog.getLatestDialog()); // sin foto no hay vista ampliada

        galeria(c);
        assertNotNull(c.imgFoto.getDrawable());
        c.imgFoto.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        // The zoom dialog shows the same drawable object as the form.
        assertSame(c.imgFoto.getDrawable(), ((ImageView) zoom.findViewById(R.id.ImagenVisualizar)).getDrawable());
    }

    @Test
    public void guardarSinCampoFotoOSeleccionEsError() throws Exception {
        sql("INSERT INTO Laboratorios VALUES (2, 'LABORATORIO DOS')", "INSERT INTO Salas VALUES (3, 'SALA C', 2)",
                "INSERT INTO UsuariosSalas VALUES (1, 3)");
        Conteo c = conteo();
        galeria(c);
        // A responsible field holding only a space still counts as empty.
        llenar(c, "120", "5", " ");
        errorRequeridos(c);
        llenar(c, "120", "5", "Ana");
        // Removing the photo with valid text must also fail.
        c.findViewById(R.id.btnNuevaF).performClick();
        errorRequeridos(c);
        galeria(c);
        // The second laboratory has no tank cycle, so with no cycle selected saving fails.
        c.cboLaboratiorio.setSelection(1);
        esperar(() -> "SALA C".equals(String.valueOf(c.cboSala.getSelectedItem())));
        errorRequeridos(c);
        ResultSet rs = servidor.getBaseDatos().createStatement().executeQuery("SELECT COUNT(*) FROM ImagenesLarva");
        rs.next();
        // None of the three attempts inserted a row.
        assertEquals(0, rs.getInt(1));
    }

    @Test
    public void guardarEnLineaInsertaElConteo() throws Exception {
        Conteo c = conteo();
        galeria(c);
        llenar(c, "120", "5", "Ana");
        c.findViewById(R.id.btnGuardar).performClick();
        // The form is cleared once the save finishes, which is taken as the sign that the insert
        // is done.
        esperar(() -> vacios(c));
        ResultSet rs = servidor.getBaseDatos().createStatement().executeQuery("SELECT IdEstanqueCiclo, Muestra, IdUsuario,"
                + " ResponsableConteo, NumLarvasFisico, Extra6, LENGTH(Imagen) FROM ImagenesLarva");
        assertTrue(rs.next());
        // The row carries the default cycle 1 (E1-C1), 5 samples, user 1, the responsible, 120
        // larvae and a null Extra6; getString returns null, which concatenates as "null".
        assertEquals("1 5 1 Ana 120 null", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " "
                + rs.getString(4) + " " + rs.getInt(5) + " " + rs.getString(6));
        assertTrue(rs.getInt(7) > 0);
        assertFalse(rs.next());
    }

    @Test
    public void sinConexionGuardaYListaLosConteos() throws Exception {
        // Listas de la cascada ya presentes en el dispositivo (ningún código de la app las descarga).
        SharedPreferences prefs = app.getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        // Each child list links to its parent through IdExtra, and the cycle also has IdExtra2, so
        // this single entry in each list forms one complete path through the cascade.
        prefs.edit().putString("ListaLaboratorios", "[{'IdMiembro':'1','TextoMiembro':'LAB'}]")
                .putString("ListaSalas", "[{'IdMiembro':'1','TextoMiembro':'SALA A','IdExtra':'1'}]")
                .putString("ListaTiposEstanques", "[{'IdMiembro':'1','TextoMiembro':'CIRCULAR','IdExtra':'1'}]")
                .putString("ListaEstanquesCiclos", "[{'IdMiembro':'7','TextoMiembro':'E7','IdExtra':'1','IdExtra2':'1'}]").commit();
        // With the server stopped, the main screen starts offline.
        servidor.detener();
        ActividadPrincipal p = principal();
        assertTrue(MODULO.SINCONEXION);
        Conteo c = abrir(p, R.id.nav_conteo, Conteo.class);
        esperar(() -> c.cboEstanqueCiclo.getCount() > 0);
        galeria(c);
        llenar(c, "120", "5", "Ana");
        c.findViewById(R.id.btnGuardar).performClick();
        // Offline saving clears the form at once, without waiting for a background task.
        assertTrue(vacios(c));
        // The saved conteo is stored as JSON text under ListaConteos, with display names, ids,
        // values and the encoded image.
        String guardado = prefs.getString("ListaConteos", "");
        for (String s : new String[]{"\"Responsable\":\"Ana\"", "\"Laboratorio\":\"LAB\"", "\"EstanqueCiclo\":\"E7\"",
                "\"ConteoFisico\":\"120\"", "\"NumeroMuestras\":\"5\"", "\"IdEstanqueCiclo\":\"7\"", "\"Imagen\":\""})
            assertTrue(guardado, guardado.contains(s));

        ListadoConteos l = abrir(p, R.id.nav_listado_conteos, ListadoConteos.class);
        esperar(() -> l.rvListado.getAdapter() != null);
        // Offline, the listing hides the date filter and shows the one saved conteo.
        assertEquals(View.GONE, l.lyFechas.getVisibility());
        assertEquals(1, l.rvListado.getAdapter().getItemCount());
        List<String> t = textos(l.rvListado);
        assertTrue(t.toString(), t.containsAll(List.of("Ana", "LAB", "SALA A", "CIRCULAR", "E7", "120", "5")));
    }

    @Test
    public void listadoEntreFechasConZoomYCambioDeFechas() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        // Flag 0 is Base64.DEFAULT; the encoded JPEG is stored as text in the Imagen column.
        String img = Base64.encodeToString(b.toByteArray(), 0);
        // One row uses the default timestamp and the other is dated three days back, so the date
        // range decides which appear.
        sql("INSERT INTO ImagenesLarva(IdEstanqueCiclo, Muestra, IdUsuario, ResponsableConteo, NumLarvasFisico, Imagen)"
                + " VALUES (1, 5, 1, 'Ana', 120, '" + img + "')",
            "INSERT INTO ImagenesLarva(IdEstanqueCiclo, Muestra, IdUsuario, ResponsableConteo, NumLarvasFisico, Imagen,"
                + " FechaHoraConteo) VALUES (3, 4, 1, 'Luis', 90, '" + img + "', DATEADD('DAY', -3, CURRENT_TIMESTAMP))");
        ListadoConteos l = abrir(principal(), R.id.nav_listado_conteos, ListadoConteos.class);
        esperar(() -> l.rvListado.getAdapter() != null);
        // The default range shows only the recent row.
        assertEquals(1, l.rvListado.getAdapter().getItemCount());
        List<String> t = textos(l.rvListado);
        assertTrue(t.toString(), t.containsAll(List.of("Ana", "LABORATORIO LARVAS", "SALA A", "ESTANQUE CIRCULAR", "E1-C1", "120", "5")));
        ImageView foto = l.rvListado.getChildAt(0).findViewById(R.id.imgConteo);
        assertNotNull(foto.getDrawable());
        foto.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertSame(foto.getDrawable(), ((ImageView) zoom.findViewById(R.id.ImagenVisualizar)).getDrawable());
        // La tarjeta reciclada para un conteo sin imagen no guarda la foto ni el toque del anterior.
        new AdaptadorConteos(List.of(new ModeloConteos().setImagen(""))).onBindViewHolder(
                (AdaptadorConteos.ViewHolder) l.rvListado.getChildViewHolder(l.rvListado.getChildAt(0)), 0);
        // Binding a model with an empty image clears the recycled photo and its click handler.
        assertNull(foto.getDrawable());
        foto.performClick();
        assertSame(zoom, ShadowDialog.getLatestDialog());
        l.adaptadorConteos.setOnLongClickListenerCreado(v -> true);
        // The listener returns true, so the long click is consumed and no tap follows.
        assertTrue(l.rvListado.getChildAt(0).performLongClick()); // consumida: no sigue el toque

        Calendar hace3 = Calendar.getInstance();
        hace3.add(Calendar.DAY_OF_MONTH, -3);
        // Calendar months are zero-based, hence the +1, and nothing is zero-padded, so the fifth
        // day of the first month gives "…-1-5".
        l.FechaDesde = hace3.get(Calendar.YEAR) + "-" + (hace3.get(Calendar.MONTH) + 1) + "-" + hace3.get(Calendar.DAY_OF_MONTH);
        // Running the listing task directly checks that the list stays unchanged until
        // onPostExecute.
        enSegundoPlano(l.new MyTaskListadoRegistros(), () -> l.rvListado.getAdapter().getItemCount());
        elegirFecha(l, l.tfbDesde.getEndIconImageButton(), hace3);
        // With the range starting three days ago, both rows appear.
        esperar(() -> l.rvListado.getAdapter().getItemCount() == 2);
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        // Ending the range yesterday leaves out today's row, leaving only the older one.
        elegirFecha(l, l.tfbHasta.getEndIconImageButton(), ayer);
        esperar(() -> l.rvListado.getAdapter().getItemCount() == 1);
        assertTrue(textos(l.rvListado).contains("Luis"));
        // The end field shows the date in the same unpadded year-month-day form.
        assertEquals(ayer.get(Calendar.YEAR) + "-" + (ayer.get(Calendar.MONTH) + 1) + "-" + ayer.get(Calendar.DAY_OF_MONTH),
                l.txtHasta.getText().toString());
    }

    private void elegirFecha(ListadoConteos l, View icono, Calendar fecha) {
        // The field's end icon opens a DatePickerDialog.
        icono.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month like Calendar, so the values pass through unchanged.
        d.updateDate(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
        // The positive button runs the date listener as a user's confirmation would.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
