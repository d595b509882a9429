/*
 * Binds the user and password fields with ButterKnife. When the start button is pressed, it opens
 * ActividadPrincipal only if both fields have non-blank text; click does not pass the typed values
 * on or check them further.
 */
package com.dev.marciomartinez.bt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class Login extends AppCompatActivity {

    @BindView(R.id.tfbUsuario)
    TextFieldBoxes tfbUsuario;
    @BindView(R.id.tfbContrasena)
    TextFieldBoxes tfbContrasena;
    @BindView(R.id.txtUsuario)
    ExtendedEditText txtUsuario;
    @BindView(R.id.txtContrasena)
    ExtendedEditText txtContrasena;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnIniciar)
    public void click(View view) {
        boolean valido = true;
        // Both fields are checked without stopping early, so each blank field gets its own
        // "Obligatorio" error. For example, two blank fields show two errors and no screen opens.
        for (ExtendedEditText txt : new ExtendedEditText[]{txtUsuario, txtContrasena}) {
            if (txt.getText().toString().trim().equals("")) {
                txt.setError("Obligatorio");
                valido = false;
            }
        }
        if (valido) {
            startActivity(new Intent(this, ActividadPrincipal.class));
        }
    }
}
