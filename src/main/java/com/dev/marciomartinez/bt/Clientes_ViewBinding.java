/*
 * Binds the text boxes, their edit texts, an image view and a RecyclerView of Clientes to views in
 * its layout, and nulls the same fields on unbind.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class Clientes_ViewBinding implements Unbinder {
  private Clientes target;

  @UiThread
  public Clientes_ViewBinding(Clientes target) {
    // Uses the window's decor view as the lookup root, so the content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Clientes_ViewBinding(Clientes target, View source) {
    this.target = target;

    target.tfbCliente = Utils.findRequiredViewAsType(source, R.id.tfbCliente, "field 'tfbCliente'", TextFieldBoxes.class);
    target.txtCliente = Utils.findRequiredViewAsType(source, R.id.txtCliente, "field 'txtCliente'", ExtendedEditText.class);
    target.tfbFecha = Utils.findRequiredViewAsType(source, R.id.tfbFecha, "field 'tfbFecha'", TextFieldBoxes.class);
    target.txtFecha = Utils.findRequiredViewAsType(source, R.id.txtFecha, "field 'txtFecha'", ExtendedEditText.class);
    target.tfbUbicacion = Utils.findRequiredViewAsType(source, R.id.tfbUbicacion, "field 'tfbUbicacion'", TextFieldBoxes.class);
    target.txtUbicacion = Utils.findRequiredViewAsType(source, R.id.txtUbicacion, "field 'txtUbicacion'", ExtendedEditText.class);
    // The imgFoto field is bound from the view with id IVFoto; the description string keeps the
    // field name so error messages stay clear.
    target.imgFoto = Utils.findRequiredViewAsType(source, R.id.IVFoto, "field 'imgFoto'", ImageView.class);
    target.tfbFechaL = Utils.findRequiredViewAsType(source, R.id.tfbFechaL, "field 'tfbFechaL'", TextFieldBoxes.class);
    target.txtFechaL = Utils.findRequiredViewAsType(source, R.id.txtFechaL, "field 'txtFechaL'", ExtendedEditText.class);
    target.rvListado = Utils.findRequiredViewAsType(source, R.id.rvListado, "field 'rvListado'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Clientes target = this.target;
    // A second unbind throws, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tfbCliente = null;
    target.txtCliente = null;
    target.tfbFecha = null;
    target.txtFecha = null;
    target.tfbUbicacion = null;
    target.txtUbicacion = null;
    target.imgFoto = null;
    target.tfbFechaL = null;
    target.txtFechaL = null;
    target.rvListado = null;
  }
}
