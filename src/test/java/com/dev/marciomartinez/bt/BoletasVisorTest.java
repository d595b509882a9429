/*
 * Exercises the BoletasVisor screen under Robolectric against the test database server: lookups by
 * unit code and by plate, both online and offline from downloaded lists, clearing of results, and
 * error handling. Helpers add pending correction rows with direct SQL, open ActividadPrincipal,
 * and build the visor from the intent that the main screen starts. They pick suggestions the way a
 * user would and read back the header fields and correction texts for comparison. Boleta 1 (U-001)
 * and its tire correction must already be in the server data, because every test without
 * masCorrecciones still finds U-001.
 */
package com.dev.marciomartinez.bt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoAutoCompletable;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoNormal;
import com.tapadoo.alerter.Alerter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoletasVisorTest extends PruebaBase {

    /** Fechas como las muestra la app: el servidor manda las columnas date como texto yyyy-MM-dd. */
    private static String dia(int dias) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so dia(-1) is yesterday and dia(7) is
        // a week ahead, written exactly as the visor shows it, whatever day the tests run.
        return LocalDate.now().plusDays(dias).toString();
    }

    /** Más correcciones pendientes: dos en LUCES para la boleta 1 y una boleta de U-002 / P456DEF. */
    private void masCorrecciones() throws Exception {
        // Both rows use state 2, the pending state the visor lists; the last test sets every row
        // to 1 and the search then finds nothing. The NULL correction date is why "Limpiar faros"
        // has no date text between its two labels in CORRECCIONES_U001.
        sql("INSERT INTO BoletaDetalles(IdSubCategoria, IdEstado, AccionCorrectiva, FechaCorrecion, IdBoleta) VALUES"
                + " (1, 2, 'Limpiar faros', NULL, 1), (2, 2, 'Cambiar foco', CURRENT_DATE, 1)");
        // The detail inserted next points at IdBoleta 2, so this insert relies on receiving the
        // next generated id after boleta 1.
        sql("INSERT INTO Boletas(Fecha, CodigoUnidad, Sticker, NumeroPlaca, IdTipoVehiculo, Observaciones, Actividad,"
                + " Sincronizada, Contratista) VALUES (CURRENT_DATE, 'U-002', FALSE, 'P456DEF', 2, 'Sin repuesto', 'Reparto',"
                + " FALSE, 'Fletes del Sur')");
        // Subcategory 6 is shown under LLANTAS / LLANTA DE REPUESTO when P456DEF is looked up by
        // plate.
        sql("INSERT INTO BoletaDetalles(IdSubCategoria, IdEstado, AccionCorrectiva, FechaCorrecion, IdBoleta) VALUES"
                + " (6, 2, 'Comprar llanta', NULL, 2)");
    }

    private void sql(String sentencia) throws Exception {
        // Runs the statement straight on the server's database, outside the app, so a test can
        // change data between screen actions.
        try (Statement st = servidor.getBaseDatos().createStatement()) { st.execute(sentencia); }
    }

    private ActividadPrincipal enLinea() {
        ActividadPrincipal principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        // The tests treat DETECTOR.DISPONIBLE1 turning true as the main screen being online.
        esperar(() -> DETECTOR.DISPONIBLE1);
        return principal;
    }

    /** Visor (en línea oculto: sin wlan0 no hay dispositivo autorizado) abre BoletasVisor, que carga sus listas. */
    private BoletasVisor abrirVisor(ActividadPrincipal principal) {
        // Robolectric does not launch the started activity itself, so the visor is built from the
        // intent that the button click recorded.
        principal.findViewById(R.id.btnVisorBoleta).performClick();
        BoletasVisor visor = Robolectric.buildActivity(BoletasVisor.class, shadowOf(principal).getNextStartedActivity()).setup().get();
        // The tests take the Alerter going away as the sign that loading has finished.
        esperar(() -> !Alerter.isShowing());
        return visor;
    }

    private static void porPlaca(BoletasVisor v) {
        ((RadioGroup) v.rdbBuscarPor.getChildAt(1)).getChildAt(1).performClick();
    }

    /** Diálogo de error de la app; su OK cierra el visor. */
    private void assertError(BoletasVisor v) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String mensaje = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // The message must name BoletaDetalles because the last test renames that table to make
        // the query fail.
        assertTrue(mensaje, mensaje.startsWith("Error al obtener los datos: ") && mensaje.contains("BoletaDetalles"));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the button's handler finish the activity before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isFinishing());
    }

    private static List<String> opciones(ElementoTextoAutoCompletable e) {
        List<String> lista = new ArrayList<>();
        ListAdapter adaptador = e.getElementoValor().getAdapter();
        // A null adapter yields an empty list instead of throwing, so a field without suggestions
        // compares equal to an empty list.
        for (int i = 0; adaptador != null && i < adaptador.getCount(); i++) lista.add(adaptador.getItem(i).toString());
        return lista;
    }

    /** Elige una sugerencia como el usuario: abre la lista y toca la fila; espera la búsqueda. */
    private void elegir(ElementoTextoAutoCompletable e, String texto) {
        AutoCompleteTextView t = e.getElementoValor();
        // Showing the drop-down and idling fills the popup, so the item index taken from the
        // adapter matches a real row.
        t.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListPopupWindow) ReflectionHelpers.getField(t, "mPopup")).performItemClick(opciones(e).indexOf(texto));
        esperar(() -> !Alerter.isShowing());
    }

    private static String valor(ElementoTextoNormal e) {
        // The value is read from child 1 of the library view, so this depends on that view's child
        // order.
        return ((TextView) e.getChildAt(1)).getText().toString();
    }

    /** Cabecera mostrada: fecha, actividad, código, placa, contratista, observaciones, sticker. */
    private static List<String> cabecera(BoletasVisor v) {
        // The order matches VACIA and the expected lists; the sticker is turned into "true" or
        // "false" so the whole header compares as one list of strings.
        return Arrays.asList(valor(v.txtFecha), valor(v.txtActividad), valor(v.txtCodUnidad), valor(v.txtNumPlaca),
                valor(v.txtContratista), valor(v.txtObservacion), String.valueOf(v.chkAplicaSticker.getElementoValor().isChecked()));
    }

    /**
     * The cleared header: six empty texts and an unchecked sticker.
     */
    private static final List<String> VACIA = Arrays.asList("", "", "", "", "", "", "false");

    private static void assertVacia(BoletasVisor v) {
        // Idling first applies any clearing the app posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VACIA, cabecera(v));
        assertEquals(Arrays.asList(), textos(v.rvCorreciones));
    }

    /**
     * Cards are grouped by category: the category name, then for each subcategory its name, the
     * date label, the date if set, the action label and the action. Calibrar llantas is dated
     * dia(7), which comes from the base data.
     */
    private static final List<String> CORRECCIONES_U001 = Arrays.asList(
            "LUCES", "LUCES DELANTERAS", "Fecha de corrección", "Acción correctiva", "Limpiar faros",
            "LUCES TRASERAS", "Fecha de corrección", dia(0), "Acción correctiva", "Cambiar foco",
            "LLANTAS", "PRESION DE LLANTAS", "Fecha de corrección", dia(7),
            "Acción correctiva", "Calibrar llantas");

    /** Elige U-001 por código: su boleta y sus correcciones agrupadas por categoría. */
    private void verU001(BoletasVisor visor) {
        elegir(visor.txtCodUnidadBuscar, "U-001");
        assertEquals(Arrays.asList(dia(-1), "Transporte de materiales", "U-001", "C123ABC", "Transportes del Norte",
                "Revision de rutina", "true"), cabecera(visor));
        assertEquals(CORRECCIONES_U001, textos(visor.rvCorreciones));
    }

    @Test
    public void buscaPorCodigoEnLineaYLimpiaAlBorrar() throws Exception {
        masCorrecciones();
        BoletasVisor visor = abrirVisor(enLinea());
        // Each unit and plate from the two pending boletas is offered once, in this order.
        assertEquals(Arrays.asList("U-001", "U-002"), opciones(visor.txtCodUnidadBuscar));
        assertEquals(Arrays.asList("C123ABC", "P456DEF"), opciones(visor.txtNumPlacaBuscar));

        verU001(visor);
        // Una pulsación larga en una subcategoría llega solo a su escuchador, no también al del toque.
        RecyclerView sub = visor.rvCorreciones.getChildAt(0).findViewById(R.id.rvCorrecionesCategoria);
        List<String> eventos = new ArrayList<>();
        ((AdaptadorSubCategoria) sub.getAdapter()).setOnClickListenerCreado(v -> eventos.add("toque"));
        ((AdaptadorSubCategoria) sub.getAdapter()).setOnLongClickListenerCreado(v -> eventos.add("larga"));
        BoletaTest.pulsarLargo(sub.getChildAt(0));
        // Only "larga" is recorded, so the long press was consumed and no tap followed it.
        assertEquals(Arrays.asList("larga"), eventos);

        // Emptying the search text alone is enough to clear the header and the list.
        visor.txtCodUnidadBuscar.getElementoValor().setText("");
        assertVacia(visor);
        // La nueva búsqueda llena otra lista: la que muestra el adaptador de limpiar no cambia por debajo.
        RecyclerView.Adapter vacio = visor.rvCorreciones.getAdapter();
        verU001(visor);
        // The old adapter still reports zero items after a new search, so the visor gives each
        // search a new list instead of filling the one held by the empty adapter.
        assertEquals(0, vacio.getItemCount());
    }

    @Test
    public void cambiarElRadioLimpiaYBuscaPorPlaca() throws Exception {
        masCorrecciones();
        BoletasVisor visor = abrirVisor(enLinea());
        elegir(visor.txtCodUnidadBuscar, "U-001");
        porPlaca(visor);
        assertVacia(visor);
        // Switching the radio also empties the code field, hides it and shows the plate field in
        // its place.
        assertEquals("", visor.txtCodUnidadBuscar.getElementoValor().getText().toString());
        assertEquals(View.GONE, visor.txtCodUnidadBuscar.getVisibility());
        assertEquals(View.VISIBLE, visor.txtNumPlacaBuscar.getVisibility());

        elegir(visor.txtNumPlacaBuscar, "P456DEF");
        // The U-002 boleta from masCorrecciones: dated today, with sticker FALSE shown as "false".
        assertEquals(Arrays.asList(dia(0), "Reparto", "U-002", "P456DEF", "Fletes del Sur", "Sin repuesto", "false"), cabecera(visor));
        assertEquals(Arrays.asList("LLANTAS", "LLANTA DE REPUESTO", "Fecha de corrección", "Acción correctiva", "Comprar llanta"),
                textos(visor.rvCorreciones));
    }

    @Test
    public void sinConexionBuscaEnLoDescargado() throws Exception {
        masCorrecciones();
        // Downloading while online stores the lists in the "ListasLocales" preferences;
        // ListaNumPlacas being present is taken as the end of the download.
        enLinea().findViewById(R.id.btnDescargar).performClick();
        esperar(() -> app.getSharedPreferences("ListasLocales", 0).contains("ListaNumPlacas"));
        // Sin servidor, la app arranca sin conexión y muestra Visor.
        servidor.detener();
        // Resetting the detection flags makes the next main screen run its connection check again,
        // which now fails and sets MODULO.SINCONEXION.
        DETECTOR.DISPONIBLE1 = DETECTOR.DETECCIONCON = DETECTOR.IDENTIFICARIMEI = false;
        ActividadPrincipal principal = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        esperar(() -> MODULO.SINCONEXION);
        assertEquals(View.VISIBLE, principal.findViewById(R.id.btnVisorBoleta).getVisibility());
        BoletasVisor visor = abrirVisor(principal);
        // Offline, the suggestions come from the downloaded lists and match the online ones.
        assertEquals(Arrays.asList("U-001", "U-002"), opciones(visor.txtCodUnidadBuscar));
        assertEquals(Arrays.asList("C123ABC", "P456DEF"), opciones(visor.txtNumPlacaBuscar));

        verU001(visor);

        porPlaca(visor);
        elegir(visor.txtNumPlacaBuscar, "P456DEF");
        assertEquals(Arrays.asList(dia(0), "Reparto", "U-002", "P456DEF", "Fletes del Sur", "Sin repuesto", "false"), cabecera(visor));
    }

    @Test
    public void sinResultadoNadaCambiaYElErrorDelServidorCierraElVisor() throws Exception {
        ActividadPrincipal principal = enLinea();
        BoletasVisor visor = abrirVisor(principal);
        // Corregida entre tanto: la búsqueda no halla nada y no muestra nada.
        sql("UPDATE BoletaDetalles SET IdEstado = 1");
        Dialog antes = ShadowDialog.getLatestDialog();
        elegir(visor.txtCodUnidadBuscar, "U-001");
        assertVacia(visor);
        // The same latest dialog proves an empty result shows no message.
        assertSame(antes, ShadowDialog.getLatestDialog());

        // With the table renamed, the query fails and the visor must report the error and close.
        sql("ALTER TABLE BoletaDetalles RENAME TO Detalles");
        elegir(visor.txtCodUnidadBuscar, "U-001");
        assertError(visor);
        // Al abrir, el error de las listas también cierra el visor.
        assertError(abrirVisor(principal));
    }
}
