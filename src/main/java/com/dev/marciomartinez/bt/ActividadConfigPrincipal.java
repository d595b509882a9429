/*
 * Fills two spinners with the saved cloud and local configuration names, each with a "(Ninguno)"
 * entry in front. Each spinner preselects the name stored under key "nombre" in its own
 * preferences file. On save, both choices are written back, and choosing the first entry stores an
 * empty name.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

//Elige las configuraciones principales (nube y local) que ActividadPrincipal usa al iniciar.
public class ActividadConfigPrincipal extends AppCompatActivity {

    static final String NINGUNO = "(Ninguno)";

    Spinner cboServidorNube, cboServidorLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_principal);
        cboServidorNube = findViewById(R.id.cboServidorNube);
        cboServidorLocal = findViewById(R.id.cboServidorLocal);
        llenar(cboServidorNube, "SERVIDORESNUBE", "SERVIDORNUBE");
        llenar(cboServidorLocal, "SERVIDORESLOCAL", "SERVIDORLOCA");

        findViewById(R.id.btnGuardar).setOnClickListener(view -> {
            guardar(cboServidorNube, "SERVIDORNUBE");
            guardar(cboServidorLocal, "SERVIDORLOCA");
            new AlertDialog.Builder(this).setTitle("Exito").setCancelable(false)
                    .setMessage("Configuración principal guardada con exito! Se usará al iniciar la aplicación.")
                    .setNeutralButton("OK", (dialog, i) -> finish()).show();
        });
    }

    void llenar(Spinner cbo, String archivoLista, String archivoPrincipal) {
        List<String> servidores = MODULO.leerServidores(this, archivoLista);
        // Inserting the placeholder at index 0 shifts every real name up by one, so position 0
        // always means "no configuration".
        servidores.add(0, NINGUNO);
        cbo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, servidores));
        String actual = getSharedPreferences(archivoPrincipal, Context.MODE_PRIVATE).getString("nombre", "");
        // An empty or no longer listed stored name gives indexOf −1, which Math.max turns into 0,
        // the placeholder.
        cbo.setSelection(Math.max(0, servidores.indexOf(actual)));
    }

    void guardar(Spinner cbo, String archivoPrincipal) {
        // Position 0 (the placeholder) is saved as an empty string rather than the literal
        // "(Ninguno)" text.
        String nombre = cbo.getSelectedItemPosition() > 0 ? cbo.getSelectedItem().toString() : "";
        getSharedPreferences(archivoPrincipal, Context.MODE_PRIVATE).edit().putString("nombre", nombre).commit();
    }
}
