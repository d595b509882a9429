package com.dev.marciomartinez.bt;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActividadPrincipalTest extends PruebaBase {

    @Test
    public void arrancaConElServidorDisponible() {
        ActividadPrincipal actividad = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        esperar(() -> DETECTOR.DISPONIBLE1);
        assertTrue(ActividadPrincipal.conPrincipalNube.contains(":" + servidor.getPuerto() + ";"));
        assertFalse(MODULO.SINCONEXION);
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.btnRegistroBinesEnvio).getVisibility());
        assertEquals(View.GONE, actividad.findViewById(R.id.btnRegistro).getVisibility());
    }
}
