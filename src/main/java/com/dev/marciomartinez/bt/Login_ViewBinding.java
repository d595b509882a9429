/*
 * Binds the four text fields of Login to their views by id and sends clicks on btnIniciar to
 * Login.click, undoing both on unbind.
 */
package com.dev.marciomartinez.bt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class Login_ViewBinding implements Unbinder {
  private Login target;

  /**
   * Kept so unbind can remove the listener, since Login has no field for this button.
   */
  private View viewBtnIniciar;

  @UiThread
  public Login_ViewBinding(Login target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Login_ViewBinding(final Login target, View source) {
    this.target = target;

    View view;
    target.tfbUsuario = Utils.findRequiredViewAsType(source, R.id.tfbUsuario, "field 'tfbUsuario'", TextFieldBoxes.class);
    target.tfbContrasena = Utils.findRequiredViewAsType(source, R.id.tfbContrasena, "field 'tfbContrasena'", TextFieldBoxes.class);
    target.txtUsuario = Utils.findRequiredViewAsType(source, R.id.txtUsuario, "field 'txtUsuario'", ExtendedEditText.class);
    target.txtContrasena = Utils.findRequiredViewAsType(source, R.id.txtContrasena, "field 'txtContrasena'", ExtendedEditText.class);
    view = Utils.findRequiredView(source, R.id.btnIniciar, "method 'click'");
    viewBtnIniciar = view;
    // DebouncingOnClickListener ignores taps that arrive before it re-enables itself on the main
    // thread, so a fast double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Login target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tfbUsuario = null;
    target.tfbContrasena = null;
    target.txtUsuario = null;
    target.txtContrasena = null;

    // Removing the listener drops the reference to target that the anonymous listener holds.
    viewBtnIniciar.setOnClickListener(null);
    viewBtnIniciar = null;
  }
}
