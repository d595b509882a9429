/*
 * Connects the three custom-view fields of an AdaptadorSubCategoria.ViewHolder to the views with
 * matching ids in a card, and nulls them on unbind. Like any binding of this kind, it can be
 * cleared only once.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoHeader;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoMultiLinea;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoNormal;

public class AdaptadorSubCategoria$ViewHolder_ViewBinding implements Unbinder {
  private AdaptadorSubCategoria.ViewHolder target;

  @UiThread
  public AdaptadorSubCategoria$ViewHolder_ViewBinding(AdaptadorSubCategoria.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the expected class, here
    // ElementoHeader, ElementoTextoNormal or ElementoTextoMultiLinea.
    target.txtSubCategoria = Utils.findRequiredViewAsType(source, R.id.txtSubCategoria, "field 'txtSubCategoria'", ElementoHeader.class);
    target.txtFechaCorreccion = Utils.findRequiredViewAsType(source, R.id.txtFechaCorreccion, "field 'txtFechaCorreccion'", ElementoTextoNormal.class);
    target.txtAccionCorrectiva = Utils.findRequiredViewAsType(source, R.id.txtAccionCorrectiva, "field 'txtAccionCorrectiva'", ElementoTextoMultiLinea.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorSubCategoria.ViewHolder target = this.target;
    // Once target is null, any further unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSubCategoria = null;
    target.txtFechaCorreccion = null;
    target.txtAccionCorrectiva = null;
  }
}
