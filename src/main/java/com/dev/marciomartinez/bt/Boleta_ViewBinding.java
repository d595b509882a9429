/*
 * Binds Boleta's eight view fields to views in its layout and wires the save and add-photo buttons
 * to its onViewClicked and onViewClickedFoto methods. Construction fails if a required view is
 * missing or has the wrong type; the one-argument constructor searches the activity's decor view.
 * The two button views are kept in fields only so unbind can detach their listeners. unbind also
 * nulls every bound field and the target, and a second call throws IllegalStateException.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoFoto;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class Boleta_ViewBinding implements Unbinder {
  private Boleta target;

  private View viewBtnGuardar;

  private View viewBtnAgregarFoto;

  @UiThread
  public Boleta_ViewBinding(Boleta target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Boleta_ViewBinding(final Boleta target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signature_pad, "field 'signaturePad'", SignaturePad.class);
    target.signaturePad2 = Utils.findRequiredViewAsType(source, R.id.signature_pad2, "field 'signaturePad2'", SignaturePad.class);
    target.signaturePad3 = Utils.findRequiredViewAsType(source, R.id.signature_pad3, "field 'signaturePad3'", SignaturePad.class);
    target.signaturePad4 = Utils.findRequiredViewAsType(source, R.id.signature_pad4, "field 'signaturePad4'", SignaturePad.class);
    target.elementoFoto = Utils.findRequiredViewAsType(source, R.id.elementoFoto, "field 'elementoFoto'", ElementoFoto.class);
    target.rvFotos = Utils.findRequiredViewAsType(source, R.id.rvFotos, "field 'rvFotos'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnGuardar, "method 'onViewClicked'");
    viewBtnGuardar = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled and
    // the main thread moves on, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAgregarFoto, "method 'onViewClickedFoto'");
    viewBtnAgregarFoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClickedFoto();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Boleta target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.scroll = null;
    target.signaturePad = null;
    target.signaturePad2 = null;
    target.signaturePad3 = null;
    target.signaturePad4 = null;
    target.elementoFoto = null;
    target.rvFotos = null;

    // Listeners are removed before the references are dropped, so the buttons can no longer call
    // into the released Boleta.
    viewBtnGuardar.setOnClickListener(null);
    viewBtnGuardar = null;
    viewBtnAgregarFoto.setOnClickListener(null);
    viewBtnAgregarFoto = null;
  }
}
