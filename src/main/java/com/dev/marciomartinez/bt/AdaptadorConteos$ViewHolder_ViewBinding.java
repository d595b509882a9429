/*
 * Connects the view fields of an AdaptadorConteos.ViewHolder to the child views of a card and
 * clears them again. The constructor fills all nine fields from source in one pass. unbind then
 * nulls those fields and forgets the holder, so each binding can be cleared only once.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdaptadorConteos$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields this binding fills; it becomes null after unbind, which is how a
   * second unbind is detected.
   */
  private AdaptadorConteos.ViewHolder target;

  @UiThread
  public AdaptadorConteos$ViewHolder_ViewBinding(AdaptadorConteos.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not a
    // TextView, so a mismatched layout fails here instead of leaving a null field.
    target.txtResponsable = Utils.findRequiredViewAsType(source, R.id.txtResponsable, "field 'txtResponsable'", TextView.class);
    target.txtLaboratorio = Utils.findRequiredViewAsType(source, R.id.txtLaboratorio, "field 'txtLaboratorio'", TextView.class);
    target.txtSala = Utils.findRequiredViewAsType(source, R.id.txtSala, "field 'txtSala'", TextView.class);
    target.txtTipoEstanque = Utils.findRequiredViewAsType(source, R.id.txtTipoEstanque, "field 'txtTipoEstanque'", TextView.class);
    target.txtEstanqueCiclo = Utils.findRequiredViewAsType(source, R.id.txtEstanqueCiclo, "field 'txtEstanqueCiclo'", TextView.class);
    target.txtConteoFisico = Utils.findRequiredViewAsType(source, R.id.txtConteoFisico, "field 'txtConteoFisico'", TextView.class);
    target.txtNumeroMuestras = Utils.findRequiredViewAsType(source, R.id.txtNumeroMuestras, "field 'txtNumeroMuestras'", TextView.class);
    target.txtFechaHora = Utils.findRequiredViewAsType(source, R.id.txtFechaHora, "field 'txtFechaHora'", TextView.class);
    // The only field that expects an ImageView; the other eight must be TextViews in the card
    // layout.
    target.imgConteo = Utils.findRequiredViewAsType(source, R.id.imgConteo, "field 'imgConteo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorConteos.ViewHolder target = this.target;
    // A second unbind, or one after the constructor failed partway, ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the binding counts as spent from
    // this point on.
    this.target = null;

    target.txtResponsable = null;
    target.txtLaboratorio = null;
    target.txtSala = null;
    target.txtTipoEstanque = null;
    target.txtEstanqueCiclo = null;
    target.txtConteoFisico = null;
    target.txtNumeroMuestras = null;
    target.txtFechaHora = null;
    target.imgConteo = null;
  }
}
