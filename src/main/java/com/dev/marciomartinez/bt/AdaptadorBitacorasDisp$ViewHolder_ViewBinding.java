/*
 * Fills the twelve view fields of an AdaptadorBitacorasDisp.ViewHolder from a row's root view and
 * sets them back to null on unbind. Every lookup uses Utils.findRequiredViewAsType, which checks
 * both that the id exists and that the view is of the requested class. A layout change that drops
 * or retypes one of these views therefore fails when the holder is built.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdaptadorBitacorasDisp$ViewHolder_ViewBinding implements Unbinder {
  private AdaptadorBitacorasDisp.ViewHolder target;

  @UiThread
  public AdaptadorBitacorasDisp$ViewHolder_ViewBinding(AdaptadorBitacorasDisp.ViewHolder target,
      View source) {
    this.target = target;

    // txtCorrelativo is looked up as AppCompatTextView and the others as TextView, matching the
    // field types declared in the holder.
    target.txtCorrelativo = Utils.findRequiredViewAsType(source, R.id.txtCorrelativo, "field 'txtCorrelativo'", AppCompatTextView.class);
    target.txtCodVeh = Utils.findRequiredViewAsType(source, R.id.txtCodVeh, "field 'txtCodVeh'", TextView.class);
    target.txtOrigen = Utils.findRequiredViewAsType(source, R.id.txtOrigen, "field 'txtOrigen'", TextView.class);
    target.txtBoleta = Utils.findRequiredViewAsType(source, R.id.txtBoleta, "field 'txtBoleta'", TextView.class);
    target.txtFechaSalida = Utils.findRequiredViewAsType(source, R.id.txtFechaSalida, "field 'txtFechaSalida'", TextView.class);
    target.txtConductor = Utils.findRequiredViewAsType(source, R.id.txtConductor, "field 'txtConductor'", TextView.class);
    target.txtCliente = Utils.findRequiredViewAsType(source, R.id.txtCliente, "field 'txtCliente'", TextView.class);
    target.txtDestino = Utils.findRequiredViewAsType(source, R.id.txtDestino, "field 'txtDestino'", TextView.class);
    target.txtClaseTrabajo = Utils.findRequiredViewAsType(source, R.id.txtClaseTrabajo, "field 'txtClaseTrabajo'", TextView.class);
    target.txtHoraSalida = Utils.findRequiredViewAsType(source, R.id.txtHoraSalida, "field 'txtHoraSalida'", TextView.class);
    // The two buttons get no listeners here; their click handlers are attached by the adapter on
    // each bind.
    target.btnGuardarBitacora = Utils.findRequiredViewAsType(source, R.id.btnGuardarBitacora, "field 'btnGuardarBitacora'", Button.class);
    target.btnAgregarBines = Utils.findRequiredViewAsType(source, R.id.btnAgregarBines, "field 'btnAgregarBines'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorBitacorasDisp.ViewHolder target = this.target;
    // Clearing target first means a second unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCorrelativo = null;
    target.txtCodVeh = null;
    target.txtOrigen = null;
    target.txtBoleta = null;
    target.txtFechaSalida = null;
    target.txtConductor = null;
    target.txtCliente = null;
    target.txtDestino = null;
    target.txtClaseTrabajo = null;
    target.txtHoraSalida = null;
    target.btnGuardarBitacora = null;
    target.btnAgregarBines = null;
  }
}
