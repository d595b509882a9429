/*
 * Shows a list of counts in a RecyclerView, loaded either from a stored procedure through the jTDS
 * JDBC driver, filtered by a date range and the user id, or from a JSON list kept in
 * SharedPreferences when MODULO.SINCONEXION is set. onCreate picks the connection string, fills
 * both date fields with today and starts MyTaskListadoRegistros, and every date picked afterwards
 * starts the task again. The task shows a progress banner and fills the listado field off the UI
 * thread. Back on the UI thread it either binds a new AdaptadorConteos to that list or shows an
 * error dialog that closes the screen. FechaDesde, FechaHasta and cn are the shared state the
 * query reads.
 */
package com.dev.marciomartinez.bt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapadoo.alerter.Alerter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class ListadoConteos extends AppCompatActivity {

    /**
     * The activity itself, kept as the Context for the pickers, dialogs and layout manager, and
     * cast to Activity for the Alerter banner.
     */
    Context ctx = this;

    @BindView(R.id.tfbFechaDesde)
    TextFieldBoxes tfbDesde;

    @BindView(R.id.tfbFechaHasta)
    TextFieldBoxes tfbHasta;

    @BindView(R.id.txtFechaDesde)
    ExtendedEditText txtDesde;

    @BindView(R.id.txtFechaHasta)
    ExtendedEditText txtHasta;

    @BindView(R.id.rvListado)
    RecyclerView rvListado;

    @BindView(R.id.lyFechas)
    LinearLayout lyFechas;

    /**
     * Starts empty so an adapter can be built even when the offline JSON is blank; the loaders
     * replace this reference rather than filling it, so an adapter built earlier keeps the old
     * list.
     */
    List<ModeloConteos> listado = new ArrayList<>();

    AdaptadorConteos adaptadorConteos;

    /**
     * cn is the JDBC connection string; FechaDesde and FechaHasta hold the range as year-month-day
     * text without zero padding and are read by obtenerListado.
     */
    String cn, FechaDesde, FechaHasta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_conteos);
        ButterKnife.bind(this);

        // If neither flag is set, cn stays null.
        if (DETECTOR.DISPONIBLE1) {
            cn = ActividadPrincipal.conPrincipalNube;
        } else if (DETECTOR.DISPONIBLE2) {
            cn = ActividadPrincipal.conPrincipalLocal;
        }

        // Controls are set up before the first load so FechaDesde and FechaHasta already hold
        // today's date when the query runs.
        configuracionControles();

        // Offline mode hides the date filter because recuperarDatosLocales does not use the range.
        if (MODULO.SINCONEXION) {
            lyFechas.setVisibility(View.GONE);
        }

        new MyTaskListadoRegistros().execute();
    }

    void configuracionControles() {
        final Calendar calendario = Calendar.getInstance();
        final int year = calendario.get(Calendar.YEAR);
        final int month = calendario.get(Calendar.MONTH);
        final int day = calendario.get(Calendar.DAY_OF_MONTH);

        // A null KeyListener stops typing in the fields, so dates change only through the pickers.
        txtHasta.setKeyListener(null);
        txtDesde.setKeyListener(null);

        // Calendar.MONTH counts from zero, hence the +1; a month value of 2 with day 5 gives text
        // ending in -3-5, with no leading zeros.
        txtDesde.setText(year + "-" + (month + 1) + "-" + day);
        txtHasta.setText(year + "-" + (month + 1) + "-" + day);

        FechaDesde = year + "-" + (month + 1) + "-" + day;
        FechaHasta = year + "-" + (month + 1) + "-" + day;

        // The picker always opens on today's date, not on the date already shown; choosing a date
        // updates the field and the query range and reloads the list at once.
        tfbDesde.getEndIconImageButton().setOnClickListener(v -> {
            final Calendar calendario1 = Calendar.getInstance();
            final int year1 = calendario1.get(Calendar.YEAR);
            final int month1 = calendario1.get(Calendar.MONTH);
            final int day1 = calendario1.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    txtDesde.setText(year + "-" + (month + 1) + "-" + day);
                    FechaDesde = year + "-" + (month + 1) + "-" + day;
                    new MyTaskListadoRegistros().execute();
                }
            }, year1, month1, day1).show();
        });

        // Works like the start-date picker, but for the end of the range.
        tfbHasta.getEndIconImageButton().setOnClickListener(v -> {
            final Calendar calendario1 = Calendar.getInstance();
            final int year1 = calendario1.get(Calendar.YEAR);
            final int month1 = calendario1.get(Calendar.MONTH);
            final int day1 = calendario1.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    txtHasta.setText(year + "-" + (month + 1) + "-" + day);
                    FechaHasta = year + "-" + (month + 1) + "-" + day;
                    new MyTaskListadoRegistros().execute();
                }
            }, year1, month1, day1).show();
        });
    }

    /**
     * Carries its outcome in resultado rather than in the value doInBackground returns, which is
     * always the empty string.
     */
    class MyTaskListadoRegistros extends AsyncTask<String, String, String> {

        /**
         * Holds "exito" on success, otherwise the message from obtenerListado; onPostExecute reads
         * it on the UI thread.
         */
        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The banner has infinite duration, so it stays until onPostExecute hides it.
            showAlertWithProgressListado("Por favor espere", "Obteniendo el listado de conteos");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Offline loading has no failure path, so it is marked a success even when nothing was
            // stored and listado is unchanged.
            if (MODULO.SINCONEXION) {
                recuperarDatosLocales();
                resultado = "exito";
            } else {
                resultado = obtenerListado();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (Alerter.isShowing()) Alerter.hide();
            // A new adapter is built on every run because obtenerListado replaces the listado
            // reference, and recuperarDatosLocales may.
            if (resultado.contains("exito")) {
                // runLayoutAnimation must follow setAdapter because it calls getAdapter on the
                // view.
                rvListado.setLayoutManager(new LinearLayoutManager(ctx));
                adaptadorConteos = new AdaptadorConteos(listado);
                rvListado.setAdapter(adaptadorConteos);
                runLayoutAnimation(rvListado);
            } else {
                // The dialog cannot be cancelled and its only button finishes the activity, so a
                // failed load always leaves this screen.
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
     * Runs on the task's background thread; returns "exito" after replacing listado, or the
     * exception message with listado left as it was.
     */
    public String obtenerListado() {

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
        String resultado;
        try {
            // Loading the driver class by name registers it with DriverManager so the URL in cn
            // can be resolved.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);
            // The parameters are the range start, the range end and the current user id, in that
            // order.
            PreparedStatement pst = con.prepareStatement("{ call T_MostrarConteosMovil(?,?,?) }");
            // Date.valueOf throws IllegalArgumentException on text it cannot parse, which falls to
            // the last catch.
            pst.setDate(1, java.sql.Date.valueOf(FechaDesde));
            pst.setDate(2, java.sql.Date.valueOf(FechaHasta));
            pst.setInt(3, MODULO._ID_USUARIO);
            ResultSet rs;
            rs = pst.executeQuery();

            // The rows fill a new list that replaces listado only after all were read, so a failure
            // keeps the previous rows and the adapter on screen keeps its list until onPostExecute.
            List<ModeloConteos> nuevo = new ArrayList<>();
            while (rs.next()) {
                ModeloConteos conteo = new ModeloConteos();
                // Each row's columns are read by name into one ModeloConteos, all as strings,
                // including the physical count and sample values.
                conteo.setResponsable(rs.getString("ResponsableConteo"));
                conteo.setFechaHora(rs.getString("FechaHoraConteo"));
                conteo.setLaboratorio(rs.getString("GranCategoria"));
                conteo.setSala(rs.getString("Categoria"));
                conteo.setTipoEstanque(rs.getString("TipoEstanque"));
                conteo.setEstanqueCiclo(rs.getString("Ciclo"));
                conteo.setConteoFisico(rs.getString("NumLarvasFisico"));
                conteo.setNumeroMuestras(rs.getString("Muestra"));
                conteo.setImagen(rs.getString("Imagen"));
                nuevo.add(conteo);
            }
            listado = nuevo;
            resultado = "exito";
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }
        return resultado;
    }

    /**
     * Sets the layout animation, refreshes the adapter, then schedules the animation so the
     * visible rows animate in on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.ly_animacion3);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    /**
     * Reads the JSON array stored under ListaConteos; a missing or blank value keeps the current
     * listado, which on the first load is the empty list.
     */
    private void recuperarDatosLocales() {
        SharedPreferences sharedPreferences = getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String conteos = sharedPreferences.getString("ListaConteos", "");
        if (!conteos.trim().equals("")) {
            // The TypeToken keeps the element type so Gson builds ModeloConteos objects rather
            // than generic maps.
            listado = gson.fromJson(conteos, new TypeToken<ArrayList<ModeloConteos>>() {
            }.getType());
        }
    }

    /**
     * Loading banner with outside touches blocked and no click action, so it is removed only by
     * the Alerter.hide call in onPostExecute.
     */
    private void showAlertWithProgressListado(String titulo, String contenido) {
        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(contenido)
                .enableProgress(true)
                .disableOutsideTouch()
                .enableInfiniteDuration(true)
                .setIcon(R.drawable.listado)
                .setOnClickListener(null)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .show();
    }
}
