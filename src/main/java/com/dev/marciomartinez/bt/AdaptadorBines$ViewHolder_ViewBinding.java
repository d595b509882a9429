/*
 * Fills the three view fields of an AdaptadorBines.ViewHolder from a row's root view and sets them
 * back to null on unbind. Each lookup goes through Utils.findRequiredViewAsType with the field
 * name as its description, so a missing id or a view of another type fails while the holder is
 * being built, not at first use.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class AdaptadorBines$ViewHolder_ViewBinding implements Unbinder {
  private AdaptadorBines.ViewHolder target;

  @UiThread
  public AdaptadorBines$ViewHolder_ViewBinding(AdaptadorBines.ViewHolder target, View source) {
    this.target = target;

    target.txtNumeroBin = Utils.findRequiredViewAsType(source, R.id.txtNumeroBin, "field 'txtNumeroBin'", ExtendedEditText.class);
    target.tfbUbicacion = Utils.findRequiredViewAsType(source, R.id.tfbUbicacion, "field 'tfbUbicacion'", TextFieldBoxes.class);
    target.btnEliminarBin = Utils.findRequiredViewAsType(source, R.id.btnEliminarBin, "field 'btnEliminarBin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorBines.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so a binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNumeroBin = null;
    target.tfbUbicacion = null;
    target.btnEliminarBin = null;
  }
}
