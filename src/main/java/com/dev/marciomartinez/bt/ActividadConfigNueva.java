/*
 * Collects the connection fields of a SQL Server configuration, tests them with the jTDS driver
 * and saves them only when the current fields still match the last string that connected. The test
 * button stores the built JDBC string in cadenaProbada. The save button rebuilds the string from
 * the fields and compares it with that value, so editing any field after a passing test forces a
 * new test. Saving writes the fields to a preferences file named after the configuration and adds
 * that name to the cloud or local list kept through MODULO.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.RadioButton;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

//Nueva configuracion de servidor (nube o local): se guarda solo despues de comprobar la conexion.
public class ActividadConfigNueva extends AppCompatActivity {

    EditText txtNombre, txtDireccionIp, txtPuerto, txtBaseDatos, txtUsuario, txtContrasena;
    RadioButton rbNube;
    /**
     * JDBC string of the last successful test; it is reset after a failed one. cadena() always
     * starts with the jdbc prefix, so it can never equal the initial value, and saving before any
     * passing test is refused.
     */
    String cadenaProbada = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_nueva);
        txtNombre = findViewById(R.id.txtNombre);
        txtDireccionIp = findViewById(R.id.txtDireccionIp);
        txtPuerto = findViewById(R.id.txtPuerto);
        txtBaseDatos = findViewById(R.id.txtBaseDatos);
        txtUsuario = findViewById(R.id.txtUsuario);
        txtContrasena = findViewById(R.id.txtContrasena);
        rbNube = findViewById(R.id.rbNube);

        findViewById(R.id.btnComprobar).setOnClickListener(view -> {
            // camposCompletos shows its own dialog, so the handler only has to stop here.
            if (!camposCompletos()) return;
            try {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
                // Loads the jTDS driver class so DriverManager can resolve the jdbc:jtds URL; a
                // missing driver ends in the catch just like a wrong password or host.
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection connection = DriverManager.getConnection(cadena());
                // The connection is opened only to prove the data works and is closed at once;
                // nothing is queried.
                connection.close();
                cadenaProbada = cadena();
                mensaje("Exito", "Conexión establecida con exito");
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the tested string here means a save right after a failed test is
                // refused even if an earlier test had passed.
                cadenaProbada = "";
                mensaje("Error en la Conexión", "Algunos de los datos son incorrectos de la configuración del servidor");
            }
        });

        findViewById(R.id.btnGuardar).setOnClickListener(view -> {
            if (!camposCompletos()) return;
            // Example: a test passes with port 1433, then the port is changed to 1434; the rebuilt
            // string differs, so the user is asked to test again.
            if (!cadena().equals(cadenaProbada)) {
                mensaje("Comprobar", "Debe comprobar la conexión con el servidor");
                return;
            }
            String nombre = txtNombre.getText().toString().trim();
            // One preferences file per configuration name, so saving a name that already exists
            // overwrites its five keys.
            SharedPreferences.Editor editor = getSharedPreferences(nombre, Context.MODE_PRIVATE).edit();
            editor.putString("miIp", txtDireccionIp.getText().toString().trim());
            editor.putString("miPuerto", txtPuerto.getText().toString().trim());
            editor.putString("miBaseDatos", txtBaseDatos.getText().toString().trim());
            editor.putString("miUsuario", txtUsuario.getText().toString().trim());
            editor.putString("miContra", txtContrasena.getText().toString().trim());
            editor.commit();

            // The radio button decides which name list receives the configuration.
            String archivo = rbNube.isChecked() ? "SERVIDORESNUBE" : "SERVIDORESLOCAL";
            List<String> servidores = MODULO.leerServidores(this, archivo);
            // The name is added to the list only once, so saving the same name again does not
            // create a duplicate entry.
            if (!servidores.contains(nombre)) {
                servidores.add(nombre);
                MODULO.guardarServidores(this, archivo, servidores);
            }
            new AlertDialog.Builder(this).setTitle("Exito").setCancelable(false)
                    .setMessage("Configuración guardada con exito!")
                    .setNeutralButton("OK", (dialog, i) -> finish()).show();
        });
    }

    String cadena() {
        return "jdbc:jtds:sqlserver://" + txtDireccionIp.getText().toString().trim()
                + ":" + txtPuerto.getText().toString().trim()
                + ";databaseName=" + txtBaseDatos.getText().toString().trim()
                + ";user=" + txtUsuario.getText().toString().trim()
                + ";password=" + txtContrasena.getText().toString().trim();
    }

    boolean camposCompletos() {
        // Stops at the first blank field, counting whitespace-only text as blank, and shows a
        // single dialog rather than one per field.
        for (EditText txt : new EditText[]{txtNombre, txtDireccionIp, txtPuerto, txtBaseDatos, txtUsuario, txtContrasena}) {
            if (txt.getText().toString().trim().equals("")) {
                mensaje("Validación", "Debe ingresar los datos correspondientes");
                return false;
            }
        }
        return true;
    }

    void mensaje(String titulo, String texto) {
        new AlertDialog.Builder(this).setTitle(titulo).setMessage(texto).setNegativeButton("OK", null).show();
    }
}
