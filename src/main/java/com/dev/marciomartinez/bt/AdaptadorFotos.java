/*
 * Shows a list of bitmaps as photo cards in a RecyclerView. A null entry shows a fixed drawable
 * instead of a photo. Each created card sends its clicks and long-clicks to the adapter, which
 * passes them to the listeners set through the two setters, if any.
 */
package com.dev.marciomartinez.bt;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdaptadorFotos extends RecyclerView.Adapter<AdaptadorFotos.ViewHolder> implements View.OnClickListener, View.OnLongClickListener
{
    private View.OnClickListener CLKlistener;
    private View.OnLongClickListener CLKlistener2;
    /**
     * Held by reference from the constructor; its size sets the card count, and null entries are
     * allowed.
     */
    public List<Bitmap> ListaDatos;

    public AdaptadorFotos(List<Bitmap> ListaDocumentos)
    {
        ListaDatos = ListaDocumentos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_fotos,parent,false);
        // Attached once per created card, so recycled cards keep the adapter as handler; the
        // handler receives the card view, not a position.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Both branches set the image, so a recycled card never keeps the bitmap of an earlier
        // position. For example, a null at position 2 shows R.drawable.logocobros even if that
        // card last showed a photo.
        if(ListaDatos.get(position)!=null)
        {
            Bitmap bitmap=(ListaDatos.get(position));
            holder.imagen.setImageBitmap(bitmap);
        }
        else
        {
            holder.imagen.setImageResource(R.drawable.logocobros);
        }
    }

    @Override
    public int getItemCount() {
        return ListaDatos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imagen;
        private TextView txtTitulo,txtID;
        public ViewHolder(View itemView)
        {
            super(itemView);
            // Only idImage is looked up in the card layout.
            imagen=(ImageView) itemView.findViewById(R.id.idImage);
        }
    }
    @Override
    public void onClick(View v)
    {
        if(CLKlistener!=null)
        {
            CLKlistener.onClick(v);
        }
    }
    public void setOnClickListenerCreado(View.OnClickListener listenerEnviado) {
        this.CLKlistener=listenerEnviado;
    }

    public void setOnLongClickListenerCreado(View.OnLongClickListener listenerEnviado2) {
        this.CLKlistener2=listenerEnviado2;
    }
    @Override
    public boolean onLongClick(View v) {
        if(CLKlistener2!=null)
        {
            return CLKlistener2.onLongClick(v);
        }
        // With no listener set, a long-press is reported as not consumed.
        return false;
    }
}
