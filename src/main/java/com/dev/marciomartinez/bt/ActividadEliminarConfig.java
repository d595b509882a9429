/*
 * Lists every saved configuration name from the cloud and local lists in one spinner. After a
 * yes/no confirmation it deletes the chosen name everywhere it appears: the name's own preferences
 * file, both name lists, and any main selection that points to it. The spinner is then refilled so
 * the removed name disappears.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

//Elimina una configuracion de servidor guardada (nube o local).
public class ActividadEliminarConfig extends AppCompatActivity {

    Spinner cboConfiguracion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eliminar_config);
        setTitle("Eliminar configuración");
        cboConfiguracion = findViewById(R.id.cboConfiguracion);
        llenar();

        findViewById(R.id.btnEliminar).setOnClickListener(view -> {
            // The selected item is null only when both lists are empty.
            if (cboConfiguracion.getSelectedItem() == null) {
                new AlertDialog.Builder(this).setTitle("Validación").setMessage("No hay configuraciones guardadas")
                        .setNegativeButton("OK", null).show();
                return;
            }
            String nombre = cboConfiguracion.getSelectedItem().toString();
            new AlertDialog.Builder(this).setTitle("Eliminar")
                    .setMessage("¿Desea eliminar la configuración " + nombre + "?")
                    .setPositiveButton("Si", (dialog, i) -> eliminar(nombre))
                    .setNegativeButton("No", null).show();
        });
    }

    void llenar() {
        // The list is copied before local names are appended; cloud names come first, and a name
        // saved in both lists appears twice.
        List<String> servidores = new ArrayList<>(MODULO.leerServidores(this, "SERVIDORESNUBE"));
        servidores.addAll(MODULO.leerServidores(this, "SERVIDORESLOCAL"));
        cboConfiguracion.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, servidores));
    }

    void eliminar(String nombre) {
        // Removes every key in the preferences file named after the configuration, which is where
        // its connection fields were stored.
        getSharedPreferences(nombre, Context.MODE_PRIVATE).edit().clear().commit();
        for (String archivo : new String[]{"SERVIDORESNUBE", "SERVIDORESLOCAL"}) {
            List<String> servidores = MODULO.leerServidores(this, archivo);
            // remove drops only the first match, and the list is rewritten only when something was
            // removed.
            if (servidores.remove(nombre)) MODULO.guardarServidores(this, archivo, servidores);
        }
        for (String archivo : new String[]{"SERVIDORNUBE", "SERVIDORLOCA"}) {
            SharedPreferences pref = getSharedPreferences(archivo, Context.MODE_PRIVATE);
            // A main selection pointing to the deleted name is reset to empty, which the
            // main-configuration screen shows as the placeholder.
            if (pref.getString("nombre", "").trim().equals(nombre)) pref.edit().putString("nombre", "").commit();
        }
        llenar();
        new AlertDialog.Builder(this).setTitle("Exito").setMessage("Configuración eliminada con exito!")
                .setNegativeButton("OK", null).show();
    }
}
