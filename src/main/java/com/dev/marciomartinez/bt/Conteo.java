/*
 * Records a count for one tank cycle. The user picks a laboratorio, sala, tipo de estanque and
 * estanque ciclo from four cascading spinners, types the count, the sample number and who is
 * responsible, and attaches a photo from the camera or the gallery. onCreate picks the connection
 * string and starts MyTaskListado. Each spinner's listener stores its id in an _ID_ field and
 * starts the AsyncTask for the next level, which fills the list fields in doInBackground and sets
 * adapters in onPostExecute. Saving runs the insert procedure through the jTDS JDBC driver, or,
 * when MODULO.SINCONEXION is set, appends the record to a Gson JSON list in SharedPreferences.
 */
package com.dev.marciomartinez.bt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapadoo.alerter.Alerter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

import uk.co.senab.photoview.PhotoViewAttacher;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Conteo extends AppCompatActivity {

    /**
     * The activity itself. It is used as the Context for dialogs and adapters, and it is cast to
     * Activity for the Alerter banners.
     */
    Context ctx = this;
    /**
     * JDBC URL chosen in onCreate and passed to DriverManager.getConnection by every query method.
     * It stays null when neither DETECTOR flag is set.
     */
    String cn;

    /**
     * The spinner fields are bound to ids named after gran categoria and categoria, and their rows
     * come from GranCategoria and Categoria columns. Each level is reloaded whenever the level
     * above changes.
     */
    @BindView(R.id.cboGranCategoria)
    Spinner cboLaboratiorio;
    @BindView(R.id.cboCategoria)
    Spinner cboSala;
    @BindView(R.id.cboTipoEstanque)
    Spinner cboTipoEstanque;
    @BindView(R.id.cboEstanqueCiclo)
    Spinner cboEstanqueCiclo;
    /**
     * Ids of the current choice at each level, kept as the strings returned by getIdMiembro.
     * Online loaders pass them to Integer.parseInt, and offline loaders compare them with the
     * trimmed IdExtra values. They stay empty until a listener sets them, and they keep their old
     * value when a level becomes empty.
     */
    String _ID_LABORATIORIO = "";
    String _ID_SALA = "";
    String _ID_TIPO_ESTANQUE = "";
    String _ID_ESTANQUE_CICLO = "";

    @BindView(R.id.txtResponsable)
    ExtendedEditText txtResponsable;
    @BindView(R.id.txtConteoFisico)
    ExtendedEditText txtConteoFisico;
    @BindView(R.id.txtNumeroMuestras)
    ExtendedEditText txtNumeroMuestras;

    /**
     * Boxes around the four spinners. configuracionControles changes them after binding.
     */
    @BindView(R.id.tfbEstanqueCiclo)
    TextFieldBoxes tfbEstanqueCiclo;
    @BindView(R.id.tfbTipoEstanque)
    TextFieldBoxes tfbTipoEstanque;
    @BindView(R.id.tfbCategoria)
    TextFieldBoxes tfbCategoria;
    @BindView(R.id.tfbGranCategoria)
    TextFieldBoxes tfbGranCategoria;


    /**
     * Trimmed copies of the three text fields, taken when Guardar is pressed. guardar later parses
     * the count and the sample number as int.
     */
    String _CONTEO_FISICO, _NUMERO_MUESTRAS, _RESPONSABLE;
    /**
     * Last JPEG bytes and their Base64 text. Both are overwritten by every save, online or
     * offline.
     */
    String encodedImage;
    byte[] byteArray;

    @BindView(R.id.IVFoto)
    ImageView imgFoto;

    /**
     * Request code for the gallery pick. The camera uses 1. The permission request also uses 100,
     * but it arrives in a separate callback, so the two never collide.
     */
    private static final int PICK_IMAGE = 100;
    Uri imageUri;
    /**
     * Bitmap taken from the preview when Guardar is pressed. guardar encodes it only while
     * hayImagen is true.
     */
    Bitmap imagenIV;
    /**
     * Set to true right before a save and back to false whenever the preview is cleared.
     */
    Boolean hayImagen = false;

    /**
     * Lists shown by the four spinners. The loaders clear or replace them, and a new adapter is
     * built from them in onPostExecute.
     */
    List<ModeloComboBox> listadoLaboratorios = new ArrayList<>();
    List<ModeloComboBox> listadoSalas = new ArrayList<>();
    List<ModeloComboBox> listadoTiposEstanques = new ArrayList<>();
    List<ModeloComboBox> listadoEstanqueCiclos = new ArrayList<>();

    /**
     * Full offline caches read from SharedPreferences by recuperarDatosLocales. The offline tasks
     * filter them by IdExtra, and IdExtra2 for ciclos, into the lists above.
     */
    List<ModeloComboBox> listadoLaboratorios1 = new ArrayList<>();
    List<ModeloComboBox> listadoSalas1 = new ArrayList<>();
    List<ModeloComboBox> listadoTiposEstanques1 = new ArrayList<>();
    List<ModeloComboBox> listadoEstanqueCiclos1 = new ArrayList<>();

    /**
     * Counts saved offline. Each offline save appends one item and writes the whole list back, so
     * the stored value holds earlier entries only when recuperarDatosLocales has loaded them into
     * this list first.
     */
    List<ModeloConteos> listadoConteos = new ArrayList<>();

    /**
     * Absolute path given to the camera as its output file. It is set by openBackCamera before
     * launch and read back in onActivityResult under request code 1. It is empty until the camera
     * has been opened once.
     */
    private String pictureImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conteo);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout. configuracionControles must come after binding, because it uses the bound boxes.
        ButterKnife.bind(this);

        MODULO.ocultarTecladoForzado(this);
        configuracionControles();

        // cn has to be set before MyTaskListado starts, because the online branch of that task
        // connects with it.
        if (DETECTOR.DISPONIBLE1) {
            cn = ActividadPrincipal.conPrincipalNube;
        } else if (DETECTOR.DISPONIBLE2) {
            cn = ActividadPrincipal.conPrincipalLocal;
        }

        // Setting a non-empty adapter makes a spinner select its first item, which fires
        // onItemSelected. So this single load cascades through all four levels without any input
        // from the user.
        new MyTaskListado().execute();

        // Tapping the preview opens it in a dialog with pinch zoom. With no drawable, the tap does
        // nothing.
        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (imgFoto.getDrawable() != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                    View rowView = getLayoutInflater().inflate(R.layout.layoutvisualizarfoto, null);

                    TextView txtTituloImg = rowView.findViewById(R.id.txtTituloImg);
                    ImageView imagenVisualizar = rowView.findViewById(R.id.ImagenVisualizar);

                    imagenVisualizar.setImageDrawable(imgFoto.getDrawable());
                    // The attacher adds zoom and pan to the dialog's ImageView. update() is called
                    // after the drawable is set so the attacher picks it up.
                    PhotoViewAttacher image = new PhotoViewAttacher(imagenVisualizar);
                    image.update();

                    builder.setView(rowView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }
        });

        // The camera opens at once only when validaPermisos returns true. Otherwise permissions
        // are requested, and onRequestPermissionsResult opens the camera after both are granted.
        findViewById(R.id.btnTomarF).setOnClickListener((view) -> {

            if (validaPermisos()) {
                openBackCamera();
            }

        });

        // Clears the photo. A later Guardar then fails validation, since a save needs a drawable
        // in the preview.
        findViewById(R.id.btnNuevaF).setOnClickListener((view) -> {

            imgFoto.setImageDrawable(null);
            hayImagen = false;

        });

        // The result arrives in onActivityResult under PICK_IMAGE.
        findViewById(R.id.btnSeleccionarF).setOnClickListener((view) -> {

            openGallery();

        });

        cboLaboratiorio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion,
                                       long id) {

                // getSelectedItem is null when the adapter is empty. An empty level therefore
                // stops the cascade, and the levels below keep the empty lists their loader
                // left.
                if (parent.getSelectedItem() != null) {

                    // The adapters are built from ModeloComboBox lists, so each item is one of
                    // those, and getIdMiembro gives the id for the next query or filter.
                    ModeloComboBox imt = (ModeloComboBox) parent.getItemAtPosition(posicion);

                    _ID_LABORATIORIO = imt.getIdMiembro();
                    new MyTaskListadoSalas().execute();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Same pattern one level down: store the sala id, then load the tipos de estanque.
        cboSala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion,
                                       long id) {

                if (parent.getSelectedItem() != null) {

                    ModeloComboBox imt = (ModeloComboBox) parent.getItemAtPosition(posicion);

                    _ID_SALA = imt.getIdMiembro();
                    new MyTaskListadoTiposEstanques().execute();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Stores the tipo id and loads the ciclos. The ciclo loaders also reuse _ID_SALA, so the
        // order of the cascade matters.
        cboTipoEstanque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion,
                                       long id) {

                if (parent.getSelectedItem() != null) {

                    ModeloComboBox imt = (ModeloComboBox) parent.getItemAtPosition(posicion);

                    _ID_TIPO_ESTANQUE = imt.getIdMiembro();
                    new MyTaskListadoEstanqueCiclo().execute();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Last level. It only records the ciclo id that the save uses, and it starts no further
        // load.
        cboEstanqueCiclo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion,
                                       long id) {

                if (parent.getSelectedItem() != null) {

                    ModeloComboBox imt = (ModeloComboBox) parent.getItemAtPosition(posicion);

                    _ID_ESTANQUE_CICLO = imt.getIdMiembro();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // A save needs non-blank count, sample and responsible fields, a photo, and a selection in
        // all four spinners. If any one is missing, only the error dialog is shown.
        findViewById(R.id.btnGuardar).setOnClickListener((view) -> {

            if (validarTextBox(txtConteoFisico, txtNumeroMuestras, txtResponsable) && imgFoto.getDrawable() != null &&
                    cboLaboratiorio.getSelectedItem() != null && cboSala.getSelectedItem() != null &&
                    cboTipoEstanque.getSelectedItem() != null && cboEstanqueCiclo.getSelectedItem() != null) {

                _CONTEO_FISICO = txtConteoFisico.getText().toString().trim();
                _NUMERO_MUESTRAS = txtNumeroMuestras.getText().toString().trim();
                _RESPONSABLE = txtResponsable.getText().toString().trim();

                hayImagen = true;
                // The cast holds because both the camera and the gallery paths set the preview
                // with setImageBitmap, which wraps the bitmap in a BitmapDrawable.
                imagenIV = ((BitmapDrawable) imgFoto.getDrawable()).getBitmap();

                // Offline, the record keeps the spinners' display texts (toString of the selected
                // items) and only the ciclo id, and it is written to SharedPreferences right here.
                if (MODULO.SINCONEXION) {

                    ModeloConteos item = new ModeloConteos();

                    item.setResponsable(_RESPONSABLE);
                    item.setLaboratorio(cboLaboratiorio.getSelectedItem().toString());
                    item.setSala(cboSala.getSelectedItem().toString());
                    item.setTipoEstanque(cboTipoEstanque.getSelectedItem().toString());
                    item.setEstanqueCiclo(cboEstanqueCiclo.getSelectedItem().toString());
                    item.setConteoFisico(_CONTEO_FISICO);
                    item.setNumeroMuestras(_NUMERO_MUESTRAS);
                    // Date.toString text in the device's default time zone, not a machine-parsable
                    // timestamp.
                    item.setFechaHora(Calendar.getInstance().getTime().toString());

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 90, then Base64.DEFAULT, which wraps lines.
                    // Every 3 bytes become 4 characters, so a 30,000-byte JPEG gives 40,000
                    // characters plus line breaks.
                    imagenIV.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    byteArray = stream.toByteArray();
                    encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    item.setImagen(encodedImage);

                    item.setIdEstanqueCiclo(_ID_ESTANQUE_CICLO);

                    listadoConteos.add(item);

                    // Rewrites the whole list under "ListaConteos". commit() writes before
                    // returning, on the UI thread.
                    guardarRegistrosLocalesCN();

                    showAlertExito("Exito!", "Conteo almacenado satisfactoriamente!");

                    // Resets the photo and the text fields. The spinner choices stay, so the next
                    // count for the same ciclo needs only new values.
                    imgFoto.setImageDrawable(null);
                    hayImagen = false;

                    txtConteoFisico.getText().clear();
                    txtNumeroMuestras.getText().clear();
                    txtResponsable.getText().clear();

                } else {

                    // Online save. The task reads the _CONTEO_FISICO, _NUMERO_MUESTRAS,
                    // _RESPONSABLE and imagenIV values captured above, so they must be set before
                    // execute.
                    new MyTaskGuardar().execute();

                }


            } else {

                showAlertError();

            }

        });

    }

    /**
     * For each of the four boxes, turns off clicks on the box, its panel and its end icon, leaves
     * the panel focusable, and forces the bottom line visible.
     */
    void configuracionControles() {

        for (TextFieldBoxes e : Arrays.asList(tfbCategoria, tfbGranCategoria, tfbTipoEstanque, tfbEstanqueCiclo)) {

            e.setClickable(false);

            e.getPanel().setClickable(false);
            e.getPanel().setFocusable(true);

            e.getEndIconImageButton().setClickable(false);
            e.getBottomLine().setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns true only when every field given has text that is not blank. For example, "  " trims
     * to length 0 and gives false. Called with no fields, it returns true.
     */
    boolean validarTextBox(ExtendedEditText... text) {

        for (ExtendedEditText e : text) {
            if (e.getText().toString().trim().length() <= 0) {
                return false;
            }
        }

        return true;
    }

    public String obtenerListadoLaboratorios() {

        String Result = "";
        // Installs a detect-all thread policy on the calling thread, which is the AsyncTask
        // worker.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            // Loading the jTDS driver class registers it, so DriverManager can open cn.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            // JDBC call escape for a stored procedure. Its one parameter is the current user id.
            String sql = "{ call T_MostrarGraCategoriaUsuarios(?) }";
            PreparedStatement pre = con.prepareStatement(sql);

            pre.setInt(1, MODULO._ID_USUARIO);

            ResultSet rs = pre.executeQuery();

            // Emptied in place, so a reload starts with only the laboratorios read below and empty
            // lower levels.
            listadoLaboratorios.clear();
            listadoSalas.clear();
            listadoTiposEstanques.clear();
            listadoEstanqueCiclos.clear();

            // Each row becomes one item: IdGranCategoria as its id and GranCategoria as its text.
            while (rs.next()) {

                ModeloComboBox imt = new ModeloComboBox();

                imt.setIdMiembro(rs.getString("IdGranCategoria"));
                imt.setTextoMiembro(rs.getString("GranCategoria"));
                listadoLaboratorios.add(imt);

            }

            // "exito" is the marker the tasks test with contains. On any exception, the exception
            // message is returned instead.
            Result = "exito";
            con.close();

        } catch (SQLException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (Exception e) {

            e.printStackTrace();
            Result = e.getMessage();

        }

        return Result;

    }

    /**
     * Returns the salas for the chosen laboratorio and the current user. _ID_LABORATIORIO must be
     * numeric, or parseInt throws and its message is returned. The lists are replaced by new ones,
     * so the adapters on screen keep theirs until onPostExecute; the two lower lists start empty.
     */
    public String obtenerListadoSalas() {

        String Result = "";
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            // Takes the user id and the laboratorio id, in that order.
            String sql = "{ call T_MostrarCategoriaUsuariosContador(?,?) }";
            PreparedStatement pre = con.prepareStatement(sql);

            pre.setInt(1, MODULO._ID_USUARIO);
            pre.setInt(2, Integer.parseInt(_ID_LABORATIORIO));

            ResultSet rs = pre.executeQuery();

            listadoSalas = new ArrayList<>();
            listadoTiposEstanques = new ArrayList<>();
            listadoEstanqueCiclos = new ArrayList<>();

            while (rs.next()) {

                ModeloComboBox imt = new ModeloComboBox();

                imt.setIdMiembro(rs.getString("IdCategoria"));
                imt.setTextoMiembro(rs.getString("Categoria"));
                listadoSalas.add(imt);

            }

            Result = "exito";
            con.close();

        } catch (SQLException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (Exception e) {

            e.printStackTrace();
            Result = e.getMessage();

        }

        return Result;

    }

    /**
     * Lists the tipos de estanque for the chosen sala into new lists; the estanque ciclo list starts
     * empty too.
     */
    public String obtenerListadoTiposEstanques() {

        String Result = "";
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            String sql = "{ call T_MostrarTiposEstanquesCategoria(?) }";
            PreparedStatement pre = con.prepareStatement(sql);

            // Only the sala id is passed; the user id is not.
            pre.setInt(1, Integer.parseInt(_ID_SALA));

            ResultSet rs = pre.executeQuery();

            listadoTiposEstanques = new ArrayList<>();
            listadoEstanqueCiclos = new ArrayList<>();

            while (rs.next()) {

                ModeloComboBox imt = new ModeloComboBox();

                imt.setIdMiembro(rs.getString("IdTipoEstanque"));
                imt.setTextoMiembro(rs.getString("TipoEstanque"));
                listadoTiposEstanques.add(imt);

            }

            Result = "exito";
            con.close();

        } catch (SQLException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (Exception e) {

            e.printStackTrace();
            Result = e.getMessage();

        }

        return Result;

    }

    /**
     * Lists the estanque ciclos for the chosen tipo and sala into a new list. Its offline
     * counterpart filters the cache by the same two ids.
     */
    public String obtenerListadoEstanquesCiclos() {

        String Result = "";
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            String sql = "{ call T_MostrarEstanquesCiclosEnTraspasos(?,?,?,?) }";
            PreparedStatement pre = con.prepareStatement(sql);

            pre.setInt(1, Integer.parseInt(_ID_TIPO_ESTANQUE));
            pre.setString(2, "TODOS");
            pre.setInt(3, Integer.parseInt(_ID_SALA));
            pre.setInt(4, 1);

            ResultSet rs = pre.executeQuery();

            listadoEstanqueCiclos = new ArrayList<>();

            while (rs.next()) {

                ModeloComboBox imt = new ModeloComboBox();

                // IdEstanqueCiclo becomes the id that the save later passes as the first parameter
                // of the insert.
                imt.setIdMiembro(rs.getString("IdEstanqueCiclo"));
                imt.setTextoMiembro(rs.getString("Ciclo"));
                listadoEstanqueCiclos.add(imt);

            }

            Result = "exito";
            con.close();

        } catch (SQLException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (Exception e) {

            e.printStackTrace();
            Result = e.getMessage();

        }

        return Result;

    }

    /**
     * Inserts one count through T_ImagenesLarvaInsertMovil, with the photo encoded the same way as
     * in the offline path. Any exception, including a NumberFormatException from parseInt, comes
     * back as its message and is shown in the error dialog.
     */
    public String guardar() {

        String Result = "";
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(cn);

            String sql = "{ call T_ImagenesLarvaInsertMovil(?,?,?,?,?,?,?) }";
            PreparedStatement pre = con.prepareStatement(sql);

            // Guardar sets hayImagen to true before this task starts, so the image is encoded here
            // on the worker thread.
            if (hayImagen) {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imagenIV.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                byteArray = stream.toByteArray();
                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            } else {
                encodedImage = "";
            }

            // Each text must be a whole number within int range. "1500" gives 1500, while "15.5"
            // or "3000000000" throws and is reported.
            pre.setInt(1, Integer.parseInt(_ID_ESTANQUE_CICLO));
            pre.setInt(2, Integer.parseInt(_NUMERO_MUESTRAS));
            pre.setInt(3, MODULO._ID_USUARIO);
            pre.setString(4, _RESPONSABLE.trim());
            pre.setInt(5, Integer.parseInt(_CONTEO_FISICO));
            // Parameter 6 is always sent as SQL NULL.
            pre.setNull(6, java.sql.Types.NULL);
            pre.setString(7, encodedImage);

            pre.execute();

            Result = "exito";
            con.close();

        } catch (SQLException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();
            Result = e.getMessage();

        } catch (Exception e) {

            e.printStackTrace();
            Result = e.getMessage();

        }

        return Result;

    }

    /**
     * Progress banner shown while MyTaskListado runs. That task's onPostExecute hides it if it is
     * still showing.
     */
    private void showAlertWithProgressListado(String titulo, String mensaje) {

        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(mensaje)
                .enableProgress(true)
                .setIcon(R.drawable.listado)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .show();

    }

    /**
     * Progress banner shown while MyTaskGuardar runs. It is hidden the same way when the save
     * returns.
     */
    private void showAlertWithProgressSave(String titulo, String mensaje) {

        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(mensaje)
                .enableProgress(true)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .setIcon(R.drawable.ic_subiendo)
                .show();

    }

    /**
     * Banner that closes after 3500 ms or on swipe. It is shown after each successful save, online
     * or offline.
     */
    private void showAlertExito(String titulo, String mensaje) {

        Alerter.create((Activity) ctx)
                .setTitle(titulo)
                .setText(mensaje)
                .setDuration(3500L)
                .enableSwipeToDismiss()
                .setBackgroundColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_save)
                .show();

    }

    /**
     * Shown when a required field, the photo or a spinner choice is missing. The positive callback
     * does nothing.
     */
    private void showAlertError() {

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
                }).show();

    }

    /**
     * Reads five Gson JSON strings from the "ListasLocales" preferences. A missing or blank key
     * leaves the matching list as it was, which is the initial empty list unless it was loaded
     * earlier. Only MyTaskListado calls this, on its worker thread.
     */
    private void recuperarDatosLocales() {

        SharedPreferences prefs = getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String _LISTADO_GRA_CATEGORIAS = prefs.getString("ListaLaboratorios", "");

        if (!_LISTADO_GRA_CATEGORIAS.trim().equals("")) {

            // The TypeToken keeps the generic element type, so Gson builds ModeloComboBox items
            // instead of maps.
            listadoLaboratorios1 = gson.fromJson(_LISTADO_GRA_CATEGORIAS, new TypeToken<ArrayList<ModeloComboBox>>() {
            }.getType());

        }

        String _LISTADO_SALAS = prefs.getString("ListaSalas", "");

        if (!_LISTADO_SALAS.trim().equals("")) {

            listadoSalas1 = gson.fromJson(_LISTADO_SALAS, new TypeToken<ArrayList<ModeloComboBox>>() {
            }.getType());

        }

        String _LISTADO_TIPOS_ESTANQUES = prefs.getString("ListaTiposEstanques", "");

        if (!_LISTADO_TIPOS_ESTANQUES.trim().equals("")) {

            listadoTiposEstanques1 = gson.fromJson(_LISTADO_TIPOS_ESTANQUES, new TypeToken<ArrayList<ModeloComboBox>>() {
            }.getType());

        }

        String _LISTADO_ESTANQUES_CICLOS = prefs.getString("ListaEstanquesCiclos", "");

        if (!_LISTADO_ESTANQUES_CICLOS.trim().equals("")) {

            listadoEstanqueCiclos1 = gson.fromJson(_LISTADO_ESTANQUES_CICLOS, new TypeToken<ArrayList<ModeloComboBox>>() {
            }.getType());

        }

        String _LISTADO_CONTEOS_LOCALES = prefs.getString("ListaConteos", "");

        if (!_LISTADO_CONTEOS_LOCALES.trim().equals("")) {

            // Replaces the in-memory list of offline counts, so later appends extend what was
            // stored.
            listadoConteos = gson.fromJson(_LISTADO_CONTEOS_LOCALES, new TypeToken<ArrayList<ModeloConteos>>() {
            }.getType());

        }

    }

    /**
     * Serializes every offline count into one JSON array under "ListaConteos", replacing the value
     * stored before.
     */
    private void guardarRegistrosLocalesCN() {

        Gson gson = new Gson();
        String json = gson.toJson(listadoConteos);
        SharedPreferences prefs = getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ListaConteos", json);
        editor.commit();

    }

    /**
     * Code 100 matches the requests made in validaPermisos and in the rationale dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == 100) {

            // Two permissions are requested, so both results must be granted. An interrupted
            // request gives an empty array, which also falls through to the manual-settings
            // prompt.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                openBackCamera();

            } else {

                solicitarPermisosManual();

            }

        }

    }

    /**
     * Two sources fill the preview. The gallery result under PICK_IMAGE is loaded through
     * MediaStore and rotated by rotateImageIfRequired. The camera result under code 1 is decoded
     * from pictureImagePath and rotated by its EXIF orientation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled gallery pick fails the RESULT_OK check and leaves the preview unchanged.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {

            imageUri = data.getData();

            try {

                Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                Bitmap imageRotated = rotateImageIfRequired(image, this, imageUri);
                imgFoto.setImageBitmap(imageRotated);

            } catch (IOException e) {

                e.printStackTrace();

            }

        } else if (requestCode == 1) {

            // Any exception in this block is dropped, and the preview stays as it was.
            try {

                ExifInterface ei = null;

                // Under code 1, a file already at pictureImagePath is loaded the same way even
                // when the camera does not report RESULT_OK.
                if (resultCode == RESULT_OK) {

                    File imgFile = new File(pictureImagePath);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        try {
                            ei = new ExifInterface(imgFile.getAbsolutePath());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // ORIENTATION_UNDEFINED matches no case below. The
                        // matrix then stays identity and the bitmap keeps its size.
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        Matrix matrix = new Matrix();

                        // For example, a 4000×3000 photo tagged ROTATE_90 gets a 90° matrix, and
                        // createBitmap returns a 3000×4000 bitmap.
                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                matrix.setRotate(90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                matrix.setRotate(180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                matrix.setRotate(270);
                                break;

                        }

                        // filter=true smooths the pixels that are resampled by the rotation.
                        myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                        imgFoto.setImageBitmap(myBitmap);

                    }

                } else {

                    // Nothing has been shot yet when the path is still empty, so there is no file
                    // to look for.
                    if (!pictureImagePath.equals("")) {

                        File imgFile = new File(pictureImagePath);

                        if (imgFile.exists()) {

                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            try {
                                ei = new ExifInterface(imgFile.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                            Matrix matrix = new Matrix();

                            switch (orientation) {

                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    matrix.setRotate(90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    matrix.setRotate(180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    matrix.setRotate(270);
                                    break;

                            }

                            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                            imgFoto.setImageBitmap(myBitmap);

                        }

                    }
                }

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Starts a chooser for an ACTION_PICK intent of image type. The result comes back under
     * PICK_IMAGE.
     */
    public void openGallery() {

        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        gallery.setType("image/");
        startActivityForResult(Intent.createChooser(gallery, "Seleccione la Aplicación"), PICK_IMAGE);

    }

    private void openBackCamera() {

        // The pattern gives 15 characters of digits and an underscore, down to the second, so two
        // shots within the same second share one file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Stored before launch, because onActivityResult finds the photo through this field.
        pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;
        File file = new File(pictureImagePath);
        Uri outputFileUri = Uri.fromFile(file);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this, this.getApplicationContext().getPackageName() + ".provider", file));

        } else {

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        }

        // Code 1 sends the result to the camera branch of onActivityResult.
        startActivityForResult(cameraIntent, 1);

    }

    /**
     * Returns the image turned upright. content URIs take their degrees from the MediaStore
     * ORIENTATION column, and other URIs from the EXIF tag of the file at the URI's path. The
     * Context is used only for its ContentResolver.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Context context, Uri selectedImage) throws IOException {

        if (selectedImage.getScheme().equals("content")) {

            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(selectedImage, projection, null, null, null);

            // With no row, the image is returned unrotated. A value of 0 still goes through
            // rotateImage with a zero-degree matrix.
            if (c.moveToFirst()) {

                final int rotation = c.getInt(0);
                c.close();

                return rotateImage(img, rotation);

            }

            c.close();
            return img;

        } else {

            ExifInterface ei = new ExifInterface(selectedImage.getPath());
            // A missing tag defaults to ORIENTATION_NORMAL, which falls to default and returns the
            // image unchanged.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(img, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(img, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(img, 270);
                default:
                    return img;
            }

        }

    }

    /**
     * Rotates about the origin and lets createBitmap fit the result. For example, 100×50 at 90°
     * gives 50×100, with filtering on.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }

    private boolean validaPermisos() {

        // Before Android M, permissions are granted at install, so the camera can open right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if ((checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }

        // When the system says to explain first, the dialog asks before requesting. Otherwise both
        // permissions are requested at once. In both cases this returns false, and the camera
        // opens later from onRequestPermissionsResult.
        if ((shouldShowRequestPermissionRationale(CAMERA)) || (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE))) {

            cargarDialogoRecomendacion();

        } else {

            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, 100);

        }

        return false;

    }

    /**
     * Explains why the permissions are needed. Aceptar requests them again with code 100.
     */
    private void cargarDialogoRecomendacion() {

        AlertDialog.Builder dialogo = new AlertDialog.Builder(ctx);

        dialogo.setTitle("Permisos Desactivados");
        dialogo.setMessage("Debe aceptar los permisos para el correcto funcionamiento de la App");

        dialogo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            // Reached only from validaPermisos after its API-level check, so requestPermissions is
            // available here.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, 100);

            }

        });

        dialogo.show();

    }

    /**
     * Offered after a denial. "si" opens this app's system settings page, and "no" shows a toast
     * and closes the list.
     */
    private void solicitarPermisosManual() {

        final CharSequence[] opciones = {"si", "no"};
        final AlertDialog.Builder alertOpciones = new AlertDialog.Builder(ctx);
        alertOpciones.setTitle("¿Desea configurar los permisos de forma manual?");

        alertOpciones.setItems(opciones, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The choice is matched by its label text, so the labels and this test must stay
                // in step.
                if (opciones[i].equals("si")) {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);

                    startActivity(intent);

                } else {

                    Toast.makeText(getApplicationContext(), "Los permisos no fueron aceptados", Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();

                }

            }

        });

        alertOpciones.show();

    }

    /**
     * Scales each axis on its own when either side exceeds its bound, so the aspect ratio can
     * change. For example, 2000×500 with bounds 800×800 gives scales 0.4 and 1.6, which produces
     * 800×800.
     */
    public Bitmap redimensionarImagen(Bitmap btm, float anchoNuevo, float altoNuevo) {

        int ancho = btm.getWidth();
        int alto = btm.getHeight();

        // Both sides within bounds means the same bitmap object is returned, not a copy.
        if (ancho > anchoNuevo || alto > altoNuevo) {

            float escalaAncho = anchoNuevo / ancho;
            float escalaAlto = altoNuevo / alto;

            Matrix matrix = new Matrix();
            matrix.postScale(escalaAncho, escalaAlto);

            Bitmap resizedBitmap = Bitmap.createBitmap(btm, 0, 0, ancho, alto, matrix, false);
            return resizedBitmap;

        } else {

            return btm;

        }

    }

    /**
     * Saves online. onPreExecute shows the upload banner, doInBackground runs guardar, and
     * onPostExecute hides the banner and either resets the form or shows an error.
     */
    class MyTaskGuardar extends AsyncTask<String, String, String> {

        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showAlertWithProgressSave("Por favor espere", "Guardando los datos");

        }

        @Override
        protected String doInBackground(String... strings) {

            // The outcome travels in the resultado field. The value returned to onPostExecute is
            // always empty.
            resultado = guardar();

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (Alerter.isShowing()) {
                Alerter.hide();
            }

            // Any text containing "exito" counts as success. Everything else is treated as an
            // exception message.
            if (resultado.contains("exito")) {

                showAlertExito("Exito!", "Conteo almacenado satisfactoriamente!");

                imgFoto.setImageDrawable(null);
                hayImagen = false;

                txtConteoFisico.getText().clear();
                txtNumeroMuestras.getText().clear();
                txtResponsable.getText().clear();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Error!");
                builder.setIcon(R.drawable.close);
                builder.setMessage("Error al guardar los datos: " + resultado);
                // The dialog cannot be cancelled, so OK is the only way out, and it closes the
                // activity with the unsaved form.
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
     * Loads the laboratorio level and resets the three levels below it. Its error dialog also ends
     * the activity.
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

            showAlertWithProgressListado("Por favor espere", "Obteniendo datos");

        }

        @Override
        protected String doInBackground(String... strings) {

            // Offline, the saved caches are loaded first and the laboratorios are taken from them
            // unfiltered. The lower lists keep their current contents, which are empty on first
            // load.
            if (MODULO.SINCONEXION) {

                recuperarDatosLocales();

                // Assigns the cache object itself, so both fields point to one list afterwards.
                listadoLaboratorios = listadoLaboratorios1;
                resultado = "exito";

            } else {

                resultado = obtenerListadoLaboratorios();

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

                // A raw ArrayAdapter shows each item's toString. Building all four adapters here
                // restarts the cascade from the first laboratorio.
                cboLaboratiorio.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoLaboratorios));
                cboSala.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoSalas));
                cboTipoEstanque.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoTiposEstanques));
                cboEstanqueCiclo.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoEstanqueCiclos));

            } else {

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
     * Runs on each laboratorio change and shows no banner. Its onPostExecute resets the three
     * lower spinners, and the new sala adapter fires the sala listener, which continues the
     * cascade.
     */
    class MyTaskListadoSalas extends AsyncTask<String, String, String> {

        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            // Offline, the rows come from the full cache listadoSalas1, keeping those whose
            // IdExtra (trimmed) equals the chosen laboratorio id. The three lists are replaced by
            // new ones, so the adapters on screen keep theirs until onPostExecute and the two lower
            // lists start empty.
            if (MODULO.SINCONEXION) {

                listadoSalas = new ArrayList<>();
                listadoTiposEstanques = new ArrayList<>();
                listadoEstanqueCiclos = new ArrayList<>();

                for (ModeloComboBox item : listadoSalas1) {

                    if (item.getIdExtra().trim().equals(_ID_LABORATIORIO)) {
                        listadoSalas.add(item);
                    }

                }

                resultado = "exito";

            } else {

                resultado = obtenerListadoSalas();

            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // No banner was shown by this task, so there is none to hide here, unlike in
            // MyTaskListado.
            if (resultado.contains("exito")) {

                cboSala.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoSalas));
                cboTipoEstanque.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoTiposEstanques));
                cboEstanqueCiclo.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoEstanqueCiclos));

            } else {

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
     * Runs on each sala change. Offline, it keeps the cached tipos whose trimmed IdExtra equals
     * the sala id, and it resets the ciclo list.
     */
    class MyTaskListadoTiposEstanques extends AsyncTask<String, String, String> {

        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            if (MODULO.SINCONEXION) {

                listadoTiposEstanques = new ArrayList<>();
                listadoEstanqueCiclos = new ArrayList<>();

                for (ModeloComboBox item : listadoTiposEstanques1) {

                    // For example, an IdExtra of " 7 " trims to "7" and matches when _ID_SALA is
                    // "7". An item whose IdExtra is null would throw here.
                    if (item.getIdExtra().trim().equals(_ID_SALA)) {
                        listadoTiposEstanques.add(item);
                    }

                }

                resultado = "exito";

            } else {

                resultado = obtenerListadoTiposEstanques();

            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (resultado.contains("exito")) {

                cboTipoEstanque.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoTiposEstanques));
                cboEstanqueCiclo.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoEstanqueCiclos));

            } else {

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
     * Runs on each tipo change and fills only the last spinner.
     */
    class MyTaskListadoEstanqueCiclo extends AsyncTask<String, String, String> {

        String resultado = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            if (MODULO.SINCONEXION) {

                listadoEstanqueCiclos = new ArrayList<>();

                for (ModeloComboBox item : listadoEstanqueCiclos1) {

                    // A ciclo is kept only when both ids match. For example, with sala "7" and
                    // tipo "2", an item with IdExtra "7" and IdExtra2 "3" is skipped.
                    if (item.getIdExtra().trim().equals(_ID_SALA) &&
                            item.getIdExtra2().trim().equals(_ID_TIPO_ESTANQUE)) {
                        listadoEstanqueCiclos.add(item);
                    }

                }

                resultado = "exito";

            } else {

                resultado = obtenerListadoEstanquesCiclos();

            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (resultado.contains("exito")) {

                // The new adapter fires the ciclo listener, which records _ID_ESTANQUE_CICLO for
                // the next save.
                cboEstanqueCiclo.setAdapter(new ArrayAdapter(ctx, R.layout.texto_grande_cbo, listadoEstanqueCiclos));

            } else {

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

}
