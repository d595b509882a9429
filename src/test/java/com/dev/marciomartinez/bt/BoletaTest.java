/*
 * Drives the inspection form in Boleta under Robolectric, opened from the main screen with the
 * test server or without a connection. The tests cover checklist rows rebuilt by vehicle type, the
 * correction date that depends on a status, and photos from camera and gallery. They also cover
 * the four signature pads and saving either to the SQL tables or to the "ListasLocales"
 * preferences. Form rows are reached by numeric tag: the index of the tag's element in formItems
 * gives the adapter position, and from there the row view and its formValor control. Picker
 * dialogs are answered through ShadowDialog, and the main looper is idled so the choice is applied
 * before the assertions.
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.ixnevia.formmaster.model.BaseFormElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoletaTest extends PruebaBase {

    @Test
    public void formularioSegunTipoDeVehiculo() {
        Boleta b = abrirBoleta(true);
        List<String> t = textos(b.recyclerView);
        assertTrue(t.containsAll(List.of("CAMION", "LUCES", "LLANTAS", "DOCUMENTOS", "✔ LUCES DELANTERAS",
                "✔ LUCES TRASERAS", "✔ PRESION DE LLANTAS", "✔ TARJETA DE CIRCULACION")));
        // The first vehicle type, CAMION, yields 29 rows; after choosing PICK-UP the count drops
        // to 21.
        assertEquals(29, b.recyclerView.getAdapter().getItemCount());

        // Passing null opens the status picker and leaves it open, so its options can be read.
        elegir(b, 2001, null);
        assertEquals(List.of("CUMPLE", "NO CUMPLE"), opciones());
        ShadowDialog.getLatestDialog().dismiss();

        elegir(b, 5, "PICK-UP");
        // Tag 2005 appears only once the PICK-UP subcategories have loaded, which marks the
        // rebuild as done.
        esperar(() -> b.mFormBuilder.getFormElement(2005) != null);
        t = textos(b.recyclerView);
        assertTrue(t.containsAll(List.of("PICK-UP", "✔ LUCES DE FRENO", "✔ LLANTA DE REPUESTO")));
        assertFalse(t.contains("✔ LUCES DELANTERAS"));
        // A frequency of 1 shows the reload replaced the old rows rather than appending a second
        // copy.
        assertEquals(1, Collections.frequency(t, "✔ LUCES DE FRENO"));
        assertEquals(21, b.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void estadoNoPideFechaDeCorreccion() {
        Boleta b = abrirBoleta(true);
        llenar(b, "U-001", "C123ABC");
        BaseFormElement fecha = b.mFormBuilder.getFormElement(6001);
        // The correction date row stays hidden until a status is NO CUMPLE, which makes it visible
        // and required.
        assertEquals(View.GONE, fila(b, 6001).getVisibility());
        elegir(b, 2001, "NO CUMPLE");
        assertTrue(fecha.isRequired());
        assertEquals(View.VISIBLE, fila(b, 6001).getVisibility());
        assertEquals("Fecha", ((TextView) fila(b, 6001).findViewById(R.id.formTitulo)).getText().toString());
        // Saving with that date still empty is refused with the required-fields error.
        clic(b, R.id.btnGuardar);
        assertEquals(List.of("Error!", "Algunos campos son requeridos"), textoMaterial());
        elegir(b, 2001, "CUMPLE");
        assertFalse(fecha.isRequired());
        assertEquals(View.GONE, fila(b, 6001).getVisibility());
        // Going back to CUMPLE hides only row 6001; row 4001 stays visible.
        assertEquals(View.VISIBLE, fila(b, 4001).getVisibility());
    }

    @Test
    public void fotosTomarElegirAgregarVerYEliminar() throws Exception {
        Boleta b = abrirBoleta(true);
        clic(b, R.id.btnAgregarFoto);
        // Adding a photo before taking or picking one shows an error.
        assertEquals(List.of("Error!", "Seleccione o tome la foto"), textoMaterial());

        tomarFoto(b);
        clic(b, R.id.btnAgregarFoto);
        // After a photo is added, the photo element is cleared for the next one.
        assertFalse(b.elementoFoto.tieneFoto());

        // Button index 1 of the photo element launches the gallery request checked below.
        botonFoto(b, 1).performClick();
        Intent galeria = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        Uri uri = Uri.parse("content://galeria/foto1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers real PNG bytes for the URI, so the content resolver can open the picked image.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(b).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(uri));
        clic(b, R.id.btnAgregarFoto);
        assertEquals(2, b.rvFotos.getChildCount());
        // Keeps the second bitmap, the gallery photo, to check that it survives deleting the
        // first.
        Bitmap segunda = b.listadoImagenes.get(1);

        b.rvFotos.getChildAt(1).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        ImageView imagen = zoom.findViewById(R.id.ImagenVisualizar);
        assertNotNull(imagen.getDrawable());

        // Pulsación larga con el dedo: solo abre Eliminar/Cancelar, no también la foto ampliada.
        int dialogos = ShadowDialog.getShownDialogs().size();
        pulsarLargo(b.rvFotos.getChildAt(0));
        // Exactly one new dialog, the Eliminar/Cancelar list, appears after the long press.
        assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(List.of("Eliminar", "Cancelar"), opciones());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, b.rvFotos.getChildCount());
        assertEquals(List.of(segunda), b.listadoImagenes);
    }

    @Test
    public void firmasSeLimpianConSusBotones() {
        Boleta b = abrirBoleta(true);
        // Each clear button l1 to l4 pairs with the pad at the same index in firmas.
        int[] botones = {R.id.l1, R.id.l2, R.id.l3, R.id.l4};
        for (int i = 0; i < 4; i++) {
            SignaturePad pad = firmas(b)[i];
            firmar(pad);
            assertFalse(pad.isEmpty());
            clic(b, botones[i]);
            assertTrue(pad.isEmpty());
        }
    }

    @Test
    public void guardarEnLinea() throws Exception {
        Boleta b = abrirBoleta(true);
        clic(b, R.id.btnGuardar);
        // An untouched form is refused before any server call.
        assertEquals(List.of("Error!", "Algunos campos son requeridos"), textoMaterial());

        llenar(b, "U-999", "X999");
        tomarFoto(b);
        clic(b, R.id.btnAgregarFoto);
        clic(b, R.id.btnGuardar);
        esperar(() -> textos(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Error al guardar los datos: Código de Unidad o Número de Placa incorrectos!"));
        // The server rejects an unknown unit and plate, and Boletas still has a single row, so
        // nothing was inserted.
        assertEquals(1, contar("SELECT COUNT(*) FROM Boletas"));

        escribir(b, 2, "U-001");
        escribir(b, 4, "C123ABC");
        elegir(b, 2001, "NO CUMPLE");
        fila(b, 6001).findViewById(R.id.formValor).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String fechaCorreccion = b.mFormBuilder.getFormElement(6001).getValue();
        // The correction date picker is confirmed with its default date, so a non-empty value must
        // be stored.
        assertFalse(fechaCorreccion.isEmpty());
        clic(b, R.id.btnGuardar);
        // Saving resets the form, so an empty unit code (tag 2) shows that the save has finished.
        esperar(() -> b.mFormBuilder.getFormElement(2).getValue().isEmpty());
        ResultSet rs = servidor.getBaseDatos().createStatement().executeQuery(
                "SELECT IdBoleta, NumeroPlaca, IdTipoVehiculo, Contratista, Firma4 FROM Boletas WHERE IdBoleta > 1");
        assertTrue(rs.next());
        int id = rs.getInt(1);
        assertEquals("C123ABC", rs.getString(2));
        // Vehicle type 1 is the CAMION selected when the form opens.
        assertEquals(1, rs.getInt(3));
        assertEquals("Transportes del Sur", rs.getString(4));
        assertFalse(rs.getString(5).isEmpty());
        assertFalse(rs.next());
        // CAMION has four subcategories: llenar sets all to CUMPLE, then one is changed to NO
        // CUMPLE, leaving 3 details with IdEstado 1.
        assertEquals(3, contar("SELECT COUNT(*) FROM BoletaDetalles WHERE IdEstado = 1 AND IdBoleta = " + id));
        rs = servidor.getBaseDatos().createStatement().executeQuery(
                "SELECT FechaCorrecion FROM BoletaDetalles WHERE IdEstado = 2 AND IdBoleta = " + id);
        assertTrue(rs.next());
        // The NO CUMPLE detail stores the exact date shown in the form.
        assertEquals(fechaCorreccion, rs.getString(1));
        assertEquals(1, contar("SELECT COUNT(*) FROM BoletaImagenes WHERE IdBoleta = " + id));
        // El formulario vuelve a empezar: sin estados, fotos ni firmas.
        assertEquals("", b.mFormBuilder.getFormElement(2001).getValue());
        assertEquals(0, b.rvFotos.getAdapter().getItemCount());
        assertTrue(b.signaturePad.isEmpty());
    }

    @Test
    public void guardarSinConexion() {
        // Descargar deja las listas en ListasLocales; luego ningún servidor responde.
        MODULO.OnlyBoletaInspeccion = true;
        ActividadPrincipal principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        esperar(() -> DETECTOR.DISPONIBLE1);
        SharedPreferences prefs = app.getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        principal.findViewById(R.id.btnDescargar).performClick();
        // The stored vehicle types show the download has finished before the server is stopped.
        esperar(() -> prefs.contains("ListaTipoVehiculos"));
        servidor.detener();

        Boleta b = abrirBoleta(false);
        assertTrue(textos(b.recyclerView).contains("✔ TARJETA DE CIRCULACION"));
        llenar(b, "U-001", "C123ABC");
        clic(b, R.id.btnGuardar);
        esperar(() -> b.mFormBuilder.getFormElement(2).getValue().isEmpty());
        List<ModeloBoleta> boletas = new Gson().fromJson(prefs.getString("ListaBoletas", ""),
                new TypeToken<List<ModeloBoleta>>() {}.getType());
        // Without a connection, the boleta is stored as JSON under "ListaBoletas" instead of in
        // the database.
        assertEquals(1, boletas.size());
        ModeloBoleta boleta = boletas.get(0);
        assertEquals("U-001", boleta.getCodigoUnidad());
        assertEquals("1", boleta.getTipo());
        assertEquals("Transportes del Sur", boleta.getContratista());
        // The details are stored in a separate preference keyed by the boleta's id; CAMION gives 4
        // of them.
        List<ModeloComboBox> detalles = new Gson().fromJson(prefs.getString(boleta.getId(), ""),
                new TypeToken<List<ModeloComboBox>>() {}.getType());
        assertEquals(4, detalles.size());
        assertEquals("1", detalles.get(0).getIdExtra());
    }

    /** Abre Boleta con el botón Registro de la pantalla principal, con servidor o sin conexión. */
    private Boleta abrirBoleta(boolean enLinea) {
        // Lo que T_UsuariosAutorizadosApp da a un inspector (usuario 2): este anfitrión no tiene wlan0 y la
        // app salta la autorización. Sin conexión, validarBotones muestra Registro por sí misma.
        if (enLinea) MODULO.OnlyBoletaInspeccion = true;
        ActividadPrincipal principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        // Online mode waits for the connection detector; offline mode waits for
        // MODULO.SINCONEXION.
        esperar(() -> enLinea ? DETECTOR.DISPONIBLE1 : MODULO.SINCONEXION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        View registro = principal.findViewById(R.id.btnRegistro);
        // performClick works even on a hidden view, so this check is what proves the Registro
        // button was enabled for the user.
        assertEquals(View.VISIBLE, registro.getVisibility());
        registro.performClick();
        Boleta b = Robolectric.buildActivity(Boleta.class, shadowOf(principal).getNextStartedActivity()).setup().get();
        // Primero carga con el tipo "0"; luego elige el primer tipo y carga sus subcategorías.
        esperar(() -> b.mFormBuilder.getFormElement(2001) != null);
        return b;
    }

    private void clic(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs any work posted by the click before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View fila(Boleta b, int tag) {
        // indexOf gives -1 for a tag that has no row, and an unbound row returns null; either one
        // makes this method fail.
        int pos = b.formItems.indexOf(b.mFormBuilder.getFormElement(tag));
        return b.recyclerView.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Abre el selector de la fila y toca la opción (null: lo deja abierto). */
    private void elegir(Boleta b, int tag, String opcion) {
        fila(b, tag).findViewById(R.id.formValor).performClick();
        if (opcion == null) return;
        // An option that is not in the list gives index -1, which is then passed to the click.
        int i = opciones().indexOf(opcion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> opciones() {
        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> o = new ArrayList<>();
        // Option texts are taken from the list adapter's items, e.g. ["CUMPLE", "NO CUMPLE"].
        for (int i = 0; i < lista.getAdapter().getCount(); i++) o.add(lista.getAdapter().getItem(i).toString());
        return o;
    }

    private void escribir(Boleta b, int tag, String texto) {
        ((TextView) fila(b, tag).findViewById(R.id.formValor)).setText(texto);
    }

    /** Fecha de hoy, código, placa, contratista, CUMPLE en cada subcategoría y las cuatro firmas. */
    private void llenar(Boleta b, String codigo, String placa) {
        // The date picker is confirmed with its default date, today.
        fila(b, 1).findViewById(R.id.formValor).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        escribir(b, 2, codigo);
        escribir(b, 4, placa);
        escribir(b, 22, "Transportes del Sur");
        // Iterates over a copy, so changes to formItems caused by a choice cannot disturb the
        // loop.
        for (BaseFormElement e : new ArrayList<>(b.formItems)) {
            if (e.getTag() >= 2000 && e.getTag() < 4000) elegir(b, e.getTag(), "CUMPLE");
        }
        for (SignaturePad p : firmas(b)) firmar(p);
    }

    /** Toca la vista, la mantiene pulsada más que el tiempo de pulsación larga y la suelta. */
    static void pulsarLargo(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the clock 500 ms past the long-press timeout, so the long-press callback fires
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SignaturePad[] firmas(Boleta b) {
        return new SignaturePad[]{b.signaturePad, b.signaturePad2, b.signaturePad3, b.signaturePad4};
    }

    private static void firmar(SignaturePad pad) {
        long t = SystemClock.uptimeMillis();
        int[][] trazo = {{10, 10}, {60, 40}, {120, 80}};
        for (int i = 0; i < 4; i++) {
            int accion = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Four events over three points: DOWN at (10,10), MOVE to (60,40), MOVE to (120,80),
            // then UP at (120,80) again, since i is capped at 2.
            int[] p = trazo[Math.min(i, 2)];
            // Events are 20 ms apart: 0, 20, 40 and 60 ms after t.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, accion, p[0], p[1], 0));
        }
    }

    private View botonFoto(Boleta b, int cual) {
        // The last child of the photo element is a button group; child 0 is the camera and child 1
        // the gallery.
        return ((ViewGroup) b.elementoFoto.getChildAt(b.elementoFoto.getChildCount() - 1)).getChildAt(cual);
    }

    /** Botón Cámara de ElementoFoto y la miniatura que devuelve la cámara en el extra "data". */
    private void tomarFoto(Boleta b) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        botonFoto(b, 0).performClick();
        Intent camara = shadowOf(b).getNextStartedActivityForResult().intent;
        shadowOf(b).receiveResult(camara, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(b.elementoFoto.tieneFoto());
    }

    private List<String> textoMaterial() {
        // Returns the error dialog's texts in order, e.g. ["Error!", "Seleccione o tome la foto"].
        return textos(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView());
    }

    private int contar(String sql) throws Exception {
        ResultSet rs = servidor.getBaseDatos().createStatement().executeQuery(sql);
        // Reads the first column of the first row, which a COUNT(*) query always returns.
        rs.next();
        return rs.getInt(1);
    }
}
