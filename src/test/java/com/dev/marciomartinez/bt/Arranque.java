package com.dev.marciomartinez.bt;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * El arranque de la app en su anfitrión (Robolectric): servidor SQL de stubs/ en un puerto libre, configuración
 * guardada como la guarda la app, ActividadPrincipal lanzada; imprime los textos de la pantalla y guarda
 * target/arranque.png. Se ejecuta con: mvn -B test -Dtest=Arranque
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends PruebaBase {
    @Test
    public void arrancar() throws Exception {
        ActividadPrincipal actividad = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
        esperar(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        View raiz = actividad.getWindow().getDecorView();
        System.out.println("Título: " + actividad.getTitle());
        System.out.println("Pantalla: " + textos(raiz));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) System.out.println("Diálogo: " + textos(dialogo.getWindow().getDecorView()));
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File archivo = new File("target/arranque.png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Captura: " + archivo.getAbsolutePath());
    }
}
