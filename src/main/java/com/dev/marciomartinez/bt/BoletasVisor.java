/*
 * Shows a record's header fields and its pending corrections, looked up by unit code or by plate
 * number. On create, MyTaskListado fills the two autocomplete search fields with distinct codes
 * and plates. Offline (MODULO.SINCONEXION) they come from JSON in SharedPreferences; otherwise
 * they come from a stored procedure over the jTDS connection string in cn. Picking a value calls
 * OnValorCambio, which runs MyTaskListadoCorreciones to build listadoCorrecciones and camposBoleta
 * on a background thread. Its onPostExecute then copies those into the fields and the
 * RecyclerView, so those two members are the state shared between the background and UI steps.
 */
package com.dev.marciomartinez.bt;

import android.app.Activity;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoRadio;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoSwitch;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoAutoCompletable;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoMultiLinea;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoNormal;
import com.dev.marciomartinez.libdesignmarciomartinez.EscuchadorValorCambio;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapadoo.alerter.Alerter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoletasVisor extends AppCompatActivity implements TextWatcher, EscuchadorValorCambio{

    /**
     * Its value arrives as a Boolean: true shows the unit-code search field, false the plate
     * field, and isChequeadoRadio1 later tells the query which column to match.
     */
    @BindView(R.id.rdbBuscarPor)    ElementoRadio rdbBuscarPor;
    @BindView(R.id.txtCodUnidadBuscar) ElementoTextoAutoCompletable txtCodUnidadBuscar;
    @BindView(R.id.txtNumPlacaBuscar) ElementoTextoAutoCompletable txtNumPlacaBuscar;
    @BindView(R.id.txtCodUnidad)    ElementoTextoNormal txtCodUnidad;
    @BindView(R.id.txtNumPlaca)     ElementoTextoNormal txtNumPlaca;
    @BindView(R.id.txtActividad)    ElementoTextoNormal txtActividad;
    @BindView(R.id.txtContratista)    ElementoTextoNormal txtContratista;
    @BindView(R.id.chkAplicaSticker)  ElementoSwitch chkAplicaSticker;
    @BindView(R.id.txtObservacion)  ElementoTextoMultiLinea txtObservacion;
    @BindView(R.id.rvCorreciones)   RecyclerView rvCorreciones;
    @BindView(R.id.txtFecha)        ElementoTextoNormal txtFecha;

    /**
     * JDBC URL picked in onCreate; DISPONIBLE1 is checked first, so the cloud string wins when
     * both flags are set, and cn stays empty when neither is.
     */
    String cn = "";

    /**
     * Trimmed, uppercased, duplicate-free values that feed the autocomplete fields; they are
     * refilled in place online but replaced by new lists offline.
     */
    List<String> listadoCodUnidad = new ArrayList<>();
    List<String> listadoNumPlacas = new ArrayList<>();

    /**
     * listadoCorrecciones is what the RecyclerView shows; listadoCorreccionesMain is only loaded
     * offline and holds every category, which the correction task filters by code or plate.
     */
    List<ModeloCategoriaBoleta> listadoCorrecciones = new ArrayList<>();
    List<ModeloCategoriaBoleta> listadoCorreccionesMain = new ArrayList<>();
    /**
     * Header values of the shown record; every result row overwrites the same keys, so the last
     * row read wins.
     */
    Map<String,String> camposBoleta = new HashMap<>();

    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boletas_visor);
        ButterKnife.bind(this);
        // Both DETECTOR flags are read once here, so a later change of availability needs the
        // activity to be recreated.
        if(DETECTOR.DISPONIBLE1)
            cn = ActividadPrincipal.conPrincipalNube;
        else if(DETECTOR.DISPONIBLE2)
            cn = ActividadPrincipal.conPrincipalLocal;
        MODULO.ocultarTecladoForzado(this);
        // The switch only displays the Sticker value and is made unclickable so the user cannot
        // change it.
        chkAplicaSticker.getElementoValor().setClickable(false);
        // The autocomplete lists are only attached in this task's onPostExecute, so suggestions
        // are empty until it finishes.
        new MyTaskListado().execute();
        // Switching the search mode swaps which field is visible, blanks both search texts and
        // clears the shown record, so stale results from the other mode never remain.
        rdbBuscarPor.setOnValorCambio(valor -> {
            txtCodUnidadBuscar.setVisible((Boolean) valor);
            txtNumPlacaBuscar.setVisible(!(Boolean) valor);
            txtCodUnidadBuscar.getElementoValor().setText("",false);
            txtNumPlacaBuscar.getElementoValor().setText("",false);
            limpiar();
        });
        // The activity listens twice on each field: a chosen value starts the lookup, and the text
        // watcher clears the screen when the text is emptied.
        txtCodUnidadBuscar.setOnValorCambio(this);
        txtNumPlacaBuscar.setOnValorCambio(this);
        txtCodUnidadBuscar.setOnTextoCambia(this);
        txtNumPlacaBuscar.setOnTextoCambia(this);
    }

    /**
     * Clears every output field and rebinds a fresh adapter to the emptied listadoCorrecciones,
     * which leaves the RecyclerView with no rows.
     */
    private void limpiar(){
        txtFecha.limpiar();
        txtCodUnidad.limpiar();
        txtNumPlaca.limpiar();
        txtActividad.limpiar();
        txtContratista.limpiar();
        chkAplicaSticker.setChequeado(false);
        txtObservacion.limpiar();
        this.listadoCorrecciones.clear();
        rvCorreciones.setLayoutManager(new LinearLayoutManager(ctx));
        AdaptadorCategoria adaptadorCategoria = new AdaptadorCategoria(listadoCorrecciones);
        rvCorreciones.setAdapter(adaptadorCategoria);
    }

    /**
     * Returns "exito" on success or the exception message on any failure, and callers test the
     * result with contains("exito"). On success it rebuilds listadoCodUnidad and listadoNumPlacas
     * from the procedure rows, normalising each value; for example " ab1 " and "AB1" both become
     * the single entry "AB1".
     */
    public String obtenerListadoCodigos(){
        String var="";
        StrictMode.ThreadPolicy politica = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(politica);
        try {
            // Loading the jTDS class by name registers the driver before DriverManager resolves
            // the URL in cn.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);
            PreparedStatement st = con.prepareStatement("{ call BoletaProcedimiento_CodigosVisorApp }");
            ResultSet rs = st.executeQuery();
            this.listadoCodUnidad.clear();
            this.listadoNumPlacas.clear();
            while (rs.next()) {
                if(!this.listadoCodUnidad.contains(rs.getString("CodigoUnidad").trim().toUpperCase()))
                    this.listadoCodUnidad.add(rs.getString("CodigoUnidad").trim().toUpperCase());
                if(!this.listadoNumPlacas.contains(rs.getString("NumeroPlaca").trim().toUpperCase()))
                    this.listadoNumPlacas.add(rs.getString("NumeroPlaca").trim().toUpperCase());
            }
            var = "exito";
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            var = ex.getMessage();
        }  catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            var = ex.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            var = ex.getMessage();
        }
        return var;
    }

    /**
     * Calls the lookup procedure with the code, a flag that is true when matching by unit code,
     * and a third argument that is always false. Rows are grouped by uppercased Categoria in
     * first-seen order; for example, rows (FRENOS,A), (LUCES,B), (FRENOS,C) give FRENOS holding A
     * and C, then LUCES holding B. Returns "exito" or the exception message.
     */
    public String obtenerListadoCorrecciones(String codigo, boolean codigoUnidad){
        String var="";
        StrictMode.ThreadPolicy politica = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(politica);
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);
            PreparedStatement st = con.prepareStatement("{ call BoletaProcedimiento_VisorApp(?,?,?) }");
            st.setString(1, codigo);
            st.setBoolean(2, codigoUnidad);
            st.setBoolean(3, false);
            ResultSet rs = st.executeQuery();
            // A new list is filled and only then assigned, so the adapter bound by limpiar never
            // sees it change; onPostExecute sets a new adapter over it.
            List<ModeloCategoriaBoleta> listado = new ArrayList<>();
            while (rs.next()) {

                camposBoleta.put("Fecha",rs.getString("Fecha").trim());
                camposBoleta.put("Actividad",rs.getString("Actividad").trim());
                camposBoleta.put("CodigoUnidad",rs.getString("CodigoUnidad").trim());
                camposBoleta.put("NumeroPlaca",rs.getString("NumeroPlaca").trim());
                camposBoleta.put("Observaciones",rs.getString("Observaciones").trim());
                camposBoleta.put("Contratista",rs.getString("Contratista").trim());
                camposBoleta.put("Sticker",(rs.getBoolean("Sticker") ? "SI" : "NO"));
                ModeloCategoriaBoleta x =null;
                // The linear scan finds the category already created for this name; because a
                // category is only added when none matches, at most one can match.
                for(ModeloCategoriaBoleta item: listado){
                    if(item.getCategoria().equals(rs.getString("Categoria").trim().toUpperCase())){
                        x = item;
                    }
                }
                if(x==null){
                    x = new ModeloCategoriaBoleta();
                    x.setCategoria(rs.getString("Categoria").trim().toUpperCase());
                    listado.add(x);
                }
                ModeloSubCategoriaBoleta y = new ModeloSubCategoriaBoleta();
                y.setSubCategoria(rs.getString("SubCategoria").trim().toUpperCase());
                // FechaCorrecion may be null and then becomes an empty string; the other columns
                // are trimmed without a null check.
                y.setFecha((rs.getString("FechaCorrecion") == null) ? "" : rs.getString("FechaCorrecion").trim().toUpperCase());
                y.setAccionCorrectiva(rs.getString("AccionCorrectiva").trim());
                x.getSubCategorias().add(y);
            }
            listadoCorrecciones = listado;
            var = "exito";
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            var = ex.getMessage();
        }  catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            var = ex.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            var = ex.getMessage();
        }
        return var;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only a blank text triggers a reset; a value of spaces counts as blank because of the
        // trim.
        if(charSequence.toString().trim().equals(""))
            limpiar();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Hides the keyboard for both search fields, then passes the chosen value and "SI" or "NO" for
     * the search mode as strings, since the task only takes String arguments.
     */
    @Override
    public void OnValorCambio(Object o) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtCodUnidadBuscar.getElementoValor().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtNumPlacaBuscar.getElementoValor().getWindowToken(), 0);
        new MyTaskListadoCorreciones().execute(o.toString().trim(),(this.rdbBuscarPor.isChequeadoRadio1()) ? "SI" : "NO");
    }

    /**
     * Status is kept in var rather than in the task result; doInBackground always returns "", and
     * onPostExecute decides from var.
     */
    class MyTaskListadoCorreciones extends AsyncTask<String,String,String> {
        String var="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showAlertWithProgressListado("Por favor espere", "Obteniendo el listado de correcciones pendientes...");
        }
        @Override
        protected String doInBackground(String... strings) {
            // Offline, matches compare trimmed, uppercased CodigoUnidad or NumeroPlaca with the
            // search value, and the header fields come from the first matching category's own map.
            if(MODULO.SINCONEXION){
                listadoCorrecciones = new ArrayList<>();
                for (ModeloCategoriaBoleta item : listadoCorreccionesMain) {
                    if(strings[1].trim().equals("SI")){
                        if(item.getCamposBoleta().get("CodigoUnidad").trim().toUpperCase().equals(strings[0].trim().toUpperCase()))
                            listadoCorrecciones.add(item);
                    }else{
                        if(item.getCamposBoleta().get("NumeroPlaca").trim().toUpperCase().equals(strings[0].trim().toUpperCase()))
                            listadoCorrecciones.add(item);
                    }
                }
                // With no match, camposBoleta keeps its previous contents, but onPostExecute fills
                // nothing when the list is empty.
                if (listadoCorrecciones.size() > 0) {
                    camposBoleta = listadoCorrecciones.get(0).getCamposBoleta();
                }
                var="exito";
            }else{
                var=obtenerListadoCorrecciones(strings[0].trim(),(strings[1].trim().equals("SI")));
            }
            return "";
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress alert has infinite duration, so it must be hidden here on both success
            // and error.
            if(Alerter.isShowing())
                Alerter.hide();
            if(var.contains("exito")){
                // A successful lookup with no categories leaves the screen as it was.
                if(listadoCorrecciones.size()>0){
                    txtFecha.setValor(camposBoleta.get("Fecha"));
                    txtActividad.setValor(camposBoleta.get("Actividad"));
                    txtCodUnidad.setValor(camposBoleta.get("CodigoUnidad"));
                    txtNumPlaca.setValor(camposBoleta.get("NumeroPlaca"));
                    txtObservacion.setValor(camposBoleta.get("Observaciones"));
                    txtContratista.setValor(camposBoleta.get("Contratista"));
                    // Sticker is stored as "SI" or "NO" by both the database and offline paths, so
                    // only "SI" checks the switch.
                    chkAplicaSticker.setChequeado(camposBoleta.get("Sticker").trim().equals("SI"));
                    rvCorreciones.setLayoutManager(new LinearLayoutManager(ctx));
                    AdaptadorCategoria adaptadorCategoria = new AdaptadorCategoria(listadoCorrecciones);
                    rvCorreciones.setAdapter(adaptadorCategoria);
                }
            }else{
                // The dialog cannot be dismissed by tapping outside it, and its OK button closes
                // the activity, so any load failure ends this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Error!");
                builder.setIcon(R.drawable.close);
                builder.setMessage("Error al obtener los datos: "+var);
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Loads the search lists once at start; offline it always reports success, even when the
     * stored lists are absent.
     */
    class MyTaskListado extends AsyncTask<String,String,String> {
        String var="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showAlertWithProgressListado("Por favor espere", "Obteniendo el listado de unidades con correcciones pendientes...");
        }
        @Override
        protected String doInBackground(String... strings) {
            if(MODULO.SINCONEXION){
                recuperarDatosLocales();
                var = "exito";
            }else{
                var=obtenerListadoCodigos();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(Alerter.isShowing())
                Alerter.hide();
            if(var.contains("exito")){
                txtCodUnidadBuscar.setListadoConstruir(listadoCodUnidad,1);
                txtNumPlacaBuscar.setListadoConstruir(listadoNumPlacas,1);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Error!");
                builder.setIcon(R.drawable.close);
                builder.setMessage("Error al obtener los datos: "+var);
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Shows a progress alert that stays until hidden and that outside touches cannot dismiss,
     * blocking interaction while a task runs.
     */
    private void showAlertWithProgressListado(String titulo, String texto){
        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(texto)
                .enableProgress(true)
                .setIcon(R.drawable.listado)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .enableInfiniteDuration(true)
                .disableOutsideTouch()
                .show();
    }

    /**
     * Reads three JSON lists saved under the "ListasLocales" preferences; any key that is missing
     * or blank leaves the matching field unchanged, which is an empty list unless set earlier.
     */
    private void recuperarDatosLocales(){
        SharedPreferences prefs = getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("ListaCorrecciones", "");
        if (!json.trim().equals("")) {
            listadoCorreccionesMain = gson.fromJson(json, new TypeToken<ArrayList<ModeloCategoriaBoleta>>(){}.getType());
        }
        json = prefs.getString("ListaCodUnidad", "");
        if (!json.trim().equals("")) {
            listadoCodUnidad = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
        }
        json = prefs.getString("ListaNumPlacas", "");
        if (!json.trim().equals("")) {
            listadoNumPlacas = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
        }
    }

}
