/*
 * Looks up the three views BitacoraBin marks with @BindView and assigns them to its fields,
 * failing during construction if a required view is missing or has another type. ButterKnife.bind
 * in onCreate creates it, and the one-argument constructor searches the activity's decor view.
 * unbind clears those fields and the target reference, and a second call throws
 * IllegalStateException.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoFecha;

public class BitacoraBin_ViewBinding implements Unbinder {
  private BitacoraBin target;

  @UiThread
  public BitacoraBin_ViewBinding(BitacoraBin target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BitacoraBin_ViewBinding(BitacoraBin target, View source) {
    this.target = target;

    target.txtFechaDesde = Utils.findRequiredViewAsType(source, R.id.txtFechaDesde, "field 'txtFechaDesde'", ElementoTextoFecha.class);
    target.txtFechaHasta = Utils.findRequiredViewAsType(source, R.id.txtFechaHasta, "field 'txtFechaHasta'", ElementoTextoFecha.class);
    target.rvBitacoras = Utils.findRequiredViewAsType(source, R.id.rvBitacoras, "field 'rvBitacoras'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BitacoraBin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtFechaDesde = null;
    target.txtFechaHasta = null;
    target.rvBitacoras = null;
  }
}
