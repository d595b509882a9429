/*
 * Fills the category header and the nested list view of an AdaptadorCategoria.ViewHolder from a
 * row's root view and sets both back to null on unbind. Utils.findRequiredViewAsType makes a
 * missing or retyped view fail while the holder is built.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoHeader;

public class AdaptadorCategoria$ViewHolder_ViewBinding implements Unbinder {
  private AdaptadorCategoria.ViewHolder target;

  @UiThread
  public AdaptadorCategoria$ViewHolder_ViewBinding(AdaptadorCategoria.ViewHolder target,
      View source) {
    this.target = target;

    target.txtCategoria = Utils.findRequiredViewAsType(source, R.id.txtCategoria, "field 'txtCategoria'", ElementoHeader.class);
    target.rvCorrecionesCategoria = Utils.findRequiredViewAsType(source, R.id.rvCorrecionesCategoria, "field 'rvCorrecionesCategoria'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdaptadorCategoria.ViewHolder target = this.target;
    // Once cleared, the binding cannot be unbound again; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCategoria = null;
    target.rvCorrecionesCategoria = null;
  }
}
