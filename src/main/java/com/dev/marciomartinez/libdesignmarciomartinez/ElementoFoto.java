/*
 * Adds, below the inherited title, an image view and a row with camera and gallery buttons. The
 * camera button asks for permission first when needed. Results return through the hosting
 * activity, which must forward its permission and activity results to the two metodo methods. The
 * request code from setCodigoSolicitud separates the camera result (the code) from the gallery
 * result (the code plus one), and a decoded bitmap replaces the shown image.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Toma una foto con la camara (codigoSolicitud) o la elige de la galeria (codigoSolicitud + 1) y
 * la muestra. La actividad le pasa onRequestPermissionsResult y onActivityResult.
 */
public class ElementoFoto extends ElementoHeader
{
    private ImageView imgFoto;
    /**
     * Defaults to 0 until set, so camera then uses 0 and gallery 1. The code and the code plus one
     * must not clash with other requests of the same activity.
     */
    private int codigoSolicitud;

    public ElementoFoto(Context context)
    {
        super(context);
    }

    public ElementoFoto(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoFoto(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the base constructor before this class's own field setup, so imgFoto must be
     * assigned here and not by an initializer; children end up in the order title, image, buttons.
     */
    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        imgFoto = new ImageView(context);
        imgFoto.setAdjustViewBounds(true);
        addView(imgFoto);
        LinearLayout botones = new LinearLayout(context);
        Button btnCamara = new Button(context);
        btnCamara.setText("Cámara");
        btnCamara.setOnClickListener(v -> {
            // With permission already granted the camera opens at once; otherwise the request uses
            // the same code that metodoOnRequestPermissionsResult checks. The cast requires the
            // view's context to be an Activity.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                abrirCamara();
            else
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA}, codigoSolicitud);
        });
        Button btnGaleria = new Button(context);
        btnGaleria.setText("Galería");
        btnGaleria.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            ((Activity) getContext()).startActivityForResult(intent, codigoSolicitud + 1);
        });
        botones.addView(btnCamara);
        botones.addView(btnGaleria);
        addView(botones);
    }

    private void abrirCamara()
    {
        ((Activity) getContext()).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), codigoSolicitud);
    }

    public void setCodigoSolicitud(int codigoSolicitud)
    {
        this.codigoSolicitud = codigoSolicitud;
    }

    public void metodoOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The camera opens only for this view's code with the first result granted; a denial or an
        // empty result array does nothing.
        if (requestCode == codigoSolicitud && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            abrirCamara();
    }

    public void metodoOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick or a missing result intent leaves the current image unchanged.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        Bitmap foto = null;
        if (requestCode == codigoSolicitud) {
            // La camara devuelve una miniatura en el extra "data".
            foto = data.getParcelableExtra("data");
        } else if (requestCode == codigoSolicitud + 1 && data.getData() != null) {
            // The stream is closed by try-with-resources; a read error is logged and leaves foto
            // null.
            try (InputStream entrada = getContext().getContentResolver().openInputStream(data.getData())) {
                foto = BitmapFactory.decodeStream(entrada);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A result that yields no bitmap keeps the previous image instead of clearing it.
        if (foto != null)
            imgFoto.setImageBitmap(foto);
    }

    public boolean tieneFoto()
    {
        // Becomes true once any image is shown; this class never clears the image afterwards.
        return imgFoto.getDrawable() != null;
    }

    public Drawable getFoto()
    {
        return imgFoto.getDrawable();
    }

    public ImageView getImgFoto()
    {
        return imgFoto;
    }
}
