package com.dev.marciomartinez.bt;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidorsql.ServidorSql;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base de las pruebas: el servidor SQL de stubs/ en un puerto libre y la configuración que guarda la app. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    protected ServidorSql servidor;
    protected Application app;

    @Before
    public void prepararBase() throws Exception {
        DETECTOR.DISPONIBLE1 = DETECTOR.DISPONIBLE2 = DETECTOR.DETECCIONCON = DETECTOR.DETECTAR = DETECTOR.IDENTIFICARIMEI = false;
        MODULO.SINCONEXION = MODULO.OnlyBoletaInspeccion = false;
        MODULO._ID_USUARIO = 0;
        MODULO.USUARIO = "";
        app = RuntimeEnvironment.getApplication();
        // Un dispositivo concede los permisos de instalación al instalar la app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        servidor = ServidorSql.iniciar(0);
        configurarServidor(servidor.getPuerto());
    }

    @After
    public void detenerBase() {
        if (servidor != null) servidor.detener();
    }

    /** Guarda el servidor principal de la nube como lo guarda el diálogo de servidores de la app. */
    protected void configurarServidor(int puerto) {
        app.getSharedPreferences("PRINCIPALNUBE", Context.MODE_PRIVATE).edit()
                .putString("miIp", "127.0.0.1").putString("miPuerto", String.valueOf(puerto))
                .putString("miBaseDatos", "Transporte").putString("miUsuario", "SA").putString("miContra", "clave")
                .commit();
        app.getSharedPreferences("SERVIDORNUBE", Context.MODE_PRIVATE).edit().putString("nombre", "PRINCIPALNUBE").commit();
        app.getSharedPreferences("SERVIDORESNUBE", Context.MODE_PRIVATE).edit().putString("servidores", "PRINCIPALNUBE,").commit();
    }

    /** Deja correr el hilo principal (y las tareas en segundo plano) hasta que se cumpla la condición. */
    protected void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("Tiempo agotado esperando la condición");
            try { Thread.sleep(30); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Textos visibles de una vista y sus hijas. */
    protected static List<String> textos(View v) {
        List<String> lista = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return lista;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) lista.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lista.addAll(textos(((ViewGroup) v).getChildAt(i)));
        }
        return lista;
    }
}
