/*
 * Binds the six view fields of ListadoConteos to the views with matching ids and sets them back to
 * null on unbind.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class ListadoConteos_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as cleared.
   */
  private ListadoConteos target;

  @UiThread
  public ListadoConteos_ViewBinding(ListadoConteos target) {
    // Uses the window's decor view as the root, so the content view must already be set, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListadoConteos_ViewBinding(ListadoConteos target, View source) {
    this.target = target;

    // Each lookup throws, with a message naming the field, if the id is not found or the view has
    // another type.
    target.tfbDesde = Utils.findRequiredViewAsType(source, R.id.tfbFechaDesde, "field 'tfbDesde'", TextFieldBoxes.class);
    target.tfbHasta = Utils.findRequiredViewAsType(source, R.id.tfbFechaHasta, "field 'tfbHasta'", TextFieldBoxes.class);
    target.txtDesde = Utils.findRequiredViewAsType(source, R.id.txtFechaDesde, "field 'txtDesde'", ExtendedEditText.class);
    target.txtHasta = Utils.findRequiredViewAsType(source, R.id.txtFechaHasta, "field 'txtHasta'", ExtendedEditText.class);
    target.rvListado = Utils.findRequiredViewAsType(source, R.id.rvListado, "field 'rvListado'", RecyclerView.class);
    target.lyFechas = Utils.findRequiredViewAsType(source, R.id.lyFechas, "field 'lyFechas'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListadoConteos target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tfbDesde = null;
    target.tfbHasta = null;
    target.txtDesde = null;
    target.txtHasta = null;
    target.rvListado = null;
    target.lyFechas = null;
  }
}
