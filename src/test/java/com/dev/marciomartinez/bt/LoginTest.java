/*
 * Checks that pressing the login button with both fields empty marks each with "Obligatorio" and
 * starts nothing, and that after both are filled it starts ActividadPrincipal.
 */
package com.dev.marciomartinez.bt;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends PruebaBase {

    @Test
    public void exigeAmbosCamposYAbreLaPantallaPrincipal() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnIniciar).performClick();
        assertEquals("Obligatorio", login.txtUsuario.getError().toString());
        assertEquals("Obligatorio", login.txtContrasena.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.txtUsuario.setText("inspector");
        login.txtContrasena.setText("clave");
        // Runs pending main-thread tasks before the second click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        login.findViewById(R.id.btnIniciar).performClick();
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        // getNextStartedActivity gives null if no activity was started, so the test then fails on
        // getComponent.
        assertEquals(ActividadPrincipal.class.getName(), siguiente.getComponent().getClassName());
    }
}
