/*
 * Loads the application title and subtitle from preferences into two fields. On save it writes
 * back the trimmed values, empty ones included, and closes the screen once the user presses OK.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

//Titulo y subtitulo de la aplicacion ("ArchivoDatosApp": miNombreP, miNombreS).
public class ActividadConfiguracionApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_app);
        EditText txtTitulo = findViewById(R.id.txtTitulo);
        EditText txtSubtitulo = findViewById(R.id.txtSubtitulo);
        // The same preferences object is captured by the save listener, so reading and writing use
        // one file.
        SharedPreferences pref = getSharedPreferences("ArchivoDatosApp", Context.MODE_PRIVATE);
        txtTitulo.setText(pref.getString("miNombreP", ""));
        txtSubtitulo.setText(pref.getString("miNombreS", ""));

        findViewById(R.id.btnGuardar).setOnClickListener(view -> {
            // commit writes synchronously, so the values are stored before the dialog appears.
            pref.edit().putString("miNombreP", txtTitulo.getText().toString().trim())
                    .putString("miNombreS", txtSubtitulo.getText().toString().trim()).commit();
            new AlertDialog.Builder(this).setTitle("Exito").setCancelable(false)
                    .setMessage("Configuración de la aplicación guardada con exito!")
                    .setNeutralButton("OK", (dialog, i) -> finish()).show();
        });
    }
}
