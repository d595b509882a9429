/*
 * Binds each view field of BoletasVisor to its view in the layout, and clears those fields again
 * on unbind. The bind step and the unbind step cover the same eleven fields.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoRadio;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoSwitch;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoAutoCompletable;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoMultiLinea;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoNormal;

/**
 * One instance serves one activity; target is held only until unbind, which guards the second
 * call.
 */
public class BoletasVisor_ViewBinding implements Unbinder {
  private BoletasVisor target;

  @UiThread
  public BoletasVisor_ViewBinding(BoletasVisor target) {
    // Without an explicit root, views are looked up from the window's decor view, so the layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoletasVisor_ViewBinding(BoletasVisor target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is absent or the view has
    // another type, so layout and field types must agree.
    target.rdbBuscarPor = Utils.findRequiredViewAsType(source, R.id.rdbBuscarPor, "field 'rdbBuscarPor'", ElementoRadio.class);
    target.txtCodUnidadBuscar = Utils.findRequiredViewAsType(source, R.id.txtCodUnidadBuscar, "field 'txtCodUnidadBuscar'", ElementoTextoAutoCompletable.class);
    target.txtNumPlacaBuscar = Utils.findRequiredViewAsType(source, R.id.txtNumPlacaBuscar, "field 'txtNumPlacaBuscar'", ElementoTextoAutoCompletable.class);
    target.txtCodUnidad = Utils.findRequiredViewAsType(source, R.id.txtCodUnidad, "field 'txtCodUnidad'", ElementoTextoNormal.class);
    target.txtNumPlaca = Utils.findRequiredViewAsType(source, R.id.txtNumPlaca, "field 'txtNumPlaca'", ElementoTextoNormal.class);
    target.txtActividad = Utils.findRequiredViewAsType(source, R.id.txtActividad, "field 'txtActividad'", ElementoTextoNormal.class);
    target.txtContratista = Utils.findRequiredViewAsType(source, R.id.txtContratista, "field 'txtContratista'", ElementoTextoNormal.class);
    target.chkAplicaSticker = Utils.findRequiredViewAsType(source, R.id.chkAplicaSticker, "field 'chkAplicaSticker'", ElementoSwitch.class);
    target.txtObservacion = Utils.findRequiredViewAsType(source, R.id.txtObservacion, "field 'txtObservacion'", ElementoTextoMultiLinea.class);
    target.rvCorreciones = Utils.findRequiredViewAsType(source, R.id.rvCorreciones, "field 'rvCorreciones'", RecyclerView.class);
    target.txtFecha = Utils.findRequiredViewAsType(source, R.id.txtFecha, "field 'txtFecha'", ElementoTextoNormal.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the member first makes a second unbind throw instead
    // of clearing fields twice.
    BoletasVisor target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rdbBuscarPor = null;
    target.txtCodUnidadBuscar = null;
    target.txtNumPlacaBuscar = null;
    target.txtCodUnidad = null;
    target.txtNumPlaca = null;
    target.txtActividad = null;
    target.txtContratista = null;
    target.chkAplicaSticker = null;
    target.txtObservacion = null;
    target.rvCorreciones = null;
    target.txtFecha = null;
  }
}
