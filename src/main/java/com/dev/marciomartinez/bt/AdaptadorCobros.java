/*
 * Shows a list of ModeloComboBox entries as two-line cards inflated from card_beneficiario, one
 * card per entry. Unlike the other adapters here, the holder finds its text views with
 * findViewById rather than binding annotations. Binding writes getIdMiembro into txtNombre and
 * getTextoMiembro into txtIdentidad. Clicks and long clicks on a card go to listeners set through
 * the two setters.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AdaptadorCobros extends RecyclerView.Adapter<AdaptadorCobros.ViewHolder> implements View.OnLongClickListener,View.OnClickListener{

    public List<ModeloComboBox> ListaDatos;

    private View.OnClickListener CLKlistener;

    public AdaptadorCobros(List<ModeloComboBox> ListaDatos) {
        this.ListaDatos = ListaDatos;
    }

    private View.OnLongClickListener CLKlistener2;
    @Override
    public AdaptadorCobros.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_beneficiario, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * These views are looked up once when the holder is built, then reused for every entry it
         * shows.
         */
        private TextView txtNombre, txtIdentidad;
        Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            txtNombre  = (TextView)itemView.findViewById(R.id.txtNombreBeneficiario);
            txtIdentidad = (TextView) itemView.findViewById(R.id.txtNumeroIdentidad);
        }
    }


    @Override
    public void onBindViewHolder(final AdaptadorCobros.ViewHolder holder, int position) {
        holder.txtNombre.setText(ListaDatos.get(position).getIdMiembro());
        holder.txtIdentidad.setText(ListaDatos.get(position).getTextoMiembro());

    }

    @Override
    public int getItemCount() {
        return ListaDatos.size();
    }

    public void setOnClickListenerCreado(View.OnClickListener listener){
        this.CLKlistener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click does nothing.
        if(CLKlistener != null){
            CLKlistener.onClick(v);
        }
    }

    public void setOnLongClickListenerCreado(View.OnLongClickListener listener){
        this.CLKlistener2 = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        if(CLKlistener2 != null){
            CLKlistener2.onLongClick(v);
        }
        // Returns false whether or not a listener ran, so the long click is not reported as
        // consumed.
        return false;
    }
}
