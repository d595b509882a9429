/*
 * Inflates the clients layout and binds its text boxes, photo view and list view through
 * ButterKnife. This class sets no listeners and loads no data.
 */
package com.dev.marciomartinez.bt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class Clientes extends AppCompatActivity {

    @BindView(R.id.tfbCliente)
    TextFieldBoxes tfbCliente;
    @BindView(R.id.txtCliente)
    ExtendedEditText txtCliente;
    @BindView(R.id.tfbFecha)
    TextFieldBoxes tfbFecha;
    @BindView(R.id.txtFecha)
    ExtendedEditText txtFecha;
    @BindView(R.id.tfbUbicacion)
    TextFieldBoxes tfbUbicacion;
    @BindView(R.id.txtUbicacion)
    ExtendedEditText txtUbicacion;
    @BindView(R.id.IVFoto)
    ImageView imgFoto;
    @BindView(R.id.tfbFechaL)
    TextFieldBoxes tfbFechaL;
    @BindView(R.id.txtFechaL)
    ExtendedEditText txtFechaL;
    @BindView(R.id.rvListado)
    RecyclerView rvListado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);
        // bind must come after setContentView, because it looks the annotated ids up in the
        // inflated layout and fails if a required view is missing.
        ButterKnife.bind(this);
    }
}
