/*
 * Shows ModeloConteos records as cards in a RecyclerView, one card per list entry.
 * onCreateViewHolder inflates a card and registers the adapter as that card's click and long-click
 * handler. onBindViewHolder copies the record's texts into the ButterKnife-bound holder fields.
 * When the record carries a Base64 image, it decodes a thumbnail that opens a zoomable dialog on
 * tap. Card taps are passed on to the listeners set through the two setters, which are read at tap
 * time, so they can be set after cards exist.
 */
package com.dev.marciomartinez.bt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AdaptadorConteos extends RecyclerView.Adapter<AdaptadorConteos.ViewHolder> implements View.OnLongClickListener, View.OnClickListener
{
    /**
     * Receives card taps from onClick; while null, taps do nothing.
     */
    private View.OnClickListener CLKlistener;
    /**
     * Receives card long-presses; while null, onLongClick returns false and the press is not
     * consumed.
     */
    private View.OnLongClickListener CLKlistener2;

    public AdaptadorConteos(List<ModeloConteos> ConteosGenerales)
    {
        // The list is kept by reference, so later changes to it show only after the usual
        // RecyclerView notify calls.
        ListaDatos = ConteosGenerales;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.card_elemento,parent,false);
        // Set once per created view, not per bind, so a recycled card keeps the same handler; the
        // handler receives the card view, not its position.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new AdaptadorConteos.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdaptadorConteos.ViewHolder holder, int position) {

        // position indexes ListaDatos directly, so it stays within 0 to getItemCount() - 1.
        holder.txtResponsable.setText(ListaDatos.get(position).getResponsable());
        holder.txtFechaHora.setText(ListaDatos.get(position).getFechaHora());
        holder.txtLaboratorio.setText(ListaDatos.get(position).getLaboratorio());
        holder.txtSala.setText(ListaDatos.get(position).getSala());
        holder.txtTipoEstanque.setText(ListaDatos.get(position).getTipoEstanque());
        holder.txtEstanqueCiclo.setText(ListaDatos.get(position).getEstanqueCiclo());
        holder.txtConteoFisico.setText(ListaDatos.get(position).getConteoFisico());
        holder.txtNumeroMuestras.setText(ListaDatos.get(position).getNumeroMuestras());
        // getImagen() must not be null, since trim() on null throws. Only a non-blank value is
        // decoded. A blank value clears imgConteo and its tap, which a recycled card may still hold.
        if(!(ListaDatos.get(position).getImagen().trim().equals("")))
        {
            // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
            // returns null for bytes that are not an image, which leaves the thumbnail empty.
            byte[] decodedString = Base64.decode(ListaDatos.get(position).getImagen(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.imgConteo.setImageBitmap(bitmap);

            // The card's context is captured because the lambda runs later, at tap time, and needs
            // it to build the dialog.
            Context contextoImagenDescarga=holder.context;
            holder.imgConteo.setOnClickListener(v-> {
                //------------------------------------------------------------------- vista ampliada
                AlertDialog.Builder ad = new AlertDialog.Builder(contextoImagenDescarga);

                LayoutInflater layoutInflaterAndroid = (LayoutInflater) contextoImagenDescarga.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because the dialog, not a view group, becomes its
                // container.
                @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layoutvisualizarfoto, null);
                TextView txtTituloImg = (TextView) mView.findViewById(R.id.txtTituloImg);
                ImageView imagenVisualizar = (ImageView) mView.findViewById(R.id.ImagenVisualizar);
                // Copies whatever drawable the thumbnail holds at tap time, so the dialog shows
                // the image of the record currently bound to this card.
                imagenVisualizar.setImageDrawable(holder.imgConteo.getDrawable());

                PhotoViewAttacher mAttacher;
                // PhotoViewAttacher adds pinch-zoom and pan to the dialog's ImageView; update()
                // runs after the drawable is set so the zoom state fits that image.
                mAttacher = new PhotoViewAttacher(imagenVisualizar);
                mAttacher.update();

                ad.setView(mView);
                // A new dialog is built on every tap; nothing is reused between taps.
                AlertDialog d = ad.create();
                d.show();

            });
        }
        else
        {
            LinearLayout parent=(LinearLayout)holder.imgConteo.getParent();
            holder.imgConteo.setImageDrawable(null);
            holder.imgConteo.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount() {
        // The number of entries in ListaDatos is the number of positions RecyclerView will bind.
        return ListaDatos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Taken from the item view in the constructor; onBindViewHolder uses it to open the
         * enlarged-image dialog.
         */
        Context context;
        @BindView(R.id.txtResponsable)TextView txtResponsable;
        @BindView(R.id.txtLaboratorio)TextView txtLaboratorio;
        @BindView(R.id.txtSala)TextView txtSala;
        @BindView(R.id.txtTipoEstanque)TextView txtTipoEstanque;
        @BindView(R.id.txtEstanqueCiclo)TextView txtEstanqueCiclo;
        @BindView(R.id.txtConteoFisico)TextView txtConteoFisico;
        @BindView(R.id.txtNumeroMuestras)TextView txtNumeroMuestras;
        @BindView(R.id.txtFechaHora)TextView txtFechaHora;
        @BindView(R.id.imgConteo)ImageView imgConteo;


        public ViewHolder(View itemView)
        {
            super(itemView);
            context=itemView.getContext();
            // Fills the @BindView fields below through AdaptadorConteos$ViewHolder_ViewBinding; it
            // throws if the card layout lacks any of those ids.
            ButterKnife.bind(this, itemView);
        }
    }


    public void setOnClickListenerCreado(View.OnClickListener listenerEnviado) {
        // Replaces any earlier listener; passing null turns tap forwarding off.
        this.CLKlistener=listenerEnviado;
    }

    @Override
    public void onClick(View v) {
        if(CLKlistener!=null)
        {
            CLKlistener.onClick(v);
        }
    }
    public void setOnLongClickListenerCreado(View.OnLongClickListener listenerEnviado2) {
        this.CLKlistener2=listenerEnviado2;
    }
    @Override
    public boolean onLongClick(View v) {
        if(CLKlistener2!=null)
        {
            // The delegate's return value decides whether the long-press is consumed.
            return CLKlistener2.onLongClick(v);
        }
        return false;
    }
    /**
     * Read on every bind and count, so replacing this reference changes what the adapter shows
     * once it is notified.
     */
    public List<ModeloConteos> ListaDatos;

}
