/*
 * Assigns twelve views of a Conteo screen to its fields by layout id, then nulls those fields
 * again in unbind. Each lookup is required: Utils.findRequiredViewAsType fails, naming the quoted
 * field, when an id is absent or the view has a different type. The binding keeps the target until
 * unbind, and a second unbind call throws.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

/**
 * Binds the Conteo view fields to their layout ids and clears them again in unbind.
 */
public class Conteo_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null also marks the bindings as already cleared.
   */
  private Conteo target;

  @UiThread
  public Conteo_ViewBinding(Conteo target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Conteo_ViewBinding(Conteo target, View source) {
    this.target = target;

    // Field and id names differ here: cboLaboratiorio is bound to cboGranCategoria and cboSala to
    // cboCategoria, so renaming either side must keep this pairing.
    target.cboLaboratiorio = Utils.findRequiredViewAsType(source, R.id.cboGranCategoria, "field 'cboLaboratiorio'", Spinner.class);
    target.cboSala = Utils.findRequiredViewAsType(source, R.id.cboCategoria, "field 'cboSala'", Spinner.class);
    target.cboTipoEstanque = Utils.findRequiredViewAsType(source, R.id.cboTipoEstanque, "field 'cboTipoEstanque'", Spinner.class);
    target.cboEstanqueCiclo = Utils.findRequiredViewAsType(source, R.id.cboEstanqueCiclo, "field 'cboEstanqueCiclo'", Spinner.class);
    target.txtResponsable = Utils.findRequiredViewAsType(source, R.id.txtResponsable, "field 'txtResponsable'", ExtendedEditText.class);
    target.txtConteoFisico = Utils.findRequiredViewAsType(source, R.id.txtConteoFisico, "field 'txtConteoFisico'", ExtendedEditText.class);
    target.txtNumeroMuestras = Utils.findRequiredViewAsType(source, R.id.txtNumeroMuestras, "field 'txtNumeroMuestras'", ExtendedEditText.class);
    target.tfbEstanqueCiclo = Utils.findRequiredViewAsType(source, R.id.tfbEstanqueCiclo, "field 'tfbEstanqueCiclo'", TextFieldBoxes.class);
    target.tfbTipoEstanque = Utils.findRequiredViewAsType(source, R.id.tfbTipoEstanque, "field 'tfbTipoEstanque'", TextFieldBoxes.class);
    target.tfbCategoria = Utils.findRequiredViewAsType(source, R.id.tfbCategoria, "field 'tfbCategoria'", TextFieldBoxes.class);
    target.tfbGranCategoria = Utils.findRequiredViewAsType(source, R.id.tfbGranCategoria, "field 'tfbGranCategoria'", TextFieldBoxes.class);
    target.imgFoto = Utils.findRequiredViewAsType(source, R.id.IVFoto, "field 'imgFoto'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Conteo target = this.target;
    // Guards against a repeated unbind, which would otherwise silently null the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // activity.
    this.target = null;

    target.cboLaboratiorio = null;
    target.cboSala = null;
    target.cboTipoEstanque = null;
    target.cboEstanqueCiclo = null;
    target.txtResponsable = null;
    target.txtConteoFisico = null;
    target.txtNumeroMuestras = null;
    target.tfbEstanqueCiclo = null;
    target.tfbTipoEstanque = null;
    target.tfbCategoria = null;
    target.tfbGranCategoria = null;
    target.imgFoto = null;
  }
}
