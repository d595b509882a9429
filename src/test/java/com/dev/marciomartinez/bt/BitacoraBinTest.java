/*
 * Exercises the bin-log screen end to end under Robolectric, against the SQL server that
 * PruebaBase provides. Each test opens the screen through the main activity's button. It then
 * drives the list of pending logs, the date fields, the per-log bin dialog and the save button,
 * and checks the adapter, the dialogs and the database tables. Most waits follow one pattern: keep
 * the current adapter or dialog, act, then wait until a different instance appears. A reload
 * installs a new adapter, and an error opens a new dialog.
 */
package com.dev.marciomartinez.bt;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoFecha;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BitacoraBinTest extends PruebaBase {

    /** Abre BitacoraBin con el botón "Registro de bines" de la pantalla principal y espera el listado. */
    private BitacoraBin abrir() {
        ActividadPrincipal principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        // The button is pressed only after DETECTOR.DISPONIBLE1 turns true; every test here
        // expects the list loaded from the server.
        esperar(() -> DETECTOR.DISPONIBLE1);
        principal.findViewById(R.id.btnRegistroBinesEnvio).performClick();
        // Robolectric records the intent the main activity starts instead of starting it, so that
        // intent is used to build BitacoraBin with the same extras.
        BitacoraBin b = Robolectric.buildActivity(BitacoraBin.class, shadowOf(principal).getNextStartedActivity()).setup().get();
        // The adapter stays null until the first load ends; returning earlier would make
        // correlativos cast and iterate null.
        esperar(() -> b.rvBitacoras.getAdapter() != null);
        return b;
    }

    private static List<String> correlativos(BitacoraBin b) {
        List<String> l = new ArrayList<>();
        // Reads the adapter's ListaDatos rather than the drawn cards, so the result has every
        // item, in adapter order, whether laid out or not.
        for (ModeloBitacoraBin m : ((AdaptadorBitacorasDisp) b.rvBitacoras.getAdapter()).ListaDatos) l.add(m.getCorrelativo());
        return l;
    }

    /** Elige una fecha en el selector que abre el campo y espera el listado nuevo. */
    private void elegirFecha(BitacoraBin b, ElementoTextoFecha campo, LocalDate fecha) {
        RecyclerView.Adapter antes = b.rvBitacoras.getAdapter();
        // The date field is a compound view; clicking its EditText child is what opens the picker,
        // so every child is checked and each EditText clicked.
        for (int i = 0; i < campo.getChildCount(); i++)
            if (campo.getChildAt(i) instanceof EditText) campo.getChildAt(i).performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 while LocalDate's run from 1 to 12; a March date
        // passes 2 here.
        selector.updateDate(fecha.getYear(), fecha.getMonthValue() - 1, fecha.getDayOfMonth());
        // Moving the picker with updateDate does not notify anyone; the positive button is what
        // delivers the date to the dialog's listener.
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> b.rvBitacoras.getAdapter() != antes);
    }

    /** Pulsa un botón de la tarjeta de la bitácora en la posición dada. */
    private void pulsarEnBitacora(BitacoraBin b, int posicion, int boton) {
        // Throws if the card at that position is not bound, since findViewHolderForAdapterPosition
        // then returns null.
        b.rvBitacoras.findViewHolderForAdapterPosition(posicion).itemView.findViewById(boton).performClick();
        esperar(() -> true);
    }

    private static RecyclerView rvBines(Dialog d) {
        return d.findViewById(R.id.rvBines);
    }

    private static EditText campoBin(Dialog d, int posicion) {
        // Each row of the bin dialog has its own txtNumeroBin; the row must already exist, so rows
        // are added with btnAgregarBin first.
        return rvBines(d).findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.txtNumeroBin);
    }

    private void escribirBines(Dialog d, String... bines) {
        // Fills rows 0 to n-1 in order; passing more values than there are rows fails on the
        // missing view holder.
        for (int i = 0; i < bines.length; i++) campoBin(d, i).setText(bines[i]);
    }

    /** Texto del último diálogo de error (MaterialStyledDialog) y lo cierra. */
    private String error() {
        // Assumes the newest dialog is the MaterialDialog error. Its texts are joined with "|" so
        // callers can match one message with contains.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        String texto = String.join("|", textos(d.getCustomView()));
        // Closing the error leaves the bin dialog in front for the next step of the test.
        d.dismiss();
        return texto;
    }

    @Test
    public void listaLasPendientesEntreFechasYRecargaAlCambiarlas() {
        BitacoraBin b = abrir();
        // The initial date range gives two pending logs, B-0001 then B-0002.
        assertEquals(Arrays.asList("B-0001", "B-0002"), correlativos(b));
        assertTrue(textos(b.rvBitacoras).containsAll(Arrays.asList("U-001", "B-0001", "PLANTA CENTRAL", "Juan Perez")));
        AdaptadorBitacorasDisp.ViewHolder tarjeta = (AdaptadorBitacorasDisp.ViewHolder) b.rvBitacoras.findViewHolderForAdapterPosition(0);
        assertEquals("B-0001 U-001", tarjeta.txtCorrelativo.getText() + " " + tarjeta.txtCodVeh.getText());

        // La recarga llena una lista nueva: la del adaptador mostrado no cambia en segundo plano.
        List<ModeloBitacoraBin> mostrada = ((AdaptadorBitacorasDisp) b.rvBitacoras.getAdapter()).ListaDatos;
        LocalDate ayer = LocalDate.now().minusDays(1);
        elegirFecha(b, b.txtFechaDesde, ayer);
        // The list captured before the change still has its 2 items after B-0003 appears ahead of
        // them, so the reload did not edit it in place.
        assertEquals(2, mostrada.size());
        assertEquals(Arrays.asList("B-0003", "B-0001", "B-0002"), correlativos(b));
        // With both ends of the range set to yesterday, only B-0003 is left.
        elegirFecha(b, b.txtFechaHasta, ayer);
        assertEquals(Arrays.asList("B-0003"), correlativos(b));
    }

    @Test
    public void dialogoDeBinesAgregaEliminaYAcepta() {
        BitacoraBin b = abrir();
        pulsarEnBitacora(b, 0, R.id.btnAgregarBines);
        Dialog d = ShadowDialog.getLatestDialog();
        // Three clicks give three empty rows, checked as an item count of 3.
        for (int i = 0; i < 3; i++) d.findViewById(R.id.btnAgregarBin).performClick();
        esperar(() -> true);
        assertEquals(3, rvBines(d).getAdapter().getItemCount());
        escribirBines(d, "1001", "1002", "1003");

        // Deleting row 1, the one holding "1002", first asks for confirmation.
        rvBines(d).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnEliminarBin).performClick();
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        // After confirming, the log's own bin list in b.listado holds 1001 and 1003, so the dialog
        // edits the model directly.
        assertEquals(Arrays.asList("1001", "1003"), b.listado.get(0).getBines());
        assertEquals(2, rvBines(d).getAdapter().getItemCount());

        d.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> !d.isShowing());
    }

    @Test
    public void aceptarRechazaVaciosDuplicadosEInexistentes() {
        BitacoraBin b = abrir();
        pulsarEnBitacora(b, 0, R.id.btnAgregarBines);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnAgregarBin).performClick();
        d.findViewById(R.id.btnAgregarBin).performClick();
        esperar(() -> true);

        // With both rows empty, Aceptar shows an error and marks the first empty row with
        // "Obligatorio".
        d.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> true);
        assertTrue(error().contains("Algunos registros no contienen el n\u00famero de bin"));
        assertEquals("Obligatorio", String.valueOf(campoBin(d, 0).getError()));

        escribirBines(d, "1001", "1001");
        d.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> true);
        assertTrue(error().contains("Algunos n\u00fameros de bines estan duplicados!"));

        // 1001 and 9999 pass the empty and duplicate checks. The test then waits for a new dialog
        // instead of idling, because this error only arrives after a server lookup.
        escribirBines(d, "1001", "9999");
        Dialog antes = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != antes);
        assertTrue(error().contains("Algunos n\u00famero de bines no existen!"));
        // Only the unknown second bin gets "Bin incorrecto!", and the dialog stays open so it can
        // be corrected.
        assertEquals("Bin incorrecto!", String.valueOf(campoBin(d, 1).getError()));
        assertTrue(d.isShowing());
    }

    @Test
    public void guardarAlmacenaLosBinesYQuitaLaBitacora() throws Exception {
        BitacoraBin b = abrir();
        // A log with no bins is refused with an error before anything is sent.
        pulsarEnBitacora(b, 0, R.id.btnGuardarBitacora);
        assertTrue(error().contains("Debe registrar n\u00famero de bines a la bit\u00e1cora!"));

        pulsarEnBitacora(b, 0, R.id.btnAgregarBines);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnAgregarBin).performClick();
        d.findViewById(R.id.btnAgregarBin).performClick();
        esperar(() -> true);
        escribirBines(d, "1001", "1002");
        d.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> !d.isShowing());

        RecyclerView.Adapter antes = b.rvBitacoras.getAdapter();
        pulsarEnBitacora(b, 0, R.id.btnGuardarBitacora);
        esperar(() -> b.rvBitacoras.getAdapter() != antes);
        // The saved log B-0001 leaves the pending list and only B-0002 remains.
        assertEquals(Arrays.asList("B-0002"), correlativos(b));
        assertTrue(textos(b.findViewById(android.R.id.content)).contains("Bines almacenados satisfactoriamente!"));
        ResultSet rs = servidor.getBaseDatos().createStatement().executeQuery(
                "SELECT IdBitacora, NumeroBin, EsOrigen, IdSede FROM BitacoraBines ORDER BY NumeroBin");
        List<String> filas = new ArrayList<>();
        while (rs.next()) filas.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBoolean(3) + " " + rs.getInt(4));
        // Each bin becomes its own row with log 1, EsOrigen true and site 1, e.g. "1 1001 true 1".
        assertEquals(Arrays.asList("1 1001 true 1", "1 1002 true 1"), filas);
    }

    @Test
    public void guardarSinServidorMuestraElErrorYConservaLaBitacora() {
        BitacoraBin b = abrir();
        // Puts a bin straight into the model, skipping the dialog, so the save gets past the
        // empty-bins check.
        b.listado.get(0).getBines().add("1001");
        servidor.detener();
        RecyclerView.Adapter antes = b.rvBitacoras.getAdapter();
        Dialog previo = ShadowDialog.getLatestDialog();
        pulsarEnBitacora(b, 0, R.id.btnGuardarBitacora);
        // Waits for either outcome, a new dialog or a new adapter, so a wrong outcome fails on the
        // assertions below instead of waiting forever.
        esperar(() -> ShadowDialog.getLatestDialog() != previo || b.rvBitacoras.getAdapter() != antes);
        // Both logs are still listed after the failed save.
        assertEquals(Arrays.asList("B-0001", "B-0002"), correlativos(b));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && textos(d.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Error al guardar los datos: ")));
    }
}
