/*
 * Lists ModeloBitacoraBin records between two dates and attaches BIN numbers to them, using JDBC
 * calls through the jTDS driver on the connection string chosen in onCreate. MyTaskListado runs
 * obtenerListadoBitacoras on a worker thread, replaces listado and shows it in rvBitacoras, and
 * each date change reruns it. AgregarBines opens a dialog over the record's own BIN list, rejects
 * blanks, duplicates and numbers verificarBin reports as unknown, and redraws through construir.
 * GuardarBines then has MyTaskGuardar insert each BIN with guardarDetalle and removes the saved
 * row. The fields bines, rvBines and indice_eliminar carry state between these steps, so their
 * order matters.
 */
package com.dev.marciomartinez.bt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoFecha;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.tapadoo.alerter.Alerter;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BitacoraBin extends AppCompatActivity {

    @BindView(R.id.txtFechaDesde)
    ElementoTextoFecha txtFechaDesde;
    @BindView(R.id.txtFechaHasta)
    ElementoTextoFecha txtFechaHasta;
    @BindView(R.id.rvBitacoras)
    RecyclerView rvBitacoras;

    /**
     * Set by AgregarBines from the dialog's layout; construir uses it, so construir can only run
     * once a dialog has been opened.
     */
    RecyclerView rvBines;
    AdaptadorBines adaptadorBines;
    AdaptadorBitacorasDisp adaptadorBitacorasDisp;

    /**
     * JDBC connection string used by every query method; it is chosen once in onCreate.
     */
    String cn = "";
    Context ctx = this;
    /**
     * Position in listado of the record being saved; GuardarBines sets it and
     * MyTaskGuardar.onPostExecute removes that row on success.
     */
    int indice_eliminar = 0;

    /**
     * Replaced as a whole on the UI thread by obtenerListadoBitacoras, and shrunk by one row after
     * each successful save.
     */
    List<ModeloBitacoraBin> listado = new ArrayList<>();
    /**
     * Points at objeto.getBines() of the record being edited or saved, so entries added through it
     * land in that record's own list.
     */
    List<String> bines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitacora_bin);
        ButterKnife.bind(this);
        MODULO.ocultarTecladoForzado(this);

        // DISPONIBLE1 is checked first, so when both flags are set conPrincipalNube is used.
        if (DETECTOR.DISPONIBLE1) {
            cn = ActividadPrincipal.conPrincipalNube;
        } else if (DETECTOR.DISPONIBLE2) {
            cn = ActividadPrincipal.conPrincipalLocal;
        }

        // The first load uses whatever the two date fields hold at start; each later change to
        // either field starts a fresh task with both current dates.
        MyTaskListado task = new MyTaskListado();
        task.execute(txtFechaDesde.getTexto(), txtFechaHasta.getTexto());


        txtFechaDesde.setOnValorCambio(o -> {
            MyTaskListado task1 = new MyTaskListado();
            task1.execute(txtFechaDesde.getTexto(), txtFechaHasta.getTexto());
        });

        txtFechaHasta.setOnValorCambio(o -> {
            MyTaskListado task2 = new MyTaskListado();
            task2.execute(txtFechaDesde.getTexto(), txtFechaHasta.getTexto());
        });

    }

    /**
     * Modal error dialog whose single OK button only closes it.
     */
    private void showAlertError(String mensaje) {
        new MaterialStyledDialog.Builder(this)
                .setTitle("Error!")
                .setDescription(mensaje)
                .setIcon(R.drawable.ic_error_outline_red_600_36dp)
                .setHeaderColor(R.color.colorPrimary)
                .withDialogAnimation(true)
                .withIconAnimation(true)
                .setPositiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).show();
    }

    /**
     * Loads listado for the dates in params[0] and params[1]; the outcome travels in the field
     * resultado, and the returned string is always empty and not used.
     */
    class MyTaskListado extends AsyncTask<String, String, String> {
        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showAlertWithProgressListado("Por favor espere", "Obteniendo el listado de bit\u00e1coras disponibles...");
        }

        @Override
        protected String doInBackground(String... params) {
            // With MODULO.SINCONEXION set no query runs and success is reported, so the current
            // listado is shown again unchanged.
            if (MODULO.SINCONEXION) {
                resultado = "exito";
            } else {
                resultado = obtenerListadoBitacoras(params);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hides the progress banner opened in onPreExecute.
            if (Alerter.isShowing()) {
                Alerter.hide();
            }
            // The background step already queued the swap of listado before this runs, so the new
            // adapter is built over the fresh rows.
            if (resultado.contains("exito")) {
                rvBitacoras.setLayoutManager(new LinearLayoutManager(ctx));
                adaptadorBitacorasDisp = new AdaptadorBitacorasDisp(listado);
                rvBitacoras.setAdapter(adaptadorBitacorasDisp);
                runLayoutAnimation(rvBitacoras);

            } else {
                // On failure the dialog cannot be cancelled, and its only button closes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Error!");
                builder.setIcon(R.drawable.close);
                builder.setMessage("Error al obtener los datos: " + resultado);
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Runs on the task's worker thread and returns "exito" on success or the exception's message
     * on any failure. Date.valueOf needs year-month-day with dashes; any other form throws
     * IllegalArgumentException, which the last catch turns into the message.
     */
    public String obtenerListadoBitacoras(String... parametros) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);
        String resultado = "";

        try {
            // Loading the jTDS class registers its driver so DriverManager can open the connection
            // string in cn.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            PreparedStatement pstmt = con.prepareStatement("{ call T_BitacoraBin_Visor ?,?,?,?,? }");
            // Parameters 1 and 2 are the trimmed from and to dates, and parameter 5 is
            // MODULO._ID_USUARIO.
            pstmt.setDate(1, Date.valueOf(parametros[0].trim()));
            pstmt.setDate(2, Date.valueOf(parametros[1].trim()));
            pstmt.setString(3, "");
            pstmt.setInt(4, 2);
            pstmt.setInt(5, MODULO._ID_USUARIO);
            ResultSet rs = pstmt.executeQuery();
            // The rows go into a new list that is handed over on the UI thread once the query
            // succeeds, so a failed query leaves the previous rows in place and the list the shown
            // adapter holds is never changed from this thread.
            List<ModeloBitacoraBin> nuevo = new ArrayList<>();

            // Each row becomes one ModeloBitacoraBin; a column name the procedure does not return
            // makes the getter throw, and the whole load reports that message.
            while (rs.next()) {

                ModeloBitacoraBin objeto = new ModeloBitacoraBin();
                objeto.setIdBitacora(rs.getInt("IdBitacora"));
                objeto.setCorrelativo(rs.getString("Correlativo"));
                objeto.setCodVeh(rs.getString("CodVeh"));
                objeto.setOrigen(rs.getString("Origen"));
                objeto.setDestino(rs.getString("Destino"));
                objeto.setBoleta(rs.getString("Boleta"));
                objeto.setClaTra(rs.getString("ClaTra"));
                objeto.setFechaSalida(rs.getString("FechaSalida"));
                objeto.setHoraSalida(rs.getString("HoraSalida"));
                objeto.setConductor(rs.getString("Conductor"));
                objeto.setCliente(rs.getString("Cliente"));
                objeto.setEsOrigen(rs.getBoolean("EsOrigen"));
                objeto.setIdSede(rs.getInt("IdSede"));
                nuevo.add(objeto);
            }
            // Posted before the task posts its result, so onPostExecute already sees the new list.
            runOnUiThread(() -> listado = nuevo);

            resultado = "exito";
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            resultado = ex.getMessage();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            resultado = ex.getMessage();
        } catch (Exception exc) {
            exc.printStackTrace();
            resultado = exc.getMessage();
        }
        return resultado;
    }

    /**
     * Sets the entry animation, then notifyDataSetChanged and scheduleLayoutAnimation make the
     * rows replay it on the next layout.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.ly_animacion);

        recyclerView.setLayoutAnimation(controller);
        // Needs an adapter already attached; both callers set one just before calling this.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Progress banner with no time limit that blocks outside touches; it stays until an
     * onPostExecute hides it.
     */
    private void showAlertWithProgressListado(String titulo, String mensaje) {
        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(mensaje)
                .enableProgress(true)
                .setIcon(R.drawable.listado)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .enableInfiniteDuration(true)
                .disableOutsideTouch()
                .show();
    }

    /**
     * Success banner that hides itself after 3500 ms or on a swipe.
     */
    private void showAlertExito(String titulo, String mensaje) {
        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(mensaje)
                .setDuration(3500)
                .enableSwipeToDismiss()
                .setBackgroundColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_save)
                .show();
    }

    /**
     * Opens a non-cancelable dialog over the record's BIN list; OK closes it only after every BIN
     * passes the checks, and the edited entries stay in the record for GuardarBines.
     */
    public void AgregarBines(ModeloBitacoraBin objeto) {
        bines = new ArrayList<>();
        AlertDialog.Builder alertDialogBuilder;
        LayoutInflater inflater;
        AlertDialog dialog;
        Button btnAgregarBin, btnAceptar;

        alertDialogBuilder = new AlertDialog.Builder(this);
        inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.ly_bines, null);
        // Kept in a field so construir can rebuild this list's adapter after each change.
        rvBines = dialogView.findViewById(R.id.rvBines);
        btnAgregarBin = dialogView.findViewById(R.id.btnAgregarBin);
        btnAceptar = dialogView.findViewById(R.id.btnAceptar);
        bines = objeto.getBines();
        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alert_redondo);
        dialog.show();
        // Allow the soft keyboard for the text fields inside the dialog
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // First build: no empty-field markers and no rejected BINs.
        construir(false, false, new ArrayList<>());

        // Appends an empty entry and rebuilds; with the reversed layout in construir the newest
        // entry is placed at the top.
        btnAgregarBin.setOnClickListener(v -> {
            bines.add("");
            construir(false, false, new ArrayList<>());
        });

        // Checks run in order: blank entries after trimming, then duplicates compared as stored
        // without trimming, then each BIN against the server on a worker thread.
        btnAceptar.setOnClickListener(v -> {
            boolean hayCamposVacios = false;
            for (String dato : bines) {
                if (dato.trim().equals("")) {
                    hayCamposVacios = true;
                }
            }

            if (!hayCamposVacios) {
                if (hasDuplicate(bines)) {
                    showAlertError("Algunos n\u00fameros de bines estan duplicados!");
                } else {
                    List<String> bines_incorrectos = new ArrayList<>();
                    // The thread checks a copy, so adding or removing entries meanwhile is safe.
                    List<String> bines_verificar = new ArrayList<>(bines);
                    Thread hilo = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (String iterator_bin : bines_verificar) {
                                int BIN = verificarBin(iterator_bin);
                                Log.e("BIN", String.valueOf(BIN));
                                // verificarBin returns -1 when the check itself failed, so only a
                                // result of exactly 0 marks a BIN as unknown; results 1, 0 and -1
                                // for three BINs flag only the second.
                                if (BIN >= 0) {
                                    if (BIN == 0) {
                                        bines_incorrectos.add(iterator_bin);
                                    }
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rejected BINs go to construir so the adapter can mark them
                                    // and the dialog stays open; with none rejected the dialog
                                    // closes.
                                    if (bines_incorrectos.size() > 0) {
                                        showAlertError("Algunos n\u00famero de bines no existen!");
                                        construir(false, true, bines_incorrectos);
                                    } else {
                                        dialog.cancel();
                                    }
                                }
                            });
                        }
                    });
                    hilo.start();
                }
            } else {
                // validarError set to true lets the adapter mark the rows that are empty.
                construir(true, false, new ArrayList<>());
                showAlertError("Algunos registros no contienen el n\u00famero de bin");
            }
        });
    }

    /**
     * Rebuilds rvBines with a new adapter over the shared bines list; the two flags and the
     * rejected list decide what the adapter marks.
     */
    public void construir(boolean validarError, boolean mostrarErrores, List<String> bines_erroneos) {
        rvBines.requestFocus();
        LinearLayoutManager llm = new LinearLayoutManager(ctx);
        // Reverse layout with stack-from-end lists the last entry first and anchors the list to
        // the bottom of the view.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        rvBines.setLayoutManager(llm);
        AdaptadorBines adapterBines = new AdaptadorBines(bines, validarError, mostrarErrores, bines_erroneos);
        rvBines.setAdapter(adapterBines);
    }

    /**
     * Stops at the first element already seen, so ["1","2","1"] returns true at the third element;
     * an empty input returns false. Equality follows equals and hashCode of T.
     */
    public static <T> boolean hasDuplicate(Iterable<T> all) {
        Set<T> set = new HashSet<>();
        // Set#add returns false if the set does not change, which
        // indicates that a duplicate element has been added.
        for (T each : all) if (!set.add(each)) return true;
        return false;
    }

    /**
     * Saves the record's BINs; with an empty list it shows an error and starts no task. indice is
     * kept so the row at that position can be removed after a successful save.
     */
    public void GuardarBines(ModeloBitacoraBin objeto, int indice) {
        bines = new ArrayList<>();
        bines = objeto.getBines();
        if (bines.size() > 0) {
            indice_eliminar = indice;
            MyTaskGuardar task = new MyTaskGuardar();
            // The record id, the origin flag as "SI" or "NO" and the site id travel as strings and
            // are parsed back in doInBackground.
            task.execute(String.valueOf(objeto.getIdBitacora()), (objeto.isEsOrigen() ? "SI" : "NO"), String.valueOf(objeto.getIdSede()));
        } else {
            showAlertError("Debe registrar n\u00famero de bines a la bit\u00e1cora!");
        }
    }

    /**
     * Inserts every entry of the shared bines list for one record; like MyTaskListado it reports
     * through resultado and returns an empty string.
     */
    class MyTaskGuardar extends AsyncTask<String, String, String> {
        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showAlertWithProgressSave("Por favor espere", "Guardando los datos");
        }

        @Override
        protected String doInBackground(String... params) {
            // Offline mode reports success without inserting anything, so the record is still
            // removed from the list.
            if (MODULO.SINCONEXION) {
                resultado = "exito";
            } else {
                int idbitacora = Integer.parseInt(params[0].trim());
                for (String iterator : bines) {
                    // Only "SI" maps to true; any other value counts as false.
                    boolean esOrigen = (params[1].trim().equals("SI") ? true : false);
                    // A site id that is not a whole number makes parseInt throw on this worker
                    // thread.
                    int sede = Integer.parseInt(params[2]);
                    // Each BIN is inserted by its own call, and each call opens its own
                    // connection. The first failure stops the loop and its message is shown.
                    resultado = guardarDetalle(idbitacora, iterator, esOrigen, sede);
                    if (!resultado.contains("exito")) {
                        return "";
                    }
                }
                // Reached only when every insert returned "exito".
                resultado = "exito";
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (Alerter.isShowing()) {
                Alerter.hide();
            }
            if (resultado.contains("exito")) {
                showAlertExito("Exito!", "Bines almacenados satisfactoriamente!");
                // Removes the saved record at the position stored by GuardarBines, then shows the
                // shortened list with a fresh adapter.
                listado.remove(indice_eliminar);
                rvBitacoras.setLayoutManager(new LinearLayoutManager(ctx));
                adaptadorBitacorasDisp = new AdaptadorBitacorasDisp(listado);
                rvBitacoras.setAdapter(adaptadorBitacorasDisp);
                runLayoutAnimation(rvBitacoras);
            } else {
                // Unlike a failed load, OK here only closes the dialog, so the record stays listed
                // and can be saved again.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Error!");
                builder.setIcon(R.drawable.close);
                builder.setMessage("Error al guardar los datos: " + resultado);
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Same blocking progress banner as the list load, with the upload icon.
     */
    private void showAlertWithProgressSave(String titulo, String mensaje) {
        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(mensaje)
                .enableProgress(true)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .setIcon(R.drawable.ic_subiendo)
                .enableInfiniteDuration(true)
                .disableOutsideTouch()
                .show();
    }

    /**
     * Inserts one BIN through T_BitacoraBin_Insert, binding by position: 1 record id, 2 BIN, 3
     * trimmed user name, 4 origin flag, 5 user id, 6 site id. Returns "exito" or the exception's
     * message.
     */
    public String guardarDetalle(int idBitacora, String numeroBin, boolean esOrigen, int sede) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);
        String resultado = "";

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            PreparedStatement pstmt = con.prepareStatement("{ call T_BitacoraBin_Insert(?,?,?,?,?,?) }");
            pstmt.setInt(1, idBitacora);
            pstmt.setString(2, numeroBin);
            pstmt.setString(3, MODULO.USUARIO.trim());
            pstmt.setInt(5, MODULO._ID_USUARIO);
            pstmt.setBoolean(4, esOrigen);
            pstmt.setInt(6, sede);
            // execute is used because no result set is read from this call.
            pstmt.execute();
            resultado = "exito";
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            resultado = ex.getMessage();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            resultado = ex.getMessage();
        } catch (Exception exc) {
            exc.printStackTrace();
            resultado = exc.getMessage();
        }
        return resultado;
    }

    /**
     * Returns the first column of the first row from T_Bin_Existe_Movil, or 0 when no row comes
     * back. Any exception leaves the result at -1, which AgregarBines does not count as an unknown
     * BIN.
     */
    public int verificarBin(String numero_bin) {
        int existe_bin = -1;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            PreparedStatement pstmt = con.prepareStatement("{ call T_Bin_Existe_Movil(?) }");
            pstmt.setString(1, numero_bin.trim());
            ResultSet rs = pstmt.executeQuery();

            int existe;
            if (rs.next()) {
                existe = rs.getInt(1);
            } else {
                existe = 0;
            }
            con.close();
            // Assigned only after close succeeds, so an exception at any earlier step keeps -1.
            existe_bin = existe;
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return existe_bin;
    }
}
