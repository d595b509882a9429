/*
 * Shows a list of ModeloCategoriaBoleta entries, each as a header with the category name above a
 * nested RecyclerView of its sub-categories. The nested list is driven by a new
 * AdaptadorSubCategoria, built from getSubCategorias() on every bind. Row clicks and long clicks
 * go to listeners set through the two setters.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dev.marciomartinez.libdesignmarciomartinez.ElementoHeader;

import java.util.List;

public class AdaptadorCategoria extends RecyclerView.Adapter<AdaptadorCategoria.ViewHolder> implements View.OnLongClickListener, View.OnClickListener{

    public List<ModeloCategoriaBoleta> ListaDatos;

    private View.OnClickListener CLKlistener;

    public AdaptadorCategoria(List<ModeloCategoriaBoleta> ListaDatos) {
        this.ListaDatos = ListaDatos;
    }

    private View.OnLongClickListener CLKlistener2;

    @Override
    public AdaptadorCategoria.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_elemento_cat_boleta, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        Context context;

        @BindView(R.id.rvCorrecionesCategoria) RecyclerView rvCorrecionesCategoria;

        @BindView(R.id.txtCategoria) ElementoHeader txtCategoria;

        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            ButterKnife.bind(this, itemView);

        }

    }


    @Override
    public void onBindViewHolder(final AdaptadorCategoria.ViewHolder holder, int position) {
        // The title is set on the view returned by the ElementoHeader's getElementoTitulo, not on
        // the header itself.
        holder.txtCategoria.getElementoTitulo().setText(ListaDatos.get(position).getCategoria());
        // A new layout manager and a new adapter are set on each bind, so a recycled row's inner
        // list is rebuilt for its new category instead of keeping the old one.
        holder.rvCorrecionesCategoria.setLayoutManager(new LinearLayoutManager(holder.context));
        AdaptadorSubCategoria adaptadorSubCategoria = new AdaptadorSubCategoria(ListaDatos.get(position).getSubCategorias());
        holder.rvCorrecionesCategoria.setAdapter(adaptadorSubCategoria);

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
        // Always false, so the long click is not reported as consumed.
        return false;
    }
}
