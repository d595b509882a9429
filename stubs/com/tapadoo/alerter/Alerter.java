// Stand-in for Alerter (com.tapadoo.alerter), written from the app's calls.
// show() puts a banner (icon, title, text, optional indeterminate progress bar) at the top of the activity's
// content; it goes away after the duration (3 s by default) unless infinite, on click (unless the click
// listener is replaced) or on a sideways swipe when enabled. With disableOutsideTouch() the banner sits on a
// full-screen layer that swallows touches to the screen below. Only one banner shows at a time.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Alerter {

    private static View actual;

    private final Activity actividad;
    private String titulo, texto;
    private int icono, colorFondo = Color.DKGRAY, colorProgreso = Color.WHITE;
    private long duracion = 3000;
    private boolean infinito, progreso, deslizar, bloquear;
    private View.OnClickListener alClic = v -> hide();

    private Alerter(Activity actividad) {
        this.actividad = actividad;
    }

    public static Alerter create(Activity actividad) {
        return new Alerter(actividad);
    }

    public static boolean isShowing() {
        return actual != null;
    }

    public static void hide() {
        quitar(actual);
    }

    private static void quitar(View raiz) {
        if (raiz == null) return;
        if (raiz.getParent() != null) ((ViewGroup) raiz.getParent()).removeView(raiz);
        if (actual == raiz) actual = null;
    }

    public Alerter setTitle(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public Alerter setText(String texto) {
        this.texto = texto;
        return this;
    }

    public Alerter setIcon(int icono) {
        this.icono = icono;
        return this;
    }

    public Alerter setBackgroundColorRes(int color) {
        colorFondo = ContextCompat.getColor(actividad, color);
        return this;
    }

    public Alerter setProgressColorRes(int color) {
        colorProgreso = ContextCompat.getColor(actividad, color);
        return this;
    }

    public Alerter setDuration(long duracion) {
        this.duracion = duracion;
        return this;
    }

    public Alerter enableInfiniteDuration(boolean infinito) {
        this.infinito = infinito;
        return this;
    }

    public Alerter enableProgress(boolean progreso) {
        this.progreso = progreso;
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        deslizar = true;
        return this;
    }

    public Alerter disableOutsideTouch() {
        bloquear = true;
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener alClic) {
        this.alClic = alClic;
        return this;
    }

    /**
     * The banner is added and removed at once, without the slide animation the Alerter library
     * plays when showing and hiding.
     */
    public void show() {
        hide();
        float d = actividad.getResources().getDisplayMetrics().density;
        int m = (int) (16 * d);

        LinearLayout banner = new LinearLayout(actividad);
        banner.setBackgroundColor(colorFondo);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(m, m, m, m);
        if (icono != 0) {
            ImageView imagen = new ImageView(actividad);
            imagen.setImageResource(icono);
            banner.addView(imagen, new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d)));
        }
        LinearLayout textos = new LinearLayout(actividad);
        textos.setOrientation(LinearLayout.VERTICAL);
        textos.setPadding(m, 0, 0, 0);
        TextView vistaTitulo = new TextView(actividad);
        vistaTitulo.setText(titulo);
        vistaTitulo.setTextColor(Color.WHITE);
        vistaTitulo.setTypeface(Typeface.DEFAULT_BOLD);
        textos.addView(vistaTitulo);
        TextView vistaTexto = new TextView(actividad);
        vistaTexto.setText(texto);
        vistaTexto.setTextColor(Color.WHITE);
        textos.addView(vistaTexto);
        if (progreso) {
            ProgressBar barra = new ProgressBar(actividad, null, android.R.attr.progressBarStyleHorizontal);
            barra.setIndeterminate(true);
            barra.getIndeterminateDrawable().setColorFilter(colorProgreso, PorterDuff.Mode.SRC_IN);
            textos.addView(barra);
        }
        banner.addView(textos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        banner.setOnClickListener(alClic);

        FrameLayout contenido = actividad.findViewById(android.R.id.content);
        FrameLayout.LayoutParams arriba = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        final View raiz;
        if (bloquear) {
            FrameLayout capa = new FrameLayout(actividad);
            capa.setClickable(true);
            capa.addView(banner, arriba);
            contenido.addView(capa, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            raiz = capa;
        } else {
            contenido.addView(banner, arriba);
            raiz = banner;
        }
        actual = raiz;

        if (deslizar) {
            final float[] inicio = new float[1];
            banner.setOnTouchListener((v, e) -> {
                if (e.getAction() == MotionEvent.ACTION_DOWN) inicio[0] = e.getRawX();
                float dx = e.getRawX() - inicio[0];
                v.setTranslationX(dx);
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setTranslationX(0);
                    if (Math.abs(dx) > v.getWidth() / 3f) {
                        quitar(raiz);
                        return true;
                    }
                }
                return false;
            });
        }
        if (!infinito) new Handler(Looper.getMainLooper()).postDelayed(() -> quitar(raiz), duracion);
    }
}
