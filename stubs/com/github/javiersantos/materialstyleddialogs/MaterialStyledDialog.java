// Stand-in for MaterialStyledDialogs (com.github.javiersantos.materialstyleddialogs), written from the app's calls.
// The Builder hands on to material-dialogs' MaterialDialog with a custom view: a coloured header holding the
// icon, then the title and the description. The animation switches are accepted and ignored.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    public static class Builder {

        private final Context ctx;
        private String titulo, descripcion, textoPositivo;
        private int icono, colorEncabezado;
        private boolean cancelable = true;
        private MaterialDialog.SingleButtonCallback alPositivo;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }

        public Builder setTitle(String titulo) {
            this.titulo = titulo;
            return this;
        }

        public Builder setDescription(String descripcion) {
            this.descripcion = descripcion;
            return this;
        }

        public Builder setIcon(int icono) {
            this.icono = icono;
            return this;
        }

        public Builder setHeaderColor(int colorEncabezado) {
            this.colorEncabezado = colorEncabezado;
            return this;
        }

        /**
         * Both animation switches return the builder unchanged in this stub, so the dialog and its
         * icon never animate; in MaterialStyledDialogs, true turns those animations on.
         */
        public Builder withDialogAnimation(boolean animar) {
            return this;
        }

        public Builder withIconAnimation(boolean animar) {
            return this;
        }

        public Builder setPositiveText(String textoPositivo) {
            this.textoPositivo = textoPositivo;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback alPositivo) {
            this.alPositivo = alPositivo;
            return this;
        }

        public MaterialDialog show() {
            float d = ctx.getResources().getDisplayMetrics().density;
            int m = (int) (24 * d);
            LinearLayout vista = new LinearLayout(ctx);
            vista.setOrientation(LinearLayout.VERTICAL);

            FrameLayout encabezado = new FrameLayout(ctx);
            if (colorEncabezado != 0) encabezado.setBackgroundColor(ContextCompat.getColor(ctx, colorEncabezado));
            ImageView imagen = new ImageView(ctx);
            if (icono != 0) imagen.setImageResource(icono);
            encabezado.addView(imagen, new FrameLayout.LayoutParams((int) (56 * d), (int) (56 * d), Gravity.CENTER));
            encabezado.setPadding(m, m, m, m);
            vista.addView(encabezado);

            TextView vistaTitulo = new TextView(ctx);
            vistaTitulo.setText(titulo);
            vistaTitulo.setTextSize(20);
            vistaTitulo.setTypeface(Typeface.DEFAULT_BOLD);
            vistaTitulo.setPadding(m, m, m, 0);
            vista.addView(vistaTitulo);
            TextView vistaDescripcion = new TextView(ctx);
            vistaDescripcion.setText(descripcion);
            vistaDescripcion.setPadding(m, m / 2, m, 0);
            vista.addView(vistaDescripcion, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            MaterialDialog.Builder b = new MaterialDialog.Builder(ctx)
                    .customView(vista, false)
                    .cancelable(cancelable);
            if (textoPositivo != null) b.positiveText(textoPositivo);
            if (alPositivo != null) b.onPositive(alPositivo);
            return b.show();
        }
    }
}
