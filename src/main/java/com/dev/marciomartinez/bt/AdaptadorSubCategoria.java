/*
 * Shows ModeloSubCategoriaBoleta records as cards in a RecyclerView, each with a subcategory
 * header, a date and a corrective-action text. ViewHolder fields are bound by ButterKnife when a
 * card is created. onBindViewHolder writes one record into them. Card clicks and long-clicks go to
 * the adapter, which passes them to listeners set through the two setters, read at event time.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoHeader;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoMultiLinea;
import com.dev.marciomartinez.libdesignmarciomartinez.ElementoTextoNormal;

import java.util.List;

public class AdaptadorSubCategoria extends RecyclerView.Adapter<AdaptadorSubCategoria.ViewHolder> implements View.OnLongClickListener, View.OnClickListener
{
    private View.OnClickListener CLKlistener;
    private View.OnLongClickListener CLKlistener2;

    public AdaptadorSubCategoria(List<ModeloSubCategoriaBoleta> SubCategoria)
    {
        // Kept by reference, so edits to the caller's list appear after the usual RecyclerView
        // notify calls.
        ListaDatos = SubCategoria;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.card_elemento_subcat_boleta,parent,false);
        // Registered once per created card; listeners receive the card view, and finding the
        // record is left to them.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new AdaptadorSubCategoria.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdaptadorSubCategoria.ViewHolder holder, int position) {

        // The header's text goes into the title view it exposes through getElementoTitulo. The two
        // value elements take their text through setValor.
        holder.txtSubCategoria.getElementoTitulo().setText(ListaDatos.get(position).getSubCategoria());
        holder.txtFechaCorreccion.setValor(ListaDatos.get(position).getFecha());
        holder.txtAccionCorrectiva.setValor(ListaDatos.get(position).getAccionCorrectiva());
    }

    @Override
    public int getItemCount() {
        // The card count follows the list size at each call.
        return ListaDatos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set from the item view but not read by anything in this adapter.
         */
        Context context;
        @BindView(R.id.txtSubCategoria)ElementoHeader txtSubCategoria;
        @BindView(R.id.txtFechaCorreccion)ElementoTextoNormal txtFechaCorreccion;
        @BindView(R.id.txtAccionCorrectiva)ElementoTextoMultiLinea txtAccionCorrectiva;


        public ViewHolder(View itemView)
        {
            super(itemView);
            context=itemView.getContext();
            // Fills the three @BindView fields through
            // AdaptadorSubCategoria$ViewHolder_ViewBinding; it throws if the card layout lacks any
            // of them.
            ButterKnife.bind(this, itemView);
        }
    }


    public void setOnClickListenerCreado(View.OnClickListener listenerEnviado) {
        // Replaces the previous listener; null makes taps do nothing.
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
            // Returns the listener's result, so the listener decides whether the long-press is
            // consumed; without one, it is not.
            return CLKlistener2.onLongClick(v);
        }
        return false;
    }
    /**
     * Read on every bind and count; replacing it changes what the adapter shows once it is
     * notified.
     */
    public List<ModeloSubCategoriaBoleta> ListaDatos;

}
