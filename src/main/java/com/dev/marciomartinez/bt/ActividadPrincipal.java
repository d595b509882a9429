/*
 * Main screen of an Android app that reads and writes two SQL Server databases, called Nube and
 * Local, over the jTDS JDBC driver. onCreate builds both connection URLs from SharedPreferences
 * and then probes them in the background. If neither server answers, the app either switches to
 * offline mode or shows a dialog where the user enters and tests server settings. If a server
 * answers, the device MAC address is checked with a stored procedure that returns the user id and
 * role flags, and those flags in MODULO decide which buttons validarBotones shows. The download
 * task copies catalog lists into the "ListasLocales" preferences as Gson JSON, and the sync task
 * uploads the ModeloBoleta records saved there.
 */
package com.dev.marciomartinez.bt;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapadoo.alerter.Alerter;

import java.lang.reflect.Type;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActividadPrincipal extends AppCompatActivity  implements  NavigationView.OnNavigationItemSelectedListener{

    /**
     * Nube connection parts. onCreate reads them from the preferences file whose name is stored
     * under "nombre" in "SERVIDORNUBE". IngresoInicialServidor also checks ipNube for emptiness to
     * choose between offline mode and the setup dialog.
     */
    String ipNube,puertoNube,baseDatosNube,usuarioNube,contrasenaNube;
    /**
     * Local connection parts, read the same way as the Nube ones but through the name stored in
     * "SERVIDORLOCA".
     */
    String ipLocal,puertoLocal,baseDatosLocal,usuarioLocal,contrasenaLocal;
    /**
     * jTDS URLs that onCreate builds from the fields above. IniciarApp and IniciarApp2 probe
     * exactly these strings, and on success copy them into the static active-connection fields.
     */
    String cadenaNube,cadenaLocal;
    /**
     * URLs that the Comprobar button builds from the dialog text boxes. The OK button after
     * Guardar makes them the active connections, so they hold what was last tested, not what is
     * currently typed.
     */
    String cadenaConexionNube, cadenaConexionLocal;
    /**
     * Result of the last Comprobar press; Guardar refuses to save unless it is true. It is reset
     * to false each time IngresoInicialServidor runs.
     */
    boolean pruebaExitosa;
    /**
     * Probe results. IniciarApp2 writes them on the MyTask worker thread, and MyTask.onPostExecute
     * reads them afterwards on the UI thread.
     */
    boolean conectadoNube, conectadoLocal;
    /**
     * Active connection URLs. They are static, so every instance of this activity and every upload
     * or download method reads the same value. They stay null until a probe succeeds or the setup
     * dialog publishes them.
     */
    public static String conPrincipalNube,conPrincipalLocal;
    /**
     * Which servers answered the last probe. permisoAutorizacion2 picks its connection from these,
     * while the upload and download methods look at DETECTOR.DISPONIBLE1 and DISPONIBLE2 instead.
     */
    boolean disponibleNube,disponibleLocal;

    /**
     * Catalog lists that obtenerListadosNube fills and guardarRegistrosLocalesCN writes to
     * "ListasLocales". Each download clears a list before refilling it, so repeated downloads do
     * not pile up entries.
     */
    List<ModeloComboBox> listadoCategorias=new ArrayList<>();
    List<ModeloComboBox> listadoSubCategorias=new ArrayList<>();
    List<ModeloComboBox> listadoEstados=new ArrayList<>();
    /**
     * Detail rows of the boleta being uploaded. guardar replaces this list with the JSON stored
     * under the boleta's id.
     */
    List<ModeloComboBox> listadoDetalle=new ArrayList<>();
    /**
     * Saved boletas waiting for upload, loaded from the "ListaBoletas" key. During a sync, the
     * ones already uploaded are removed from this list.
     */
    List<ModeloBoleta> listadoBoletas=new ArrayList<>();
    List<ModeloComboBox> listadoTiposVehiculos= new ArrayList<>();
    /**
     * Distinct unit codes and plate numbers from the codes procedure, each trimmed and upper-cased
     * before being compared or stored.
     */
    List<String>listadoCodUnidad = new ArrayList<>();
    List<String>listadoNumPlacas=new ArrayList<>();
    /**
     * Correction groups, one per pair of upper-cased category and unit code, built row by row in
     * obtenerListadosNube.
     */
    List<ModeloCategoriaBoleta> listadoCorrecciones=new ArrayList<>();

    /**
     * Image paths of the boleta currently being uploaded. The sync loop points this field at each
     * boleta's list before calling guardar, and guardar sends every entry in it.
     */
    List<String> listadoImagenes=new ArrayList<>();

    List<ModeloConteos> listado=new ArrayList<>();

    /**
     * Wires up the drawer, options and buttons, loads both server configurations and starts the
     * connection probe. The first run in the process uses MyTask, which shows a progress dialog
     * and then checks the device. Later runs use IniciarApp on a plain thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividad_principal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's drawer icon to the drawer state. syncState draws the icon
        // in the drawer's current position.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // With the tint list cleared, menu icons keep their own colours instead of being tinted.
        navigationView.setItemIconTintList(null);

        // Opens Boleta only when both fine and coarse location are already granted. Otherwise it
        // asks for both with request code 1000, and onRequestPermissionsResult opens Boleta once
        // both come back granted.
        findViewById(R.id.btnRegistro).setOnClickListener(view -> {

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){

                startActivity(new Intent(this, Boleta.class));
            }
            else{
                ActivityCompat.requestPermissions(this,
                        new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},1000);
            }
            });

        // Sync and download run their database work in AsyncTask workers. Their progress banners
        // are shown in onPreExecute and hidden in onPostExecute.
        findViewById(R.id.btnSincronizar).setOnClickListener(view ->new MyTaskSincronizar().execute());

        findViewById(R.id.btnDescargar).setOnClickListener(view -> new MyTaskListadoRegistrosNube().execute());
        findViewById(R.id.btnRegistroBinesEnvio).setOnClickListener(view->
        {
            startActivity(new Intent(this,BitacoraBin.class));
        });

        findViewById(R.id.btnVisorBoleta).setOnClickListener(view->{startActivity(new Intent(this,BoletasVisor.class));});

        // In offline mode the two server-dependent buttons are hidden right away.
        if(MODULO.SINCONEXION) {  findViewById(R.id.btnSincronizar).setVisibility(View.GONE);  findViewById(R.id.btnDescargar).setVisibility(View.GONE);}


        // Two-step lookup. "SERVIDORNUBE" and "SERVIDORLOCA" hold only a file name under "nombre",
        // and that file holds the connection fields. The setup dialog writes "PRINCIPALNUBE" and
        // "PRINCIPALLOCAL" as those names.
        SharedPreferences pref= getSharedPreferences("SERVIDORNUBE", Context.MODE_PRIVATE);
        String servidorNube =pref.getString("nombre","");
        SharedPreferences pref2= getSharedPreferences("SERVIDORLOCA", Context.MODE_PRIVATE);
        String servidorLocal =pref2.getString("nombre","");

        // The label is trimmed before it is used as a preferences file name, so surrounding spaces
        // in the stored name do not point at a different file.
        SharedPreferences prefNube= getSharedPreferences(servidorNube.trim(), Context.MODE_PRIVATE);

        //Datos de Conexion
        ipNube ="192.168.2.223";
        puertoNube ="1433";
        baseDatosNube = "Transporte";
        usuarioNube = "";
        contrasenaNube = "";

        //Datos de Conexion
        ipNube=prefNube.getString("miIp","");
        puertoNube=prefNube.getString("miPuerto","");
        baseDatosNube = prefNube.getString("miBaseDatos","");
        usuarioNube = prefNube.getString("miUsuario","");
        contrasenaNube = prefNube.getString("miContra","");
        //Cadena de Conexion a Servidor Principal Nube
        cadenaNube = "jdbc:jtds:sqlserver://"+ipNube+":"+puertoNube +";databaseName="+baseDatosNube
                +";user="+usuarioNube
                +";password="+contrasenaNube;
        // The Local configuration file is found through the same label lookup as the Nube one.
        SharedPreferences prefLocal= getSharedPreferences(servidorLocal.trim(), Context.MODE_PRIVATE);

        //Datos de Conexion
        ipLocal =prefLocal.getString("miIp","");
        puertoLocal =prefLocal.getString("miPuerto","");
        baseDatosLocal = prefLocal.getString("miBaseDatos","");
        usuarioLocal = prefLocal.getString("miUsuario","");
        contrasenaLocal = prefLocal.getString("miContra","");

        //Cadena de Conexion a Servidor Principal Local
        cadenaLocal = "jdbc:jtds:sqlserver://"+ipLocal+":"+puertoLocal +";databaseName="+baseDatosLocal
                +";user="+usuarioLocal
                +";password="+contrasenaLocal;

        // DETECTOR.DETECCIONCON is static, so only the first onCreate in the process runs MyTask.
        // Later ones, for example after the activity is recreated, probe with IniciarApp, which
        // shows no progress and does not repeat the MAC check.
        if (DETECTOR.DETECCIONCON==false){
            new MyTask().execute("");
            DETECTOR.DETECCIONCON=true;}
        else{new Thread(this::IniciarApp).start();}

        // Runs at once with whatever flags MODULO holds now. The authorization path calls it again
        // after the user's row arrives, which updates the buttons.
        validarBotones();

    }


    /**
     * Refreshes the title on every start, so changes made in the configuration screens show up
     * when the user returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CargarDatosBase();
    }

    //Establecer conexiones a las bases de datos
    public void IniciarApp(){
        // Probes each server once by opening a connection and closing it straight away. Only a
        // successful probe copies the URL into the static field and sets its DETECTOR flag. The
        // six-second login timeout is set on DriverManager, so it applies to every connection
        // opened in the process afterwards.
        boolean conPrincipalNubeValida =false, conPrincipalLocalValida=false;
        //Conexion Principal Nube
        try {
            // Replaces this thread's StrictMode policy with one that only detects violations and
            // sets no death penalty, so the network calls below are not stopped. The same line in
            // methods that run on the UI thread is what lets them reach the database from there.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
            // Loading the class registers the jTDS driver with DriverManager, so the jdbc:jtds URL
            // can be resolved.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            DriverManager.setLoginTimeout(6);
            Connection connection = DriverManager.getConnection(cadenaNube);
            connection.close();
            conPrincipalNube = cadenaNube;
            DETECTOR.DISPONIBLE1 = true;
            conPrincipalNubeValida=true;
        }catch(Exception e){ }
        //Conexion Principal Local
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            DriverManager.setLoginTimeout(6);
            Connection connection = DriverManager.getConnection(cadenaLocal);
            connection.close();
            conPrincipalLocal = cadenaLocal;
            DETECTOR.DISPONIBLE2 = true;
            conPrincipalLocalValida=true;
        }catch(Exception e){}
        //Si ambas conexiones son fallidas se abre el dialogo de configuracion de los servidores
        if (conPrincipalNubeValida==false && conPrincipalLocalValida==false) {
            runOnUiThread(this::IngresoInicialServidor);
            DETECTOR.DETECTAR = false;
            DETECTOR.DISPONIBLE1 = false;
            DETECTOR.DISPONIBLE2 = false;
        }else{
            // At least one server answered, and its result is recorded for permisoAutorizacion2.
            // Unlike MyTask, this path does not run the MAC authorization.
            disponibleNube=conPrincipalNubeValida;
            disponibleLocal=conPrincipalLocalValida;
        }
    }

    /**
     * Coming back from another screen refreshes the title and the button visibility, because those
     * screens may have changed the saved names or the MODULO flags.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        CargarDatosBase();
        validarBotones();

    }

    //Cargando los datos almacenados en sharedPreferences al titulo
    public void CargarDatosBase(){
        // Title settings live in "ArchivoDatosApp". The stored image path is read but only the two
        // names reach the title.
        SharedPreferences pref= getSharedPreferences("ArchivoDatosApp", Context.MODE_PRIVATE);
        String Titulo= pref.getString("miNombreP","");
        String SubTitulo=pref.getString("miNombreS","");
        String Image=pref.getString("miImagen","");

        // An empty saved title falls back to a fixed default. With nothing saved, the title
        // becomes that default followed by a trailing space, because the empty subtitle is still
        // joined with a blank.
        String titulo=Titulo.equals("")? "CheckList Transport":Titulo;
        String subTitulo=SubTitulo.equals("")? "":SubTitulo;

        setTitle(titulo+" "+subTitulo);

    }

    //Pedir datos de los servidores
    public void IngresoInicialServidor(){

        // Builds the setup dialog, which cannot be cancelled, but shows it only when neither IP is
        // saved. The button listeners below are attached in every case, and the dialog itself
        // stays open until a successful save.
        final AlertDialog.Builder mBuilder= new AlertDialog.Builder(this);
        View mView=getLayoutInflater().inflate(R.layout.ly_configuracionservidor,null);

        //Asignando las componentes del layout a las variables
        final EditText txtDireccionIp=(EditText)mView.findViewById(R.id.txtDireccionIp);
        final EditText txtPuerto=(EditText)mView.findViewById(R.id.txtPuerto);
        final EditText txtBaseDatos=(EditText)mView.findViewById(R.id.txtBaseDatos);
        final EditText txtUsuario=(EditText)mView.findViewById(R.id.txtUsuario);
        final EditText txtContrasena=(EditText)mView.findViewById(R.id.txtContrasena);

        final EditText txtDireccionIp2=(EditText)mView.findViewById(R.id.txtDireccionIp2);
        final EditText txtPuerto2=(EditText)mView.findViewById(R.id.txtPuerto2);
        final EditText txtBaseDatos2=(EditText)mView.findViewById(R.id.txtBaseDatos2);
        final EditText txtUsuario2=(EditText)mView.findViewById(R.id.txtUsuario2);
        final EditText txtContrasena2=(EditText)mView.findViewById(R.id.txtContrasena2);

        Button btnGuardar=(Button)mView.findViewById(R.id.btnGuardar);
        Button btnComprobar=(Button)mView.findViewById(R.id.btnComprobar);

        mBuilder.setView(mView);
        final AlertDialog dialogIngreso=mBuilder.create();
        dialogIngreso.setCancelable(false);

        // A saved IP means a configuration exists but could not be reached. In that case the app
        // enters offline mode (MODULO.SINCONEXION) and hides sync and download instead of asking
        // again. All three non-empty branches do the same thing.
        if(ipNube.equals("")==false && ipLocal.equals("")==false) {
            MODULO.SINCONEXION=true;
            validarBotones();
            if(MODULO.SINCONEXION){
                findViewById(R.id.btnSincronizar).setVisibility(View.GONE);
                findViewById(R.id.btnDescargar).setVisibility(View.GONE);
            }


        }else if(ipNube.equals("")==false) {
            MODULO.SINCONEXION=true;
            validarBotones();
            if(MODULO.SINCONEXION){
                findViewById(R.id.btnSincronizar).setVisibility(View.GONE);
                findViewById(R.id.btnDescargar).setVisibility(View.GONE);
            }
        }else if(ipLocal.equals("")==false){
            MODULO.SINCONEXION=true;
            validarBotones();
            if(MODULO.SINCONEXION){
                findViewById(R.id.btnSincronizar).setVisibility(View.GONE);
                findViewById(R.id.btnDescargar).setVisibility(View.GONE);
            }
        }else{
            dialogIngreso.show();
        }
        // Cleared so that Guardar needs a fresh successful Comprobar during this dialog session.
        pruebaExitosa=false;



        // Picks one of four cases, depending on which group of five fields is entirely non-empty:
        // both groups, Nube only, Local only, or neither. A field holding only spaces counts as
        // filled, though values are trimmed when the URL is built. For example, Nube filled but
        // Local's port empty falls to the Nube-only case.
        btnComprobar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(txtDireccionIp.getText().toString().equals("")==false
                        && txtPuerto.getText().toString().equals("")==false
                        && txtBaseDatos.getText().toString().equals("")==false
                        && txtUsuario.getText().toString().equals("")==false
                        && txtContrasena.getText().toString().equals("")==false
                        && txtDireccionIp2.getText().toString().equals("")==false
                        && txtPuerto2.getText().toString().equals("")==false
                        && txtBaseDatos2.getText().toString().equals("")==false
                        && txtUsuario2.getText().toString().equals("")==false
                        && txtContrasena2.getText().toString().equals("")==false){

                    // Each test blocks the UI thread until the driver connects or gives up; the
                    // StrictMode swap is what allows network access here. Success shows a
                    // confirmation and sets pruebaExitosa.
                    try {
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
                        Class.forName("net.sourceforge.jtds.jdbc.Driver");
                        cadenaConexionNube = "jdbc:jtds:sqlserver://"+txtDireccionIp.getText().toString().trim()
                                +":"+txtPuerto.getText().toString().trim()
                                +";databaseName="+txtBaseDatos.getText().toString().trim()
                                +";user="+txtUsuario.getText().toString().trim()
                                +";password="+txtContrasena.getText().toString().trim();
                        Connection connection = DriverManager.getConnection(cadenaConexionNube);
                        connection.close();
                        // Dialogo de alerta
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Exito");
                        alertDialog.setMessage("Conexión establecida con exito (Servidor Nube)");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=true;


                    }
                    catch (ClassNotFoundException e) {
                        // Each failure type shows the same message and clears pruebaExitosa. The
                        // stack trace goes only to the log.
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();

                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor de la nube");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;

                    } catch (SQLException e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor de la nube");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor de la nube");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    }

                    // The Local test runs whatever the Nube test returned, so both results appear
                    // as separate dialogs, one over the other.
                    try {
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
                        Class.forName("net.sourceforge.jtds.jdbc.Driver");
                        cadenaConexionLocal = "jdbc:jtds:sqlserver://"+txtDireccionIp2.getText().toString().trim()
                                +":"+txtPuerto2.getText().toString().trim()
                                +";databaseName="+txtBaseDatos2.getText().toString().trim()
                                +";user="+txtUsuario2.getText().toString().trim()
                                +";password="+txtContrasena2.getText().toString().trim();
                        Connection connection = DriverManager.getConnection(cadenaConexionLocal);
                        connection.close();
                        // Dialogo de alerta
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Exito");
                        alertDialog.setMessage("Conexión establecida con exito (Servidor Local)");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        // Success here keeps the value the Nube test left, and the failure
                        // branches below clear it. So the flag ends true only when both servers
                        // connect: if Nube fails and Local succeeds, it stays false.
                        if ((pruebaExitosa==true)==false)
                        {pruebaExitosa=false;}
                        else {pruebaExitosa=true;}


                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();

                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;

                    } catch (SQLException e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    }

                }else if(txtDireccionIp.getText().toString().equals("")==false
                        && txtPuerto.getText().toString().equals("")==false
                        && txtBaseDatos.getText().toString().equals("")==false
                        && txtUsuario.getText().toString().equals("")==false
                        && txtContrasena.getText().toString().equals("")==false){

                    // Nube-only case: pruebaExitosa reflects this single test.
                    try {
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
                        Class.forName("net.sourceforge.jtds.jdbc.Driver");
                        cadenaConexionNube = "jdbc:jtds:sqlserver://"+txtDireccionIp.getText().toString().trim()
                                +":"+txtPuerto.getText().toString().trim()
                                +";databaseName="+txtBaseDatos.getText().toString().trim()
                                +";user="+txtUsuario.getText().toString().trim()
                                +";password="+txtContrasena.getText().toString().trim();
                        Connection connection = DriverManager.getConnection(cadenaConexionNube);
                        connection.close();
                        // Dialogo de alerta
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Exito");
                        alertDialog.setMessage("Conexión establecida con exito (Servidor Nube)");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=true;


                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();

                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor de la nube");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;

                    } catch (SQLException e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor de la nube");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor de la nube");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    }



                }else if(txtDireccionIp2.getText().toString().equals("")==false
                        && txtPuerto2.getText().toString().equals("")==false
                        && txtBaseDatos2.getText().toString().equals("")==false
                        && txtUsuario2.getText().toString().equals("")==false
                        && txtContrasena2.getText().toString().equals("")==false){

                    // Local-only case: pruebaExitosa reflects this single test, in the same way as
                    // the Nube-only case.
                    try {
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
                        Class.forName("net.sourceforge.jtds.jdbc.Driver");
                        cadenaConexionLocal = "jdbc:jtds:sqlserver://"+txtDireccionIp2.getText().toString().trim()
                                +":"+txtPuerto2.getText().toString().trim()
                                +";databaseName="+txtBaseDatos2.getText().toString().trim()
                                +";user="+txtUsuario2.getText().toString().trim()
                                +";password="+txtContrasena2.getText().toString().trim();
                        Connection connection = DriverManager.getConnection(cadenaConexionLocal);
                        connection.close();
                        // Dialogo de alerta
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Exito");
                        alertDialog.setMessage("Conexión establecida con exito (Servidor Local)");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=true;


                    }
                    catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();

                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;

                    } catch (SQLException e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Error en la Conexión");
                        alertDialog.setMessage("Algunos de los datos son incorrectos de la configuración del servidor local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        pruebaExitosa=false;
                    }


                }else {
                    // Neither group of five is complete, so nothing is tested and the flag is
                    // cleared.
                    final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                    alertDialog.setTitle("Validación");
                    alertDialog.setMessage("Debe ingresar los datos correspondientes");
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();

                    alertDialog.show();
                    pruebaExitosa=false;
                }
            }

        });


        // First checks whether each server name is already in its comma-separated server list.
        // Then it saves by the same four-case field rule as Comprobar, and only when pruebaExitosa
        // is true; otherwise it asks the user to test first.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Recuperando servidores guardados en sharedPreferences
                SharedPreferences prefNube= getSharedPreferences("SERVIDORESNUBE", Context.MODE_PRIVATE);
                String servidores =prefNube.getString("servidores","");
                SharedPreferences prefLocal= getSharedPreferences("SERVIDORESLOCAL", Context.MODE_PRIVATE);
                String servidoresLocal =prefLocal.getString("servidores","");
                //Validando que no existan registros repetidos
                String buscar=("PRINCIPALNUBE").toString().trim().toUpperCase();
                // The index of the last match is kept. For example, a stored list "PRINCIPALNUBE,"
                // splits into one element, because split drops trailing empty strings; that
                // element matches at index 0, so yaExisteNube becomes true.
                String[] resultado=servidores.split(",");
                int tamaño=resultado.length;
                int respuesta=-1;
                for (int j=0;j<tamaño;j++){
                    String servidor=resultado[j];
                    if(servidor.toString().trim().toUpperCase().equals(buscar)){
                        respuesta=j;
                    }
                }
                boolean yaExisteNube=false;
                if(respuesta>=0)
                { yaExisteNube=true; }
                else {yaExisteNube=false;}

                //Validando que no existan registros repetidos
                String buscar2=("PRINCIPALLOCAL").toString().trim().toUpperCase();
                // Same duplicate search as for Nube, over the Local list and the "PRINCIPALLOCAL"
                // name.
                String[] resultado2=servidoresLocal.split(",");
                int tamaño2=resultado2.length;
                int respuesta2=-1;
                for (int k=0;k<tamaño2;k++){
                    String servidor2=resultado2[k];
                    if(servidor2.toString().trim().toUpperCase().equals(buscar2)){
                        respuesta2=k;
                    }
                }
                boolean yaExisteLocal=false;
                if(respuesta2>=0)
                { yaExisteLocal=true; }
                else { yaExisteLocal=false; }

                //Validando que no se esten quedando campos vacios
                if(txtDireccionIp.getText().toString().equals("")==false
                        && txtPuerto.getText().toString().equals("")==false
                        && txtBaseDatos.getText().toString().equals("")==false
                        && txtUsuario.getText().toString().equals("")==false
                        && txtContrasena.getText().toString().equals("")==false
                        && txtDireccionIp2.getText().toString().equals("")==false
                        && txtPuerto2.getText().toString().equals("")==false
                        && txtBaseDatos2.getText().toString().equals("")==false
                        && txtUsuario2.getText().toString().equals("")==false
                        && txtContrasena2.getText().toString().equals("")==false){

                    //Validando que la conexión haya sido probada
                    if(pruebaExitosa==true){

                        //Configurando las variables de la conexion principal Nube a SharedPreferences
                        SharedPreferences pref2= getSharedPreferences("PRINCIPALNUBE", Context.MODE_PRIVATE);
                        // commit writes synchronously and returns after the file is updated, so
                        // the values are in place before any later onCreate reads them.
                        SharedPreferences.Editor editor2= pref2.edit();
                        editor2.putString("miIp",txtDireccionIp.getText().toString().trim());
                        editor2.putString("miPuerto",txtPuerto.getText().toString().trim());
                        editor2.putString("miBaseDatos",txtBaseDatos.getText().toString().trim());
                        editor2.putString("miUsuario",txtUsuario.getText().toString().trim());
                        editor2.putString("miContra",txtContrasena.getText().toString().trim());
                        editor2.commit();

                        //Configurando las variables de la conexion principal Local a SharedPreferences
                        SharedPreferences pref3= getSharedPreferences("PRINCIPALLOCAL", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor3= pref3.edit();
                        editor3.putString("miIp",txtDireccionIp2.getText().toString().trim());
                        editor3.putString("miPuerto",txtPuerto2.getText().toString().trim());
                        editor3.putString("miBaseDatos",txtBaseDatos2.getText().toString().trim());
                        editor3.putString("miUsuario",txtUsuario2.getText().toString().trim());
                        editor3.putString("miContra",txtContrasena2.getText().toString().trim());
                        editor3.commit();
                        //Configurando la etiqueta de la bd principal Nube en sharedPreferences
                        SharedPreferences pref4= getSharedPreferences("SERVIDORNUBE", Context.MODE_PRIVATE);
                        // These labels are what onCreate follows to find the two files just
                        // written.
                        SharedPreferences.Editor editor4= pref4.edit();
                        editor4.putString("nombre","PRINCIPALNUBE");
                        editor4.commit();
                        //Configurando la etiqueta de la bd principal Local en sharedPreferences
                        SharedPreferences pref5= getSharedPreferences("SERVIDORLOCA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor5= pref5.edit();
                        editor5.putString("nombre","PRINCIPALLOCAL".toString());
                        editor5.commit();

                        //Agregando en la lista de bases de datos
                        String nombre="PRINCIPALNUBE";
                        String separador=",";
                        String listado;
                        // When the name is missing, the whole "servidores" value is overwritten
                        // with just "PRINCIPALNUBE,". When it is present, the list is left as it
                        // is.
                        if(yaExisteNube==false){
                            //Guardando lista en SharedPreferences nube
                            listado=nombre+separador;
                            SharedPreferences prefservidores2= getSharedPreferences("SERVIDORESNUBE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorservidores= prefservidores2.edit();
                            editorservidores.putString("servidores",listado);
                            editorservidores.commit();

                        }

                        //Agregando en la lista de bases de datos
                        String nombre2="PRINCIPALLOCAL";
                        String separador2=",";
                        String listado2;
                        // Same rule for the Local list: it is written as "PRINCIPALLOCAL," only
                        // when that name was not found.
                        if(yaExisteLocal==false){
                            //Guardando lista en SharedPreferences local
                            listado2=nombre2+separador2;
                            SharedPreferences prefservidores4= getSharedPreferences("SERVIDORESLOCAL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorservidores2= prefservidores4.edit();
                            editorservidores2.putString("servidores",listado2);
                            editorservidores2.commit();
                        }


                        //Creando el dialog que se mostrara
                        final AlertDialog alert2= new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alert2.setTitle("Exito");
                        alert2.setCancelable(false);
                        alert2.setMessage("Configuración de los servidores guardada con exito!");
                        // On OK, the URLs from the last Comprobar become the active connections,
                        // both servers are marked available and the setup dialog closes. Then the
                        // MAC check runs at once if ACCESS_WIFI_STATE is granted; otherwise it
                        // requests that permission with code 1998.
                        alert2.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                conPrincipalNube=cadenaConexionNube;
                                conPrincipalLocal=cadenaConexionLocal;
                                DETECTOR.DISPONIBLE1= true;
                                DETECTOR.DISPONIBLE2= true;
                                dialogIngreso.dismiss();
                                if (ContextCompat.checkSelfPermission(ActividadPrincipal.this,Manifest.permission.ACCESS_WIFI_STATE)!=PackageManager.PERMISSION_GRANTED){
                                    //Solicita permiso
                                    ActivityCompat.requestPermissions(ActividadPrincipal.this,new String[]{Manifest.permission.ACCESS_WIFI_STATE},1998);

                                }else {
                                        permisoAutorizacion();
                                }
                            }
                        });
                        alert2.show();



                    }else {
                        // Fields are complete but no successful test was recorded, so nothing is
                        // written.
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();

                        alertDialog.setTitle("Comprobar");
                        alertDialog.setMessage("Debe comprobar la conexión con el servidor de la nube y local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();}


                }else if(txtDireccionIp.getText().toString().equals("")==false
                        && txtPuerto.getText().toString().equals("")==false
                        && txtBaseDatos.getText().toString().equals("")==false
                        && txtUsuario.getText().toString().equals("")==false
                        && txtContrasena.getText().toString().equals("")==false){

                    //Validando que la conexión haya sido probada
                    if(pruebaExitosa==true){

                        //Configurando las variables de la conexion principal Nube a SharedPreferences
                        SharedPreferences pref2= getSharedPreferences("PRINCIPALNUBE", Context.MODE_PRIVATE);
                        // Nube-only save: only the PRINCIPALNUBE file and the Nube label are
                        // written.
                        SharedPreferences.Editor editor2= pref2.edit();
                        editor2.putString("miIp",txtDireccionIp.getText().toString().trim());
                        editor2.putString("miPuerto",txtPuerto.getText().toString().trim());
                        editor2.putString("miBaseDatos",txtBaseDatos.getText().toString().trim());
                        editor2.putString("miUsuario",txtUsuario.getText().toString().trim());
                        editor2.putString("miContra",txtContrasena.getText().toString().trim());
                        editor2.commit();

                        //Configurando la etiqueta de la bd principal Nube en sharedPreferences
                        SharedPreferences pref4= getSharedPreferences("SERVIDORNUBE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor4= pref4.edit();
                        editor4.putString("nombre","PRINCIPALNUBE");
                        editor4.commit();

                        // Clears the Local label, so onCreate no longer points at the
                        // PRINCIPALLOCAL file.
                        SharedPreferences pref5= getSharedPreferences("SERVIDORLOCA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor5= pref5.edit();
                        editor5.putString("nombre","");
                        editor5.commit();

                        //Agregando en la lista de bases de datos
                        String nombre="PRINCIPALNUBE";
                        String separador=",";
                        String listado;
                        if(yaExisteNube==false){
                            //Guardando lista en SharedPreferences nube
                            listado=nombre+separador;
                            SharedPreferences prefservidores2= getSharedPreferences("SERVIDORESNUBE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorservidores= prefservidores2.edit();
                            editorservidores.putString("servidores",listado);
                            editorservidores.commit();

                        }

                        //Creando el dialog que se mostrara
                        final AlertDialog alert2= new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alert2.setTitle("Exito");
                        alert2.setCancelable(false);
                        alert2.setMessage("Configuración del servidor de la nube guardada con exito!");
                        alert2.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Local is published as unused, and DISPONIBLE2 is cleared, so
                                // uploads and downloads go to Nube only.
                                conPrincipalNube=cadenaConexionNube;
                                conPrincipalLocal="";
                                DETECTOR.DISPONIBLE1= true;
                                DETECTOR.DISPONIBLE2= false;
                                dialogIngreso.dismiss();
                                if (ContextCompat.checkSelfPermission(ActividadPrincipal.this,Manifest.permission.ACCESS_WIFI_STATE)!=PackageManager.PERMISSION_GRANTED){
                                    //Solicita permiso
                                    ActivityCompat.requestPermissions(ActividadPrincipal.this,new String[]{Manifest.permission.ACCESS_WIFI_STATE},1998);

                                }else {
                                    permisoAutorizacion();

                                }
                            }
                        });
                        alert2.show();



                    }else {
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Comprobar");
                        alertDialog.setMessage("Debe comprobar la conexión con el servidor de la nube");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();}



                }else if(txtDireccionIp2.getText().toString().equals("")==false
                        && txtPuerto2.getText().toString().equals("")==false
                        && txtBaseDatos2.getText().toString().equals("")==false
                        && txtUsuario2.getText().toString().equals("")==false
                        && txtContrasena2.getText().toString().equals("")==false){

                    //Validando que la conexión haya sido probada
                    if(pruebaExitosa==true){

                        //Configurando las variables de la conexion principal Local a SharedPreferences
                        SharedPreferences pref3= getSharedPreferences("PRINCIPALLOCAL", Context.MODE_PRIVATE);
                        // Local-only save: only the PRINCIPALLOCAL file and the Local label are
                        // written, and the Nube label is cleared.
                        SharedPreferences.Editor editor3= pref3.edit();
                        editor3.putString("miIp",txtDireccionIp2.getText().toString().trim());
                        editor3.putString("miPuerto",txtPuerto2.getText().toString().trim());
                        editor3.putString("miBaseDatos",txtBaseDatos2.getText().toString().trim());
                        editor3.putString("miUsuario",txtUsuario2.getText().toString().trim());
                        editor3.putString("miContra",txtContrasena2.getText().toString().trim());
                        editor3.commit();


                        SharedPreferences pref4= getSharedPreferences("SERVIDORNUBE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor4= pref4.edit();
                        editor4.putString("nombre","");
                        editor4.commit();

                        SharedPreferences pref5= getSharedPreferences("SERVIDORLOCA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor5= pref5.edit();
                        editor5.putString("nombre","PRINCIPALLOCAL");
                        editor5.commit();

                        //Agregando en la lista de bases de datos
                        String nombre2="PRINCIPALLOCAL";
                        String separador2=",";
                        String listado2;
                        if(yaExisteLocal==false){
                            //Guardando lista en SharedPreferences local
                            listado2=nombre2+separador2;
                            SharedPreferences prefservidores4= getSharedPreferences("SERVIDORESLOCAL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorservidores2= prefservidores4.edit();
                            editorservidores2.putString("servidores",listado2);
                            editorservidores2.commit();
                        }

                        //Creando el dialog que se mostrara
                        final AlertDialog alert2= new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alert2.setTitle("Exito");
                        alert2.setCancelable(false);
                        alert2.setMessage("Configuración del servidor local guardada con exito!");
                        alert2.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Nube is marked unused. Because DISPONIBLE1 is false, every
                                // upload and download method falls through to the Local URL.
                                conPrincipalNube="";
                                conPrincipalLocal=cadenaConexionLocal;
                                DETECTOR.DISPONIBLE1= false;
                                DETECTOR.DISPONIBLE2= true;
                                dialogIngreso.dismiss();
                                if (ContextCompat.checkSelfPermission(ActividadPrincipal.this,Manifest.permission.ACCESS_WIFI_STATE)!=PackageManager.PERMISSION_GRANTED){
                                    //Solicita permiso
                                    ActivityCompat.requestPermissions(ActividadPrincipal.this,new String[]{Manifest.permission.ACCESS_WIFI_STATE},1998);

                                }else {
                                    permisoAutorizacion();
                                }
                            }
                        });
                        alert2.show();



                    }else {
                        final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();
                        alertDialog.setTitle("Comprobar");
                        alertDialog.setMessage("Debe comprobar la conexión con el servidor local");
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();}

                }else {
                    // Neither group of five is complete, so nothing is written and the test flag
                    // is cleared.
                    final AlertDialog alertDialog=new AlertDialog.Builder(ActividadPrincipal.this).create();

                    alertDialog.setTitle("Validación");
                    alertDialog.setMessage("Debe ingresar los datos correspondientes");
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    pruebaExitosa=false;

                }
            }
        });


    }

    /**
     * Back first closes an open drawer and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returning true makes the inflated menu appear in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.actividad_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id is checked separately, and every unmatched id falls through to the
        // superclass.
        int id = item.getItemId();


        // System.exit ends the whole process, not just this activity, after running pending
        // finalizers. Static flags such as DETECTOR.DETECCIONCON therefore start fresh on the next
        // launch.
        if (id == R.id.action_Salir) {
            System.runFinalization();
            System.exit(0);
        }
        if (id==R.id.action_ConfiguracionNueva){
            this.startActivity(new Intent(this,ActividadConfigNueva.class));
        }
        if (id==R.id.action_Configuracion_Principal){
            this.startActivity(new Intent(this,ActividadConfigPrincipal.class));
        }
        if (id==R.id.action_ConfiguracionEliminar){
            this.startActivity(new Intent(this,ActividadEliminarConfig.class));
        }

        if (id==R.id.action_ConfiguracionApp){
            this.startActivity(new Intent(this,ActividadConfiguracionApp.class));
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows every drawer item only for admins (MODULO.ES_ADMIN). The exit item stays visible for
     * everyone.
     */
    public void ocultarItems(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        for(int i=0; i<menu.size(); i++){
            MenuItem item = menu.getItem(i);
            if(item.getItemId() == R.id.nav_salir){item.setVisible(true);}else{item.setVisible(MODULO.ES_ADMIN);}

        }
    }

    /**
     * Exit ends the process. The two counting entries open their screens, and the drawer is closed
     * for every item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_salir) {
            System.runFinalization();
            System.exit(0);
        }
        if (id == R.id.nav_conteo) {startActivity(new Intent(this, Conteo.class));}
        if (id == R.id.nav_listado_conteos) {startActivity(new Intent(this, ListadoConteos.class));}

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //Validacion Conexion a Internet
    public Boolean isOnlineNet() {

        // Runs the system ping for a single packet and blocks until it exits. Exit code 0 gives
        // true. A failed start, an interruption or any other exception gives false.
        try {
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.es");

            int val           = p.waitFor();
            boolean reachable = (val == 0);
            return reachable;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //Establecer conexiones a las bases de datos
    public void IniciarApp2(){

        // Both flags are cleared before probing, so a failed probe never leaves an earlier true
        // behind.
        conectadoNube=false;
        conectadoLocal=false;
        //Conexion Principal Nube
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            // Adds jTDS timeout properties to the URL instead of using
            // DriverManager.setLoginTimeout; the login timeout is 5 seconds and the socket timeout
            // 2 seconds. On success the plain URL, without these properties, becomes the active
            // connection.
            Connection connection = DriverManager.getConnection(cadenaNube+";loginTimeout=5;socketTimeout=2;Connect Timeout=10");
            connection.close();
            conPrincipalNube = cadenaNube;
            conectadoNube = true;
            DETECTOR.DISPONIBLE1 = true;

        }catch(ClassNotFoundException  e){ conectadoNube = false; }
        catch (SQLException e) { conectadoNube = false;} catch (Exception e){conectadoNube = false;}

        //Conexion Principal Local
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            // Local probe, independent of the Nube result, so both flags can end true.
            Connection connection = DriverManager.getConnection(cadenaLocal+";loginTimeout=5;socketTimeout=2;Connect Timeout=10");
            connection.close();
            conPrincipalLocal = cadenaLocal;
            conectadoLocal = true;
            DETECTOR.DISPONIBLE2 = true;

        }catch(ClassNotFoundException  e){ conectadoLocal = false; }
        catch (SQLException e) { conectadoLocal = false; } catch (Exception e){conectadoLocal = false;}


    }

    /**
     * Runs on the UI thread, called from the save dialog or from a granted permission. It sends
     * MODULO.getMacAddr, upper-cased, to T_UsuariosAutorizadosApp over the first available
     * connection. The first row returned fills the user fields in MODULO; no row, or any error,
     * shows a dialog that ends the process.
     */
    public void permisoAutorizacion(){
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAdress = wifiInfo.getMacAddress();
        String macadress2= MODULO.getMacAddr().toString().toUpperCase();

        // Runs at most once per process, because DETECTOR.IDENTIFICARIMEI is set before the query.
        // It is skipped when no server is marked available or the MAC string is empty.
        if ((DETECTOR.DISPONIBLE1||DETECTOR.DISPONIBLE2) && (DETECTOR.IDENTIFICARIMEI==false) && macadress2.equals("")==false ){

            String conPrincipal="";
            DETECTOR.IDENTIFICARIMEI=true;
            // Nube wins when both servers are available.
            if (DETECTOR.DISPONIBLE1){conPrincipal=conPrincipalNube;}
            else if(DETECTOR.DISPONIBLE2) {conPrincipal=conPrincipalLocal;}

            try {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection connection = DriverManager.getConnection(conPrincipal);
                CallableStatement statement=connection.prepareCall("{ call T_UsuariosAutorizadosApp(?)}");

                statement.setString(1,macadress2);

                final ResultSet resultados=statement.executeQuery();

                // An empty result means the MAC is not registered. The dialog cannot be dismissed
                // except through OK, which exits the app.
                if (resultados.next()==false){

                    new MaterialStyledDialog.Builder(this)
                            .setTitle("Error!")
                            .setDescription("Dispositivo no autorizado\nMac Address: "+macadress2)
                            .setIcon(R.drawable.ic_error_outline_red_600_36dp)
                            .setHeaderColor(R.color.colorPrimary)
                            .withDialogAnimation(true)
                            .withIconAnimation(true)
                            .setPositiveText("OK")
                            .setCancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    System.runFinalization();
                                    System.exit(0);}})
                            .show();
                }else
                {
                    // The columns are read by position: 1 is the user id, 2 the
                    // OnlyBoletaInspeccion flag that drives validarBotones, and 3 the user name.
                    MODULO._ID_USUARIO=resultados.getInt(1);
                    MODULO.OnlyBoletaInspeccion=resultados.getBoolean(2);
                    MODULO.USUARIO=resultados.getString(3);
                    validarBotones();
                }
                connection.close();

            }
            catch(SQLException e){
                // For each error type, the message is shown in a dialog that cannot be cancelled,
                // and OK ends the process. This means a failed database call at this step always
                // closes the app.
                e.printStackTrace();
                final AlertDialog.Builder dialog= new AlertDialog.Builder(this);
                dialog.setTitle("Error!");
                dialog.setIcon(R.drawable.close);
                dialog.setMessage(e.getMessage().toString());
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.runFinalization();
                        System.exit(0);
                    }
                });
                dialog.show();
            }
            catch (ClassNotFoundException e) {

                e.printStackTrace();
                final AlertDialog.Builder dialog= new AlertDialog.Builder(this);
                dialog.setTitle("Error!");
                dialog.setIcon(R.drawable.close);
                dialog.setMessage(e.getMessage().toString());
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.runFinalization();
                        System.exit(0);
                    }
                });
                dialog.show();
            }
            catch (Exception e){
                e.printStackTrace();
                final AlertDialog.Builder dialog= new AlertDialog.Builder(this);
                dialog.setTitle("Error!");
                dialog.setIcon(R.drawable.close);
                dialog.setMessage(e.getMessage().toString());
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.runFinalization();
                        System.exit(0);
                    }
                });
                dialog.show();
            }

        }

    }

    /**
     * Three request codes reach this method. 1998 comes from the setup dialog's MAC check, 1000
     * from the location request of the Registro button, and 1999 from MyTask's MAC check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode==1998) {
            // If the permission was granted, nothing else happens here.
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {return;}

            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error!");
            dialog.setIcon(R.drawable.close);
            dialog.setMessage("Usted denegó los permisos de lectura de datos del dispositivo, Por favor intente de nuevo");
            dialog.setCancelable(false);
            dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On a denied permission, OK relaunches the app's launch activity with
                    // FLAG_ACTIVITY_CLEAR_TOP, which brings the user back to the start.
                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());

                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                }
            });

            dialog.show();
        }

        // Boleta opens only if exactly two results came back and both locations are granted. In
        // any other case the user stays on this screen with no message.
        if (requestCode==1000 && grantResults.length==2 && grantResults[0]==PackageManager.PERMISSION_GRANTED&& grantResults[1]==PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, Boleta.class));
            return;
        }

        if (requestCode==1999) {
            // Granted: the MAC check runs right away. Denied: the same relaunch dialog as for 1998
            // is shown.
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                permisoAutorizacion2();
                return;
            }

            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error!");
            dialog.setIcon(R.drawable.close);
            dialog.setMessage("Usted denegó los permisos de lectura de datos del dispositivo, Por favor intente de nuevo");
            dialog.setCancelable(false);
            dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                }
            });

            dialog.show();
        }
    }

    /**
     * Same MAC authorization as permisoAutorizacion, but it chooses the server from the instance
     * flags disponibleNube and disponibleLocal, which MyTask sets, instead of the DETECTOR flags.
     */
    public void permisoAutorizacion2() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAdress = wifiInfo.getMacAddress();
        String macadress2 = MODULO.getMacAddr().toString().toUpperCase();


        // Shares the once-per-process guard with permisoAutorizacion, so whichever path runs first
        // is the only one that queries.
        if ((disponibleNube || disponibleLocal) && (DETECTOR.IDENTIFICARIMEI == false) && macadress2.equals("") == false) {

            String conPrincipal="";
            DETECTOR.IDENTIFICARIMEI = true;
            if (disponibleNube) {
                conPrincipal = conPrincipalNube;
            } else if (disponibleLocal) {
                conPrincipal = conPrincipalLocal;
            }

            try {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection connection = DriverManager.getConnection(conPrincipal);
                CallableStatement statement = connection.prepareCall("{ call T_UsuariosAutorizadosApp(?)}");

                statement.setString(1, macadress2);

                final ResultSet resultados = statement.executeQuery();

                if (resultados.next() == false) {

                    new MaterialStyledDialog.Builder(this)
                            .setTitle("Error!")
                            .setDescription("Dispositivo no autorizado\nMac Address: " + macadress2)
                            .setIcon(R.drawable.ic_error_outline_red_600_36dp)
                            .setHeaderColor(R.color.colorPrimary)
                            .withDialogAnimation(true)
                            .withIconAnimation(true)
                            .setPositiveText("OK")
                            .setCancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    System.runFinalization();
                                    System.exit(0);
                                }
                            })
                            .show();
                } else {
                    // The same positional columns as in permisoAutorizacion fill the MODULO user
                    // fields, and then the buttons are refreshed.
                    MODULO._ID_USUARIO = resultados.getInt(1);
                    MODULO.OnlyBoletaInspeccion = resultados.getBoolean(2);
                    MODULO.USUARIO = resultados.getString(3);
                    validarBotones();
                }
                connection.close();

            } catch (SQLException e) {
                // Any error leads to a dialog whose OK button ends the process.
                e.printStackTrace();
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Error!");
                dialog.setIcon(R.drawable.close);
                dialog.setMessage(e.getMessage().toString());
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.runFinalization();
                        System.exit(0);
                    }
                });
                dialog.show();
            } catch (ClassNotFoundException e) {

                e.printStackTrace();
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Error!");
                dialog.setIcon(R.drawable.close);
                dialog.setMessage(e.getMessage().toString());
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.runFinalization();
                        System.exit(0);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Error!");
                dialog.setIcon(R.drawable.close);
                dialog.setMessage(e.getMessage().toString());
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.runFinalization();
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        }
    }

    //General
    class MyTask extends AsyncTask<String, String, String> {

        /**
         * Progress dialog shown while the probe runs, plus a result field.
         */
        ProgressDialog progreso;
        String resultado;

        /**
         * Shows a progress dialog that cannot be cancelled, so the user cannot act before the
         * probe finishes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progreso= new ProgressDialog(ActividadPrincipal.this);
            progreso.setMessage("Estableciendo conexión con el Servidor");
            progreso.setIcon(R.drawable.server);
            progreso.setTitle("Por favor espere");
            progreso.setCancelable(false);
            progreso.show();

        }

        /**
         * Runs IniciarApp2 on the AsyncTask worker. The return value is not used, because the
         * results are passed through conectadoNube and conectadoLocal.
         */
        @Override
        protected String doInBackground(String... strings) {
            IniciarApp2();
            return "";
        }

        /**
         * On the UI thread: with neither server reachable, the setup or offline path runs and the
         * DETECTOR flags are cleared. Otherwise the availability is recorded and the MAC check
         * runs, after first asking for ACCESS_WIFI_STATE with code 1999 if it is missing.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progreso.dismiss();

            if (conectadoNube==false && conectadoLocal==false) {
                IngresoInicialServidor();
                DETECTOR.DETECTAR = false;
                DETECTOR.DISPONIBLE1 = false;
                DETECTOR.DISPONIBLE2 = false;
            }
            else if(conectadoNube==true || conectadoLocal==true){

                disponibleNube=conectadoNube;
                disponibleLocal=conectadoLocal;

                if (ContextCompat.checkSelfPermission(ActividadPrincipal.this,Manifest.permission.ACCESS_WIFI_STATE)!=PackageManager.PERMISSION_GRANTED){
                    //Solicita permiso
                    ActivityCompat.requestPermissions(ActividadPrincipal.this,new String[]{Manifest.permission.ACCESS_WIFI_STATE},1999);

                }else {
                    permisoAutorizacion2();
                }
            }

        }
    }

    /**
     * OnlyBoletaInspeccion shows Registro, the viewer, Sincronizar and Descargar, and hides the
     * bins button; false does the reverse. Offline mode then forces the bins button hidden and
     * Registro and the viewer visible. For example, with the flag false and offline on, only
     * Registro and the viewer are shown.
     */
    void validarBotones(){
        findViewById(R.id.btnRegistro).setVisibility(MODULO.OnlyBoletaInspeccion?View.VISIBLE:View.GONE);
        findViewById(R.id.btnVisorBoleta).setVisibility(MODULO.OnlyBoletaInspeccion?View.VISIBLE:View.GONE);

        findViewById(R.id.btnSincronizar).setVisibility(MODULO.OnlyBoletaInspeccion?View.VISIBLE:View.GONE);
        findViewById(R.id.btnDescargar).setVisibility(MODULO.OnlyBoletaInspeccion?View.VISIBLE:View.GONE);

        findViewById(R.id.btnRegistroBinesEnvio).setVisibility(MODULO.OnlyBoletaInspeccion?View.GONE:View.VISIBLE);

        if(MODULO.SINCONEXION){
            findViewById(R.id.btnRegistroBinesEnvio).setVisibility(View.GONE);
            findViewById(R.id.btnRegistro).setVisibility(View.VISIBLE);
            findViewById(R.id.btnVisorBoleta).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the download worker. It fills six lists from six stored procedures, each with its
     * own connection, so one failure does not stop the others. It returns "exito" only when all
     * six succeed; otherwise it returns the message of the last block that failed.
     */
    public String obtenerListadosNube(){
        String resultado="";
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());

        String conPrincipal = "";

        // Nube is used when DISPONIBLE1 is set, Local when only DISPONIBLE2 is set. With neither
        // set, the URL stays empty and each block records the driver's error.
        if (DETECTOR.DISPONIBLE1) {
            conPrincipal=conPrincipalNube;
        } else if (DETECTOR.DISPONIBLE2) {
            conPrincipal=conPrincipalLocal;
        }

        try {
            //Listar las categorias
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            // The JDBC call escape runs the procedure through a PreparedStatement; this procedure
            // takes no parameters.
            final ResultSet resultados = connection.prepareStatement("{ call MostrarCategorias }").executeQuery();

            listadoCategorias.clear();
            while (resultados.next()) {
                ModeloComboBox temporal=new ModeloComboBox();
                temporal.setIdMiembro(resultados.getString("IdCategoria"));
                temporal.setTextoMiembro(resultados.getString("Categoria"));
                listadoCategorias.add(temporal);
            }
            resultado="exito";
            connection.close();

        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (Exception e){
            e.printStackTrace();
            resultado=e.getMessage();
        }


        try {
            //Listar las subCategorias
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            final PreparedStatement statement=connection.prepareStatement("{ call MostrarSubCategorias(?) }");
            // The argument -1 is passed to MostrarSubCategorias. The IdCategoria and
            // IdTipoVehiculo of each row are kept in IdExtra and IdExtra2.
            statement.setInt(1,-1);

            final ResultSet resultados = statement.executeQuery();

            listadoSubCategorias.clear();
            while (resultados.next()) {
                ModeloComboBox temporal=new ModeloComboBox();
                temporal.setIdMiembro(resultados.getString("IdSubCategoria"));
                temporal.setTextoMiembro(resultados.getString("SubCategoria"));
                temporal.setIdExtra(resultados.getString("IdCategoria"));
                temporal.setIdExtra2(resultados.getString("IdTipoVehiculo"));
                listadoSubCategorias.add(temporal);
            }
            // On success this line leaves the result unchanged. A failure in this block overwrites
            // it with the error message, so an earlier error survives only if later blocks
            // succeed.
            if (resultado.equals("exito")) {resultado="exito";}
            connection.close();

        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (Exception e){
            e.printStackTrace();
            resultado=e.getMessage();
        }


        try {
            //Listar los estados
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            final ResultSet resultados = connection.prepareStatement("{ call MostrarEstados }").executeQuery();

            listadoEstados.clear();
            while (resultados.next()) {
                ModeloComboBox temporal=new ModeloComboBox();
                temporal.setIdMiembro(resultados.getString("IdEstado"));
                temporal.setTextoMiembro(resultados.getString("Estado"));
                listadoEstados.add(temporal);
            }
            if (resultado.equals("exito")) {resultado="exito";}
            connection.close();

        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (Exception e){
            e.printStackTrace();
            resultado=e.getMessage();
        }


        try {
            //Listar los tipos de vehiculos
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            final ResultSet resultados = connection.prepareStatement("{ call MostrarTiposVehiculos }").executeQuery();

            listadoTiposVehiculos.clear();
            while (resultados.next()) {
                ModeloComboBox temporal=new ModeloComboBox();
                temporal.setIdMiembro(resultados.getString("IdTipoVehiculo"));
                temporal.setTextoMiembro(resultados.getString("TipoVehiculo"));
                listadoTiposVehiculos.add(temporal);
            }
            if (resultado.equals("exito")) {resultado="exito";}
            connection.close();

        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (Exception e){
            e.printStackTrace();
            resultado=e.getMessage();
        }

        try {
            //Listar Codigos de Unidad y Numero de Placas
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            final ResultSet resultados = connection.prepareStatement("{ call BoletaProcedimiento_CodigosVisorApp }").executeQuery();

            listadoCodUnidad.clear();
            listadoNumPlacas.clear();
            while (resultados.next()) {
                // Codes and plates are deduplicated separately, after trimming and upper-casing.
                // For example, rows "u1 " and "U1" add a single "U1". Each contains call scans the
                // whole list.
                if(listadoCodUnidad.contains(resultados.getString("CodigoUnidad").trim().toUpperCase())==false)
                {listadoCodUnidad.add(resultados.getString("CodigoUnidad").trim().toUpperCase());}

                if(listadoNumPlacas.contains(resultados.getString("NumeroPlaca").trim().toUpperCase())==false)
                {listadoNumPlacas.add(resultados.getString("NumeroPlaca").trim().toUpperCase());}

            }
            if (resultado.equals("exito")) {resultado="exito";}
            connection.close();

        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (Exception e){
            e.printStackTrace();
            resultado=e.getMessage();
        }

        try {
            //Listar las Correcciones
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            PreparedStatement statement = connection.prepareStatement("{ call BoletaProcedimiento_VisorApp(?,?,?) }");
            // The procedure is called with an empty string, false and true as its three arguments.
            statement.setString(1,"");
            statement.setBoolean(2,false);
            statement.setBoolean(3,true);
            final ResultSet resultados = statement.executeQuery();

            listadoCorrecciones.clear();
            while (resultados.next()) {

                // Boleta-level fields of this row. Sticker is turned into "SI" or "NO".
                Map<String,String> camposBoleta=new HashMap<>();
                camposBoleta.put("Fecha",resultados.getString("Fecha").trim());
                camposBoleta.put("Actividad",resultados.getString("Actividad").trim());
                camposBoleta.put("CodigoUnidad",resultados.getString("CodigoUnidad").trim());
                camposBoleta.put("NumeroPlaca",resultados.getString("NumeroPlaca").trim());
                camposBoleta.put("Observaciones",resultados.getString("Observaciones").trim());
                camposBoleta.put("Contratista",resultados.getString("Contratista").trim());
                camposBoleta.put("Sticker",resultados.getBoolean("Sticker")?"SI":"NO");

                ModeloCategoriaBoleta categoriaBoleta=null;

                // A group matches when its category equals the row's upper-cased category and its
                // stored CodigoUnidad equals the row's, both trimmed. The last match in the list
                // wins.
                for (ModeloCategoriaBoleta categoria: listadoCorrecciones) {
                    if(categoria.getCategoria().toString().equals(resultados.getString("Categoria").trim().toUpperCase())
                        &&categoria.getCamposBoleta().get("CodigoUnidad").trim().equals(resultados.getString("CodigoUnidad").trim())){
                        categoriaBoleta=categoria;
                    }
                }

                // A new group is created when no match exists. For example, two rows with category
                // "frenos" and unit "U1" yield one group "FRENOS" holding two subcategories.
                if(categoriaBoleta==null){
                    categoriaBoleta=new ModeloCategoriaBoleta();
                    categoriaBoleta.setCategoria(resultados.getString("Categoria").trim().toUpperCase());
                    listadoCorrecciones.add(categoriaBoleta);
                }

                ModeloSubCategoriaBoleta subCategoriaBoleta=new ModeloSubCategoriaBoleta();
                subCategoriaBoleta.setSubCategoria(resultados.getString("SubCategoria").trim().toUpperCase());
                // A null correction date becomes an empty string, so the trim and upper-case calls
                // run only on real values.
                subCategoriaBoleta.setFecha(resultados.getString("FechaCorrecion")==null?"": resultados.getString("FechaCorrecion").trim().toUpperCase());
                subCategoriaBoleta.setAccionCorrectiva(resultados.getString("AccionCorrectiva").trim());
                categoriaBoleta.getSubCategorias().add(subCategoriaBoleta);
                // Every row replaces the group's field map, so a group keeps the boleta fields of
                // its last row.
                categoriaBoleta.setCamposBoleta(camposBoleta);

            }
            if (resultado.equals("exito")) {resultado="exito";}
            connection.close();

        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage();
        }
        catch (Exception e){
            e.printStackTrace();
            resultado=e.getMessage();
        }

        // Only the exact string "exito" means every block worked; MyTaskListadoRegistrosNube tests
        // this with contains.
        return resultado;
    }

    /**
     * Clears the in-memory queue and stores an empty JSON array under "ListaBoletas", so nothing
     * remains to sync.
     */
    private void resetear (){
        listadoBoletas.clear();
        String listadoStr=new Gson().toJson(listadoBoletas);
        SharedPreferences.Editor editor2= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor2.putString("ListaBoletas",listadoStr);
        editor2.commit();
    }

    /**
     * Stores an empty JSON array under the boleta's id, which is the key guardar reads the detail
     * rows from.
     */
    private void resetear2  (String IdBoleta){
        listadoDetalle.clear();
        String listadoStr=new Gson().toJson(listadoDetalle);
        SharedPreferences.Editor editor4= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor4.putString(IdBoleta,listadoStr);
        editor4.commit();
    }

    //Subir un unico registro al servidor.
    public String guardar(String id, String... parametros)
    {
        // Runs on the sync worker. It loads the boleta's detail rows from the preferences, inserts
        // the header through BoletaProcedimientoInsert, then inserts each detail row and each
        // image with the returned id. It returns "exito" or the first message that explains a
        // failure.
        String resultado;
        // Cleared first, so a boleta with no stored details uploads none instead of the previous
        // boleta's rows.
        listadoDetalle.clear();
        String resultado2="";

        //Recuperando lista de recuperaciones.
        SharedPreferences pref= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        Gson gson=new Gson();
        String listadoStr =pref.getString(id,"");
        if(listadoStr.trim().equals("")==false){
            Type type=new TypeToken<ArrayList<ModeloComboBox>>() {}.getType();
            listadoDetalle= gson.fromJson(listadoStr,type);}

        String conPrincipal = "";

        // Nube is preferred, as in the other upload and download methods.
        if (DETECTOR.DISPONIBLE1) {
            conPrincipal=conPrincipalNube;
        } else if (DETECTOR.DISPONIBLE2) {
            conPrincipal=conPrincipalLocal;
        }

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            // Seventeen positional parameters, filled from parametros as the sync loop passes
            // them: 0 is the date, 1 the unit code, 2 the sticker, 3 the plate, 4 the type, 5 the
            // observations, 6 to 9 the four signatures, 10 the activity and 11 the contractor.
            PreparedStatement statement = connection.prepareStatement("{ call BoletaProcedimientoInsert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }");
            // java.sql.Date.valueOf accepts only the yyyy-mm-dd form. Any other text throws
            // IllegalArgumentException, which the general catch turns into the returned message.
            statement.setDate(1, java.sql.Date.valueOf(parametros[0].trim()));
            statement.setString(2, parametros[1].trim());
            // Only the exact text "Si" (after trimming) counts as true; "SI" or "si" give false.
            statement.setBoolean(3, parametros[2].trim().equals("Si"));
            statement.setString(4, parametros[3].trim());
            // The type must be an integer string; for example "3" passes, and "" throws
            // NumberFormatException, which is caught below.
            statement.setInt(5, Integer.parseInt(parametros[4].trim()));
            statement.setString(6, parametros[5].trim());

            // Parameters 7 to 10 are always sent as NULL from this screen.
            statement.setNull(7, Types.NULL);
            statement.setNull(8, Types.NULL);
            statement.setNull(9, Types.NULL);
            statement.setNull(10, Types.NULL);

            statement.setString(11,parametros[6].trim());
            statement.setString(12, parametros[7].trim());
            statement.setString(13, parametros[8].trim());
            statement.setString(14, parametros[9].trim());
            statement.setString(15, parametros[10].trim());

            // Parameter 16 is always sent as true.
            statement.setBoolean(16, true);

            statement.setString(17, parametros[11].trim());//Contratista

            // The procedure answers with a row whose first column is the new boleta id; -1 means
            // it rejected the unit code or plate. If no row comes back, the result stays "exito"
            // and no details or images are sent.
            final ResultSet resultados = statement.executeQuery();
            resultado = "exito";
            if(resultados.next()){
                int idBoleta=resultados.getInt(1);

                if(idBoleta!=-1){

                    // Once a detail insert fails, the remaining ones are skipped, and its message
                    // becomes the result.
                    for (ModeloComboBox detalle :listadoDetalle) {
                        if(resultado.equals("exito"))
                        { resultado=guardarDetalle(detalle.getIdMiembro(),detalle.getIdExtra(),detalle.getTextoMiembro(),detalle.getFecha(),String.valueOf(idBoleta)); }

                    }

                    // Images are sent after the details, whatever the details returned. The first
                    // image that fails ends the method with that image's message.
                    for (String imagen: listadoImagenes) {

                        resultado2 = guardarImagen(idBoleta, imagen);
                        if (resultado2.trim().equals("exito") == false) {
                            connection.close();
                            return resultado2;
                        }

                    }

                }else {resultado="Código de Unidad o Número de Placa incorrectos!";}
            }
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
            resultado = e.getMessage();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado = e.getMessage(); } catch (Exception e){
            e.printStackTrace();
            resultado = e.getMessage();
        }

        return resultado;
    }

    /**
     * Inserts one detail row through its own connection. It expects five arguments: detail id,
     * extra id, text, correction date, and the boleta id as a string.
     */
    public String guardarDetalle(String... parametros){
        String resultado;

        String conPrincipal = "";

        if (DETECTOR.DISPONIBLE1) {
            conPrincipal=conPrincipalNube;
        } else if (DETECTOR.DISPONIBLE2) {
            conPrincipal=conPrincipalLocal;
        }

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            PreparedStatement statement = connection.prepareStatement("{ call BoletaProcedimientoDetalleInsert(?,?,?,?,?) }");
            // Arguments 0, 1 and 4 must be integer strings, or Integer.parseInt throws and the
            // message is returned.
            statement.setInt(1,Integer.parseInt(parametros[0].trim()));
            statement.setInt(2,Integer.parseInt(parametros[1].trim()));
            statement.setString(3, parametros[2].trim());
            // An empty correction date is sent as NULL. Otherwise it must be in yyyy-mm-dd form.
            if(parametros[3].trim().equals("")==false){statement.setDate(4, java.sql.Date.valueOf(parametros[3].trim()));}else {statement.setNull(4, Types.NULL);}//Fecha de Correccion
            statement.setInt(5, Integer.parseInt(parametros[4].trim())); //idBoleta
            statement.execute();
            resultado="exito";
            connection.close();
        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage(); }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage(); }
        catch (Exception e) {e.printStackTrace(); resultado = e.getMessage(); }

        return resultado;
    }

    /**
     * Inserts one image path for the given boleta id through its own connection. It returns
     * "exito" or the driver's message.
     */
    public String guardarImagen(int idBoleta, String ruta){
        String resultado;

        String conPrincipal = "";

        if (DETECTOR.DISPONIBLE1) {
            conPrincipal=conPrincipalNube;
        } else if (DETECTOR.DISPONIBLE2) {
            conPrincipal=conPrincipalLocal;
        }

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection connection = DriverManager.getConnection(conPrincipal);
            PreparedStatement statement = connection.prepareStatement("{ call BoletaProcedimientoImagenesInsert(?,?) }");
            statement.setInt(1,idBoleta);
            statement.setString(2,ruta);
            statement.execute();
            resultado="exito";
            connection.close();
        }
        catch(SQLException e){
            e.printStackTrace();
            resultado=e.getMessage(); }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            resultado=e.getMessage(); }
        catch (Exception e) {e.printStackTrace(); resultado = e.getMessage(); }

        return resultado;
    }

    //Recuperando Listados que se almacenaron localmente.
    private void recuperarDatosLocalesBoletas(){

        // Loads the queued boletas. If the key is missing or blank, the list keeps its current
        // contents.
        SharedPreferences pref= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE);
        Gson gson=new Gson();
        String listadoStr =pref.getString("ListaBoletas","");
        if(listadoStr.trim().equals("")==false){
            Type type=new TypeToken<ArrayList<ModeloBoleta>>() {}.getType();
            listadoBoletas= gson.fromJson(listadoStr,type);}
    }

    //En progreso en espera de ser finalizado
    private void showAlertWithProgressListado(String titulo, String texto) {
        // Progress banner for the download, closed by MyTaskListadoRegistrosNube.onPostExecute.
        Alerter.create(this)
                .setTitle(titulo)
                .setText(texto)
                .enableProgress(true)
                .setIcon(R.drawable.listado)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)

                .show();
    }

    //En progreso en espera de ser finalizado
    private void showAlertWithProgressSave(String titulo, String texto) {

        // Upload banner with infinite duration that blocks outside touches, so it stays until
        // onPostExecute calls Alerter.hide.
        Alerter.create(this)
                .setTitle(titulo)
                .setText(texto)
                .enableProgress(true)

                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)
                .disableOutsideTouch()
                .enableInfiniteDuration(true)
                .setOnClickListener(null)
                .setIcon(R.drawable.ic_subiendo)

                .show();
    }
    /**
     * Success banner that hides itself after 5000 ms or when swiped away.
     */
    private void showAlertExito(String titulo, String texto) {

        Alerter.create(this)
                .setTitle(titulo)
                .setText(texto)
                .setDuration(5000)
                .enableSwipeToDismiss()
                .setBackgroundColorRes(R.color.colorPrimary)

                .setIcon(R.drawable.ic_save)
                .show();
    }

    /**
     * Writes the seven downloaded lists as JSON under fixed keys of "ListasLocales", one commit
     * each, so every key is on disk when the method returns.
     */
    private void guardarRegistrosLocalesCN(){
        String listadoStr=new Gson().toJson(listadoCategorias);
        SharedPreferences.Editor editor1= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor1.putString("ListaCategorias",listadoStr);
        editor1.commit();

        String listadoStr2=new Gson().toJson(listadoSubCategorias);
        SharedPreferences.Editor editor2= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor2.putString("ListaSubCategorias",listadoStr2);
        editor2.commit();

        String listadoStr3=new Gson().toJson(listadoEstados);
        SharedPreferences.Editor editor3= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor3.putString("ListaEstados",listadoStr3);
        editor3.commit();

        String listadoStr4=new Gson().toJson(listadoTiposVehiculos);
        SharedPreferences.Editor editor4= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor4.putString("ListaTipoVehiculos",listadoStr4);
        editor4.commit();

        String listadoStr5=new Gson().toJson(listadoCorrecciones);
        SharedPreferences.Editor editor5= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor5.putString("ListaCorrecciones",listadoStr5);
        editor5.commit();

        String listadoStr6=new Gson().toJson(listadoCodUnidad);
        SharedPreferences.Editor editor6= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor6.putString("ListaCodUnidad",listadoStr6);
        editor6.commit();

        String listadoStr7=new Gson().toJson(listadoNumPlacas);
        SharedPreferences.Editor editor7= getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit();
        editor7.putString("ListaNumPlacas",listadoStr7);
        editor7.commit();

    }
    //En progreso en espera de ser finalizado
    private void showAlertWithProgressListado2(String titulo, String texto) {

        // Blocking variant of the listing banner, with infinite duration and outside touches
        // disabled.
        Alerter.create(this)
                .setTitle(titulo)
                .setText(texto)
                .enableProgress(true)
                .disableOutsideTouch()
                .enableInfiniteDuration(true)
                .setIcon(R.drawable.listado)
                .setOnClickListener(null)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressColorRes(R.color.fondo_panel)

                .show();
    }
    /**
     * Downloads the catalog lists in the background. If the result contains "exito" it stores them
     * locally and confirms; any other result shows the message, and OK closes this activity.
     */
    class MyTaskListadoRegistrosNube extends AsyncTask<String,String,String> {
        String resultado ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showAlertWithProgressListado("Por favor espere","Obteniendo los datos");

        }
        @Override
        protected String doInBackground(String... strings) {

            // Work happens on the worker; the outcome travels through the resultado field rather
            // than the return value.
            resultado=obtenerListadosNube();

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Hides the progress banner before showing either result dialog.
            if (Alerter.isShowing())
                Alerter.hide();

            // Lists are written to preferences only after a fully successful download, so a
            // partial failure keeps the previously stored copies.
            if (resultado.contains("exito") == true) {

                guardarRegistrosLocalesCN();

                new MaterialStyledDialog.Builder(ActividadPrincipal.this)
                        .setTitle("Exito!")
                        .setDescription("Datos recuperados y almacenados satisfactoriamente")
                        .setIcon(R.drawable.save3)
                        .setHeaderColor(R.color.colorPrimary)
                        .withDialogAnimation(true)
                        .withIconAnimation(true)
                        .setPositiveText("OK")
                        .setCancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }})
                        .show();

            }else { //Si No Envio la informacion

                final AlertDialog.Builder dialog= new AlertDialog.Builder(ActividadPrincipal.this);
                dialog.setTitle("Error!");
                dialog.setIcon(R.drawable.close);
                dialog.setMessage("Error al obtener los datos: " + resultado);
                dialog.setCancelable(false);
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closing the error dialog finishes the activity.
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    //Sincronizar todos los registros guardados localmente con el servidor principal.
    class  MyTaskSincronizar extends AsyncTask<String,String,String>{
        /**
         * Result of the last guardar call. It stays empty when there is nothing to upload, and
         * onPostExecute uses that to tell "no data" from a failure.
         */
        String resultado ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a sticky upload banner until onPostExecute hides it.
            showAlertWithProgressSave( "Por favor espere", "Sincronizando los datos!");
        }
        @Override
        protected String doInBackground(String... strings) {

            //Recuperar las lista de boletas
            recuperarDatosLocalesBoletas();

            // Boletas are uploaded in queue order, and the loop stops at the first one that fails.
            for (ModeloBoleta boleta: listadoBoletas) {

                // guardar reads this field to send the current boleta's images.
                listadoImagenes=new ArrayList<>();
                listadoImagenes =boleta.getImagenes();

                // After the id, the arguments follow the order guardar maps to the procedure's
                // parameters.
                resultado = guardar(boleta.getId(),
                        boleta.getFecha(), boleta.getCodigoUnidad(), boleta.getSticker(), boleta.getNoPlaca(), boleta.getTipo(),
                        boleta.getObservaciones(), boleta.getFirma1(), boleta.getFirma2(), boleta.getFirma3(), boleta.getFirma4(),
                        boleta.getActividad(),boleta.getContratista());

                // On failure, only the boletas before this one have been uploaded. Their detail
                // keys are emptied and they are removed from the queue.
                if(resultado.trim().equals("exito")==false){
                    //Quitar de lo local las boletas ya subidas, para no subirlas de nuevo
                    List<ModeloBoleta> subidas=listadoBoletas.subList(0,listadoBoletas.indexOf(boleta));
                    for (ModeloBoleta subida: subidas) {resetear2(subida.getId());}
                    subidas.clear();
                    // The shortened queue is saved, so a later sync starts from the boleta that
                    // failed.
                    getSharedPreferences("ListasLocales", Context.MODE_PRIVATE).edit().putString("ListaBoletas",new Gson().toJson(listadoBoletas)).commit();
                    return "";}

            }

            // Reached when every boleta returned "exito", or when the queue was empty.
            return "";
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (Alerter.isShowing())
                Alerter.hide();

            // Full success shows the uploaded count, then empties every detail key and the queue
            // itself.
            if (resultado.contains("exito")==true) {

                //Eliminar registros locales ya que fueron subidos exitosamente
                showAlertExito("Exito!","Datos sincronizados satisfactoriamente!\nBoletas: "+listadoBoletas.size());

                for (ModeloBoleta boleta: listadoBoletas) {
                    resetear2(boleta.getId());
                }

                resetear();

            }
            else { //Si No Envio la informacion

                // An empty queue leaves resultado empty, which gives the "no data" message rather
                // than an error.
                if(listadoBoletas.size()==0){
                    final AlertDialog.Builder dialog= new AlertDialog.Builder(ActividadPrincipal.this);
                    dialog.setTitle("Error!");
                    dialog.setIcon(R.drawable.close);
                    dialog.setMessage("No hay datos para sincronizar!");
                    dialog.setCancelable(false);
                    dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialog.show();

                }else {

                    final AlertDialog.Builder dialog= new AlertDialog.Builder(ActividadPrincipal.this);
                    dialog.setTitle("Error!");
                    dialog.setIcon(R.drawable.close);
                    dialog.setMessage("Error al sincronizar los datos: " + resultado);
                    dialog.setCancelable(false);
                    dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After a failed sync, OK finishes the activity; the uploaded boletas
                            // were already removed from the queue.
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

}
