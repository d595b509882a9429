/*
 * Builds, fills and saves a form record for a chosen vehicle type: it loads category, subcategory,
 * state and vehicle-type lists, builds a dynamic form from them, collects four signatures and a
 * set of photos, and stores the result. Loading and saving run in AsyncTasks. Each checks
 * MODULO.SINCONEXION to choose between JSON lists in the "ListasLocales" SharedPreferences and
 * stored procedures called over JDBC with the jTDS driver, using the URL held in cn.
 * construirEncuesta rebuilds the form after every load, and changing the vehicle type starts a new
 * load for that type, so the subcategory sections follow the chosen type. Background work reports
 * through a resultado field, where "exito" marks success and any other text is shown as the error.
 */
package com.dev.marciomartinez.bt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoFoto;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapadoo.alerter.Alerter;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.ixnevia.formmaster.FormBuilder;
import me.ixnevia.formmaster.listener.OnFormElementValueChangedListener;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.model.FormElementPickerDate;
import me.ixnevia.formmaster.model.FormElementPickerSingle;
import me.ixnevia.formmaster.model.FormElementSwitch;
import me.ixnevia.formmaster.model.FormElementTextAutoCompletable;
import me.ixnevia.formmaster.model.FormElementTextMultiLine;
import me.ixnevia.formmaster.model.FormElementTextSingleLine;
import me.ixnevia.formmaster.model.FormHeader;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Registered as the FormBuilder listener in onCreate, so onValueChanged receives every edit made
 * in the form.
 */
public class Boleta extends AppCompatActivity implements OnFormElementValueChangedListener{

    /**
     * Created once in onCreate. getFormElement(tag) is how the save and change handlers find
     * elements by the tags assigned in construirEncuesta.
     */
    FormBuilder mFormBuilder;
    /**
     * Rebuilt from scratch by construirEncuesta. onValueChanged treats an element's index here as
     * its row position in the recycler adapter.
     */
    List<BaseFormElement> formItems  = new ArrayList<>();

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.rvFotos)     RecyclerView rvFotos;
    @BindView(R.id.scroll)      NestedScrollView scroll;

    @BindView(R.id.signature_pad) SignaturePad signaturePad;
    @BindView(R.id.signature_pad2) SignaturePad signaturePad2;
    @BindView(R.id.signature_pad3) SignaturePad signaturePad3;
    @BindView(R.id.signature_pad4) SignaturePad signaturePad4;

    @BindView(R.id.elementoFoto)
    ElementoFoto elementoFoto;

    /**
     * JDBC connection URL, taken in onCreate from one of two ActividadPrincipal values depending
     * on which DETECTOR flag is set. Every database method opens its own connection with it.
     */
    String cn = "";
    Context ctx = this;
    /**
     * Set on the first build that has vehicle types, so the default selection of the first type
     * and the reload it starts happen only once.
     */
    Boolean encontro = false;
    /**
     * Text of the currently chosen vehicle type. It is written back into the type picker after
     * each rebuild, so the selection survives the form being recreated.
     */
    String tpSeleccionado = "";

    AdaptadorFotos adaptadorFotos;
    /**
     * Photos added by the user, in display order. Both save paths encode every entry, and a
     * successful save replaces the list with a new empty one.
     */
    List<Bitmap> listadoImagenes = new ArrayList<Bitmap>();

    List<ModeloComboBox> listadoCategorias = new ArrayList<>();
    /**
     * Subcategories for the selected vehicle type only; construirEncuesta builds one section per
     * entry. Online it comes straight from the query; offline it is filtered out of
     * listadoSubCategorias2, which holds every stored subcategory.
     */
    List<ModeloComboBox> listadoSubCategorias = new ArrayList<>();
    List<ModeloComboBox> listadoSubCategorias2 = new ArrayList<>();

    List<ModeloComboBox> listadoEstados = new ArrayList<>();
    List<ModeloComboBox> listadoTiposVehiculos = new ArrayList<>();

    /**
     * Filled by onViewClicked with one entry per subcategory: idMiembro is the subcategory id,
     * idExtra the chosen state id, textoMiembro the corrective-action text and fecha the date.
     * Offline it is saved under the record's UUID; online each entry becomes one detail insert.
     */
    List<ModeloComboBox> listadoDetalle = new ArrayList<>();
    /**
     * Records saved offline. The offline load reads it from preferences, and each offline save
     * appends to it and writes the whole list back.
     */
    List<ModeloBoleta> listadoBoletas = new ArrayList<>();

    /**
     * Runs when the save button is pressed. If isValidForm passes, it gathers the detail rows,
     * encodes the signatures and resolves the vehicle-type id, then hands twelve strings to
     * MyTaskGuardar; otherwise it shows the required-fields error.
     */
    @OnClick(R.id.btnGuardar)
    public void onViewClicked() {
        // Cleared first so a repeated save does not carry rows from an earlier attempt.
        listadoDetalle.clear();
        if(mFormBuilder.isValidForm()) {
            for (BaseFormElement el : formItems) {
                // Only the state pickers fall in this range. For subcategory id 15 the picker has
                // tag 2015, its corrective-action text 4015 and its date 6015, and 2015 - 2000
                // gives back 15. This pairing holds while subcategory ids stay below 2000; larger
                // ids would reach the comment range.
                if (el.getTag() >= 2000 && el.getTag() < 4000) {
                    BaseFormElement comentario = mFormBuilder.getFormElement(el.getTag() + 2000);
                    BaseFormElement fecha = mFormBuilder.getFormElement(el.getTag() + 4000);
                    ModeloComboBox m = new ModeloComboBox();

                    int idSubCategoria = el.getTag() - 2000;
                    m.setIdMiembro(String.valueOf(idSubCategoria));
                    String idEstado = "0";

                    // Compares the picker's value with each state's trimmed text, and the last
                    // match sets idExtra. When nothing matches, setIdExtra is never called on m.
                    for (ModeloComboBox b : listadoEstados) {
                        if (b.getTextoMiembro().trim().equals(el.getValue())) {
                            idEstado = b.getIdMiembro();
                            m.setIdExtra(idEstado);
                        }
                    }
                    m.setTextoMiembro(comentario.getValue());
                    m.setFecha(fecha.getValue());
                    listadoDetalle.add(m);
                }
            }

            // Each signature becomes a JPEG at quality 90 and then Base64 text with DEFAULT flags,
            // which wraps the output in lines. The four pads are handled the same way, in pad
            // order, giving execute arguments 6 to 9.
            Bitmap bitmap=signaturePad.getSignatureBitmap();
            ByteArrayOutputStream streamFirma1=new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, streamFirma1);
            String Firma1= Base64.encodeToString(streamFirma1.toByteArray(),Base64.DEFAULT);

            Bitmap bitmap2=signaturePad2.getSignatureBitmap();
            ByteArrayOutputStream streamFirma2=new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, streamFirma2);
            String Firma2= Base64.encodeToString(streamFirma2.toByteArray(),Base64.DEFAULT);

            Bitmap bitmap3=signaturePad3.getSignatureBitmap();
            ByteArrayOutputStream streamFirma3=new ByteArrayOutputStream();
            bitmap3.compress(Bitmap.CompressFormat.JPEG, 90, streamFirma3);
            String Firma3= Base64.encodeToString(streamFirma3.toByteArray(),Base64.DEFAULT);

            Bitmap bitmap4=signaturePad4.getSignatureBitmap();
            ByteArrayOutputStream streamFirma4=new ByteArrayOutputStream();
            bitmap4.compress(Bitmap.CompressFormat.JPEG, 90, streamFirma4);
            String Firma4= Base64.encodeToString(streamFirma4.toByteArray(),Base64.DEFAULT);

            // Maps the tag-5 picker text back to its id; "0" is sent when no type text matches.
            String idTipoVehiculo = "0";
            for (ModeloComboBox b : listadoTiposVehiculos) {
                if (mFormBuilder.getFormElement(5).getValue().trim().equals(b.getTextoMiembro())) {
                    idTipoVehiculo = b.getIdMiembro();
                }
            }

            // The argument order is fixed, because guardar and the offline branch of MyTaskGuardar
            // both read by index: 0 date, 1 unit code, 2 sticker, 3 plate, 4 vehicle-type id, 5
            // observations, 6 to 9 signatures, 10 activity, 11 contractor.
            new MyTaskGuardar().execute(
                    mFormBuilder.getFormElement(1).getValue(),
                    mFormBuilder.getFormElement(2).getValue(),
                    mFormBuilder.getFormElement(3).getValue(),
                    mFormBuilder.getFormElement(4).getValue(),
                    idTipoVehiculo,
                    mFormBuilder.getFormElement(6).getValue(),
                    Firma1,
                    Firma2,
                    Firma3,
                    Firma4,
                    mFormBuilder.getFormElement(21).getValue(),
                    mFormBuilder.getFormElement(22).getValue());
        }else{
            showAlertError();
        }
    }

    /**
     * Shown when isValidForm fails. The positive button's callback body is empty.
     */
    private void showAlertError(){
        new MaterialStyledDialog.Builder(this)
                .setTitle("Error!")
                .setDescription("Algunos campos son requeridos")
                .setIcon(R.drawable.ic_error_outline_red_600_36dp)
                .setHeaderColor(R.color.colorPrimary)
                .withDialogAnimation(true)
                .withIconAnimation(true)
                .setPositiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }

    /**
     * Binds the views, sets code 400 on elementoFoto, picks the connection URL and starts the
     * first load with vehicle type "0". That load ends in construirEncuesta, which then selects
     * the first real type and loads again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boleta);
        ButterKnife.bind(this);
        MODULO.ocultarTecladoForzado(this);
        elementoFoto.setCodigoSolicitud(400);

        // The first flag takes priority when both are set.
        if(DETECTOR.DISPONIBLE1) {
            cn = ActividadPrincipal.conPrincipalNube;
        }else if(DETECTOR.DISPONIBLE2){
            cn = ActividadPrincipal.conPrincipalLocal;
        }

        // The activity itself is passed as the listener, which routes form edits to
        // onValueChanged.
        mFormBuilder = new FormBuilder(this, recyclerView,this);
        new MyTaskListado().execute("0");
    }




    /**
     * Rebuilds every form element from the current lists. It adds the fixed general fields, then
     * for each category a header, and for each of its subcategories a state picker, a
     * corrective-action text and a hidden date. It ends by choosing the vehicle type shown in the
     * picker; on the first run with types it starts a second load for the first type.
     */
    public void construirEncuesta(){
        formItems.clear();
        FormHeader formHeader = FormHeader.createInstance("DATOS GENERALES").setCenter(true);

        List<String> listaN = new ArrayList<>();
        for(ModeloComboBox m : listadoTiposVehiculos){
            listaN.add(m.toString());
        }
        // Tag 5 identifies the vehicle-type picker; onValueChanged reacts to it and onViewClicked
        // reads it.
        FormElementPickerSingle single = FormElementPickerSingle.createInstance().setTitle("Tipo vehiculo:")
                .setOptions(listaN)
                .setPickerTitle("Seleccione un tipo:")
                .setRequired(true)
                .setTag(5);

        // Tags 1 to 4, 6, 21 and 22 are the fixed fields read by onViewClicked. The yyyy-MM-dd
        // format is what Date.valueOf in guardar and guardarDetalle parses.
        FormElementPickerDate fecha = FormElementPickerDate.createInstance(). setTitle("Fecha").setDateFormat("yyyy-MM-dd").setRequired(true).setTag(1);
        FormElementTextSingleLine codigo = FormElementTextSingleLine.createInstance().setTitle("Código de Unidad").setRequired(true). setTag(2);
        // guardar compares the switch value with "Si" to set a boolean parameter; offline the text
        // itself is stored.
        FormElementSwitch sticker = FormElementSwitch.createInstance().setTitle("Sticker").setSwitchTexts("Si","No").setTag(3);
        FormElementTextAutoCompletable cm = FormElementTextAutoCompletable.createInstance().setTitle("Auto Completable").setRequired(true).setLista(listadoEstados).setTag(44);
        FormElementTextSingleLine placa = FormElementTextSingleLine.createInstance().setTitle("N° de Placa").setRequired(true). setTag(4);

        // The add order sets adapter positions: header 0, date 1, type picker 2. That is why
        // position 2 is refreshed after the picker value is set below.
        formItems.add(formHeader);
        formItems.add(fecha);
        formItems.add(single);
        formItems.add(codigo);
        formItems.add(sticker);
        formItems.add(placa);

        FormElementTextMultiLine actividad = FormElementTextMultiLine.createInstance().setTitle("Actividad:").setTag(21);
        FormElementTextMultiLine contratista = FormElementTextMultiLine.createInstance().setTitle("Contratista:").setRequired(true).setTag(22);

        formItems.add(actividad);
        formItems.add(contratista);



        List<String> listaE = new ArrayList<>();
        for(ModeloComboBox m : listadoEstados){
            listaE.add(m.toString());
        }
        // Category sections appear in listadoCategorias order. A subcategory is attached when its
        // idExtra equals the category id as integers, so a non-numeric id throws
        // NumberFormatException.
        for(ModeloComboBox m : listadoCategorias){
            FormHeader formHeaderLoop = FormHeader.createInstance(m.getTextoMiembro()).setCenter(true).setFondoColor("#31C000");
            formItems.add(formHeaderLoop);
            for(ModeloComboBox m2 : listadoSubCategorias){
                if(Integer.parseInt(m2.getIdExtra()) == Integer.parseInt(m.getIdMiembro())){
                    FormHeader formHeader2 = FormHeader.createInstance("✔ " +m2.getTextoMiembro());
                    formItems.add(formHeader2);

                    FormElementPickerSingle estado = FormElementPickerSingle.createInstance().setTitle("Opción:")
                            .setOptions(listaE)
                            .setPickerTitle("Seleccione una Opcion:")
                            .setRequired(true)
                            .setTag(2000 + Integer.parseInt(m2.getIdMiembro()));
                    formItems.add(estado);

                    // The 4000 and 6000 offsets pair these elements with the picker at 2000 plus
                    // the same id. onViewClicked and onValueChanged reach them by adding 2000 or
                    // 4000 to the picker tag.
                    FormElementTextMultiLine comentario = FormElementTextMultiLine.createInstance().setTitle("Acción Correctiva:").setTag(4000 + Integer.parseInt(m2.getIdMiembro()));
                    formItems.add(comentario);

                    FormElementPickerDate fecha2 = FormElementPickerDate.createInstance(). setTitle("Fecha").setDateFormat("yyyy-MM-dd").setTag(6000 + Integer.parseInt(m2.getIdMiembro()));
                    // Starts hidden and not required. onValueChanged shows it and makes it
                    // required when the chosen state contains NO.
                    fecha2.setVisible(false);
                    formItems.add(fecha2);
                }
            }
        }
        FormHeader formHeader3 = FormHeader.createInstance("OTROS");
        FormElementTextMultiLine obs = FormElementTextMultiLine.createInstance().setTitle("Observaciones:").setTag(6);

        formItems.add(formHeader3);
        formItems.add(obs);

        mFormBuilder.addFormElements(formItems);

        recyclerView.scrollToPosition(2);

        // On the first pass with types, this selects the first type, remembers it and reloads the
        // lists for its id, which calls this method again. Later passes take the else branch and
        // restore tpSeleccionado; with no types at all, the picker gets the empty remembered text.
        if(listadoTiposVehiculos.size()> 0 && !encontro){
            encontro = true;
            single.setValue(listadoTiposVehiculos.get(0).toString());
            recyclerView.getAdapter().notifyItemChanged(2);
            tpSeleccionado = listadoTiposVehiculos.get(0).toString();
            new MyTaskListado().execute(listadoTiposVehiculos.get(0).getIdMiembro());
        }else{
            single.setValue(tpSeleccionado.trim());
            recyclerView.getAdapter().notifyItemChanged(2);
        }

    }

    /**
     * Called by FormBuilder for each edit. State pickers toggle their paired date, and the
     * vehicle-type picker starts a reload of the lists for the new type, which rebuilds the whole
     * form.
     */
    @Override
    public void onValueChanged(BaseFormElement changedItem) {

        if(changedItem.getTag()>=2000 && changedItem.getTag()<4000){
            BaseFormElement fecha;
            // Any option whose uppercase text contains "NO" makes the correction date
            // visible and required. Any other value hides it and drops the requirement.
            if(changedItem.getValue().trim().toUpperCase().contains("NO")) {
                fecha = mFormBuilder.getFormElement(changedItem.getTag() + 4000);
                fecha.setRequired(true);
                fecha.setVisible(true);
            }else{
                fecha = mFormBuilder.getFormElement(changedItem.getTag() + 4000);
                fecha.setRequired(false);
                fecha.setVisible(false);
            }

            // This finds fecha's index in formItems, which is taken as its adapter position.
            // If it is not found, j stays 0 and the first row is refreshed.
            int i = 0;
            int j = 0;
            for (BaseFormElement el : formItems) {
                if (el == fecha) {
                    j = i;
                }
                i++;
            }
            recyclerView.getAdapter().notifyItemChanged(j);
            recyclerView.scrollToPosition(j);
        }
        // A type text with no match sends "0" as the id, so the reload asks for subcategories of
        // type 0.
        if(changedItem.getTag() == 5){
            String idTipoVehiculo = "0";
            for (ModeloComboBox b : listadoTiposVehiculos) {
                if (changedItem.getValue().trim().equals(b.getTextoMiembro())) {
                    idTipoVehiculo = b.getIdMiembro();
                }
            }

            // Stored before the reload so construirEncuesta can put this text back into the
            // rebuilt picker.
            tpSeleccionado = changedItem.getValue();

            new MyTaskListado().execute(idTipoVehiculo);
        }
    }




    /**
     * Clears the signature pad whose row matches the clicked view's id, l1 to l4. Any other id
     * does nothing.
     */
    public void limpiar(View view) {
        switch (view.getId()){
            case R.id.l1:
                signaturePad.clear();
                break;
            case R.id.l2:
                signaturePad2.clear();
                break;
            case R.id.l3:
                signaturePad3.clear();
                break;
            case R.id.l4:
                signaturePad4.clear();
                break;

        }
    }


    /**
     * Reads the offline lists from the "ListasLocales" preferences, each stored as a Gson JSON
     * array under its own key. A missing or blank key leaves the current list unchanged; otherwise
     * the field is replaced by a new list object. Subcategories go unfiltered into
     * listadoSubCategorias2, and MyTaskListado filters them by type.
     */
    private void recuperarDatosLocales(){
        SharedPreferences prefs = getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("ListaCategorias", "");
        if(!json.trim().equals("")){
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // ModeloComboBox objects rather than generic maps.
            listadoCategorias = gson.fromJson(json, new TypeToken<ArrayList<ModeloComboBox>>(){}.getType());
        }

        String json2 = prefs.getString("ListaSubCategorias", "");
        if(!json2.trim().equals("")){
            listadoSubCategorias2 = gson.fromJson(json2, new TypeToken<ArrayList<ModeloComboBox>>(){}.getType());
        }

        String json3 = prefs.getString("ListaEstados", "");
        if(!json3.trim().equals("")){
            listadoEstados = gson.fromJson(json3, new TypeToken<ArrayList<ModeloComboBox>>(){}.getType());
        }
        String json4 = prefs.getString("ListaTipoVehiculos", "");
        if(!json4.trim().equals("")){
            listadoTiposVehiculos = gson.fromJson(json4, new TypeToken<ArrayList<ModeloComboBox>>(){}.getType());
        }
        String json5 = prefs.getString("ListaBoletas", "");
        if(!json5.trim().equals("")){
            listadoBoletas = gson.fromJson(json5, new TypeToken<ArrayList<ModeloBoleta>>(){}.getType());
        }
    }


    /**
     * Runs four queries, each on its own connection: categories, subcategories for idTipoVehiculo,
     * states and vehicle types. It returns "exito" only if all four succeed, because a later
     * success never restores "exito" after a failure. For example, if subcategories fail and
     * states succeed, the subcategory error message is returned. MyTaskListado calls it from
     * doInBackground.
     */
    public String obtenerListadoCategorias(String idTipoVehiculo){
        String resultado = "";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            String query = "{ call MostrarCategorias }";
            PreparedStatement stmt = con.prepareStatement(query);
            ResultSet rs = stmt.executeQuery();
            // Each list is cleared only after its query has returned, so a failed connection or
            // query leaves the previous entries in place.
            listadoCategorias.clear();
            while (rs.next()) {
                ModeloComboBox m = new ModeloComboBox();
                m.setIdMiembro(rs.getString("IdCategoria"));
                m.setTextoMiembro(rs.getString("Categoria"));
                listadoCategorias.add(m);
            }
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

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);
            String query = "{ call MostrarSubCategorias(?) }";
            PreparedStatement stmt = con.prepareStatement(query);
            // A non-numeric type id throws NumberFormatException here, and the generic catch turns
            // it into the returned message.
            stmt.setInt(1, Integer.parseInt(idTipoVehiculo));
            ResultSet rs = stmt.executeQuery();
            listadoSubCategorias.clear();
            while (rs.next()) {
                ModeloComboBox m = new ModeloComboBox();
                m.setIdMiembro(rs.getString("IdSubCategoria"));
                m.setTextoMiembro((rs.getString("SubCategoria")));
                // idExtra holds the parent category id used by construirEncuesta; idExtra2 holds
                // the vehicle type used by the offline filter.
                m.setIdExtra(rs.getString("IdCategoria"));
                m.setIdExtra2(rs.getString("IdTipoVehiculo"));

                listadoSubCategorias.add(m);
            }
            if(resultado.equals("exito")) resultado = "exito";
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

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            String query = "{ call MostrarEstados }";
            PreparedStatement stmt = con.prepareStatement(query);
            ResultSet rs = stmt.executeQuery();
            listadoEstados.clear();
            while (rs.next()) {
                ModeloComboBox m = new ModeloComboBox();
                m.setIdMiembro(rs.getString("IdEstado"));
                m.setTextoMiembro((rs.getString("Estado")));
                listadoEstados.add(m);
            }
            if(resultado.equals("exito")) resultado = "exito";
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

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            String query = "{ call MostrarTiposVehiculos }";
            PreparedStatement stmt = con.prepareStatement(query);
            ResultSet rs = stmt.executeQuery();
            listadoTiposVehiculos.clear();
            while (rs.next()) {
                ModeloComboBox m = new ModeloComboBox();
                m.setIdMiembro(rs.getString("IdTipoVehiculo"));
                m.setTextoMiembro((rs.getString("TipoVehiculo")));
                listadoTiposVehiculos.add(m);
            }
            if(resultado.equals("exito")) resultado = "exito";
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
     * Infinite duration with outside touches disabled keeps this banner up until MyTaskGuardar's
     * onPostExecute calls Alerter.hide.
     */
    private void showAlertWithProgressSave(String titulo, String texto){
        Alerter.create((Activity)ctx)
                .setTitle(titulo)
                .setText(texto)
                .enableProgress(true)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .setIcon(R.drawable.ic_subiendo)
                .enableInfiniteDuration(true)
                .disableOutsideTouch()
                .show();
    }

    /**
     * Disappears after 3500 ms or when swiped away.
     */
    private void showAlertExito(String titulo, String texto){
        Alerter.create((Activity)ctx)
                .setTitle(titulo)
                .setText(texto)
                .setDuration(3500)
                .enableSwipeToDismiss()
                .setBackgroundColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_save)
                .show();
    }


    /**
     * Persists an offline save in two commits: first the full listadoBoletas array under
     * "ListaBoletas", then listadoDetalle under the record's UUID, so each record's details are
     * keyed by its id. commit writes synchronously, and this method is called from doInBackground.
     */
    private void guardarRegistrosLocalesCN(String idSincronizacion){
        Gson gson  = new Gson();
        String json5  = gson.toJson(listadoBoletas);

        SharedPreferences.Editor editor2 = getSharedPreferences("ListasLocales",Context.MODE_PRIVATE).edit();
        editor2.putString("ListaBoletas", json5);
        editor2.commit();

        String json = gson.toJson(listadoDetalle);

        SharedPreferences.Editor editor = getSharedPreferences("ListasLocales",Context.MODE_PRIVATE).edit();
        editor.putString(idSincronizacion, json);
        editor.commit();
    }


    /**
     * Inserts one record online, then its details and photos. The first column of the procedure's
     * first row is taken as the new record id, and -1 means it rejected the unit code or plate.
     * Details are inserted only while every earlier one returned "exito", so the first failing
     * detail's message becomes the result and later details are skipped. If no row comes back,
     * idBoleta stays 0, the result is "exito" and nothing else is saved.
     */
    public String guardar(String... parametros){
        String resultado ="";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);
            String query = "{ call BoletaProcedimientoInsert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }";
            PreparedStatement s = con.prepareStatement(query);
            // parametros[0] comes from a yyyy-MM-dd picker, which Date.valueOf parses. Any other
            // text throws IllegalArgumentException, caught by the generic Exception handler.
            s.setDate(1, Date.valueOf(parametros[0].trim()));
            s.setString(2, parametros[1].trim());
            // Only the exact switch text "Si" gives true.
            s.setBoolean(3, parametros[2].trim().equals("Si"));
            s.setString(4, parametros[3].trim());
            s.setInt(5, Integer.parseInt(parametros[4].trim()));
            s.setString(6, parametros[5].trim());
            // Parameters 7 to 10 are sent as SQL NULL.
            s.setNull(7, Types.NULL);
            s.setNull(8, Types.NULL);
            s.setNull(9, Types.NULL);
            s.setNull(10,Types.NULL);
            // Signatures go to 11 to 14, activity to 15, a constant false to 16 and the contractor
            // to 17. So execute indexes 6 to 10 land here shifted by five, and index 11 is shifted
            // by six.
            s.setString(11, parametros[6].trim());
            s.setString(12, parametros[7].trim());
            s.setString(13, parametros[8].trim());
            s.setString(14, parametros[9].trim());
            s.setString(15, parametros[10].trim());
            s.setBoolean(16, false);
            s.setString(17, parametros[11].trim());

            // executeQuery is used because the procedure returns a result set. Reaching the next
            // line sets "exito" before any detail or image is saved.
            ResultSet rs = s.executeQuery();
            resultado = "exito";

            int idBoleta = 0;
            if (rs.next()) {
                idBoleta = rs.getInt(1);

                if(idBoleta != -1){
                    for(ModeloComboBox detalle: listadoDetalle){
                        if(resultado.equals("exito")) {
                            resultado = guardarDetalle(detalle.getIdMiembro(),
                                    detalle.getIdExtra(),
                                    detalle.getTextoMiembro(),
                                    detalle.getFecha(),
                                    String.valueOf(idBoleta));
                        }
                    }
                    // Each photo is compressed as JPEG at quality 100 and sent as Base64 text, one
                    // procedure call per image. The first result other than "exito" closes the
                    // connection and is returned at once, skipping the remaining images.
                    for(Bitmap imag: listadoImagenes){
                        ByteArrayOutputStream streamImagen=new ByteArrayOutputStream();
                        imag.compress(Bitmap.CompressFormat.JPEG, 100, streamImagen);
                        String I1= Base64.encodeToString(streamImagen.toByteArray(),Base64.DEFAULT);
                        String rs2 = guardarImagen(idBoleta, I1);
                        if(!rs2.trim().equals("exito")){
                            con.close();
                            return rs2;
                        }
                    }
                }
            }
            // Overrides the result; with -1 the detail and image loops above did not run.
            if(idBoleta == -1){
                resultado = "Código de Unidad o Número de Placa incorrectos!";
            }
            con.close();

        } catch (SQLException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }
        return resultado;
    }

    /**
     * Inserts one detail row on its own connection. Arguments are subcategory id, state id,
     * corrective-action text, date and record id, all as strings. The three ids must parse as
     * integers, or the parse error message is returned.
     */
    public String guardarDetalle(String... parametros){
        String resultado ="";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);
            String query = "{ call BoletaProcedimientoDetalleInsert(?,?,?,?,?) }";
            PreparedStatement s = con.prepareStatement(query);
            s.setInt(1, Integer.parseInt(parametros[0].trim()));
            s.setInt(2, Integer.parseInt(parametros[1].trim()));
            s.setString(3, parametros[2].trim());
            // An empty date is sent as SQL NULL; any other value must be in yyyy-MM-dd form.
            if(!parametros[3].trim().equals("")) {
                s.setDate(4, Date.valueOf(parametros[3].trim()));
            }else{
                s.setNull(4, Types.NULL);
            }
            s.setInt(5, Integer.parseInt(parametros[4].trim()));

            s.execute();
            resultado = "exito";
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }
        return resultado;
    }


    /**
     * Stores one Base64 photo for record idBoleta on its own connection and returns "exito" or the
     * error message.
     */
    public String guardarImagen(int idBoleta, String imagen){
        String resultado ="";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);
            String query = "{ call BoletaProcedimientoImagenesInsert(?,?) }";
            PreparedStatement s = con.prepareStatement(query);
            s.setInt(1, idBoleta);
            s.setString(2, imagen);

            s.execute();
            resultado = "exito";
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
            resultado = e.getMessage();
        }
        return resultado;
    }






    /**
     * Returns the bitmap unchanged when neither side exceeds its limit. Otherwise each axis is
     * scaled separately to the exact target, so aspect ratio is not kept and a short side can
     * grow. For example, 500 x 1000 with limits 800 x 800 gives scales 1.6 and 0.8 and an 800 x
     * 800 result.
     */
    public Bitmap redimensionarImagen(Bitmap mBitmap, float newWidth, float newHeigth) {
        //Redimensionamos
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if(!(width > newWidth ||  height > newHeigth)){
            return mBitmap;
        }
        // For 2000 x 1000 into 800 x 800 these are 0.4 and 0.8.
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeigth / height;
        // CREAR UNA NUEVA MATRIZ PARA LA MANIPULACION
        Matrix matrix = new Matrix();
        // REDIMENSIONAR EL MAPA DE BITS
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREAR" EL NUEVO MAPA DE BITS
        Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }




    /**
     * Loads the lists for the vehicle-type id given as its only argument and rebuilds the form on
     * success. The outcome travels through the resultado field; the string returned by
     * doInBackground is always empty.
     */
    class MyTaskListado extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ctx);
            pd.setMessage("Obteniendo datos");
            pd.setIcon(R.drawable.listado);
            pd.setTitle("Por favor espere");
            pd.setCancelable(false);
            // Uses the default banner duration; onPostExecute hides it if it is still showing.
            showAlertWithProgressListado("Por favor espere", "Obteniendo datos");
        }

        @Override
        protected String doInBackground(String... params) {
            // Offline, the stored lists replace the in-memory ones, and a subcategory is kept only
            // when its trimmed idExtra2 equals the trimmed requested type id. This path always
            // reports "exito", even when nothing was stored.
            if(MODULO.SINCONEXION) {
                recuperarDatosLocales();
                listadoSubCategorias.clear();
                for(ModeloComboBox b: listadoSubCategorias2){
                    if(b.getIdExtra2().trim().equals(params[0].trim())){
                        listadoSubCategorias.add(b);
                    }
                }

                resultado = "exito";

            }else{
                resultado = obtenerListadoCategorias(params[0].trim());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(Alerter.isShowing()){
                Alerter.hide();
            }

            // On failure the dialog cannot be cancelled, and its OK button finishes the activity.
            if(resultado.contains("exito")){
                construirEncuesta();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Error!");
                builder.setIcon(R.drawable.close);
                builder.setMessage("Error al obtener los datos: " + resultado);
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * Saves the twelve strings from onViewClicked. Offline it stores them as a ModeloBoleta with a
     * new UUID; online it calls guardar. On success it resets the form.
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
            if(MODULO.SINCONEXION) {

                // The UUID is both the record id and the preference key under which
                // guardarRegistrosLocalesCN stores this record's detail rows.
                ModeloBoleta boleta = new ModeloBoleta();
                String id = UUID.randomUUID().toString();
                boleta.setId(id);
                boleta.setFecha(params[0].trim());
                boleta.setCodigoUnidad(params[1].trim());
                boleta.setSticker(params[2].trim());
                boleta.setNoPlaca(params[3].trim());
                boleta.setTipo(params[4].trim());
                boleta.setObservaciones(params[5].trim());
                boleta.setFirma1(params[6].trim());
                boleta.setFirma2(params[7].trim());
                boleta.setFirma3(params[8].trim());
                boleta.setFirma4(params[9].trim());
                boleta.setActividad(params[10].trim());
                boleta.setContratista(params[11].trim());

                List<String> imagenes = new ArrayList<>();
                for(Bitmap imag: listadoImagenes){
                    ByteArrayOutputStream streamImagen=new ByteArrayOutputStream();
                    imag.compress(Bitmap.CompressFormat.JPEG, 100, streamImagen);
                    String In= Base64.encodeToString(streamImagen.toByteArray(),Base64.DEFAULT);
                    imagenes.add(In);
                }
                boleta.setImagenes(imagenes);

                // Appending and then writing the whole list relies on listadoBoletas already
                // holding the stored records, which the offline branch of MyTaskListado loads
                // before it builds the form.
                listadoBoletas.add(boleta);
                guardarRegistrosLocalesCN(id);
                resultado = "exito";

            }else{
                resultado = guardar(params);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(Alerter.isShowing()){
                Alerter.hide();
            }

            // construirEncuesta recreates every element from scratch. The photo list is then
            // replaced and the recycler rebuilt, and the four pads are cleared last.
            if(resultado.contains("exito")){
                showAlertExito("Exito!","Boleta almacenada satisfactoriamente!");
                construirEncuesta();
                // construitRecicler must follow this line, because the current adapter was built
                // around the old list object.
                listadoImagenes = new ArrayList<Bitmap>();
                construitRecicler();

                signaturePad.clear();
                signaturePad2.clear();
                signaturePad3.clear();
                signaturePad4.clear();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Error!");
                builder.setIcon(R.drawable.close);
                builder.setMessage("Error al guardar los datos: " + resultado);
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * Banner shown while the lists load; MyTaskListado's onPostExecute hides it.
     */
    private void showAlertWithProgressListado(String titulo, String texto){
        Alerter.create((Activity)ctx)
                .setTitle(titulo)
                .setText(texto)
                .enableProgress(true)
                .setIcon(R.drawable.listado)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .show();
    }


    /**
     * This method and onActivityResult both pass every result, whatever its request code, to
     * elementoFoto.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        elementoFoto.metodoOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        elementoFoto.metodoOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the photo shown in elementoFoto into listadoImagenes, rebuilds the strip and clears
     * the preview. The drawable must be a BitmapDrawable; any other type throws
     * ClassCastException.
     */
    @OnClick(R.id.btnAgregarFoto)
    public void onViewClickedFoto() {
        if(elementoFoto.tieneFoto()){
            Bitmap bitmap = ((BitmapDrawable)elementoFoto.getFoto()).getBitmap();
            listadoImagenes.add(bitmap);
            construitRecicler();
            elementoFoto.getImgFoto().setImageDrawable(null);
        }else {
            showAlertError("Seleccione o tome la foto");
        }
    }

    /**
     * Recreates the layout manager and adapter on every call instead of notifying a change, so
     * each add, delete or reset goes through here. The click and long-click handlers find their
     * photo in listadoImagenes by the view's adapter position.
     */
    public void construitRecicler(){
        rvFotos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adaptadorFotos = new AdaptadorFotos(listadoImagenes);
        adaptadorFotos.setOnClickListenerCreado(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        View v = getLayoutInflater().inflate(R.layout.layoutvisualizarfoto, null);

                        ImageView image = (ImageView) v.findViewById(R.id.ImagenVisualizar);
                        image.setImageBitmap(listadoImagenes.get(rvFotos.getChildAdapterPosition(view)));

                        // PhotoViewAttacher adds pinch zoom and panning to the ImageView in the
                        // preview dialog.
                        PhotoViewAttacher pAttacher;
                        pAttacher = new PhotoViewAttacher(image);
                        pAttacher.update();

                        builder.setView(v);
                        builder.create().show();
                    }
                }
        );
        adaptadorFotos.setOnLongClickListenerCreado(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        final CharSequence[] opciones = {"Eliminar", "Cancelar"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setItems(opciones, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (opciones[which].equals("Eliminar")) {
                                    // getChildAdapterPosition returns an int, so this calls
                                    // List.remove(int) and removes by index rather than by object.
                                    listadoImagenes.remove(rvFotos.getChildAdapterPosition(v));
                                    construitRecicler();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.show();

                        return true;
                    }
                }
        );
        rvFotos.setAdapter(adaptadorFotos);
    }

    /**
     * Overload with a custom message; onPositive(null) registers no callback for OK.
     */
    private void showAlertError(String mensaje){
        new MaterialStyledDialog.Builder(this)
                .setTitle("Error!")
                .setDescription(mensaje)
                .setIcon(R.drawable.ic_error_outline_red_600_36dp)
                .setHeaderColor(R.color.colorPrimary)
                .withDialogAnimation(true)
                .withIconAnimation(true)
                .setPositiveText("OK")
                .onPositive(null)
                .show();
    }
}
