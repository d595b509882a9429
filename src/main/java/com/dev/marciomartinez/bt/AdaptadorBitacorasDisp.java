/*
 * Shows a list of ModeloBitacoraBin entries as read-only cards, one per entry, each with ten text
 * fields and two buttons. Binding copies the entry's values into the text views. It also wires
 * both buttons to methods on the hosting BitacoraBin activity: one adds bins for that entry, the
 * other saves it along with its index. ListaDatos is held by reference, so the caller's changes
 * show once the adapter is notified. Plain row clicks and long clicks are forwarded to the
 * listeners set through the two setters.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class AdaptadorBitacorasDisp extends RecyclerView.Adapter<AdaptadorBitacorasDisp.ViewHolder> implements View.OnLongClickListener, View.OnClickListener{

    public List<ModeloBitacoraBin> ListaDatos;

    private View.OnClickListener CLKlistener;

    public AdaptadorBitacorasDisp(List<ModeloBitacoraBin> ListaDatos) {
        this.ListaDatos = ListaDatos;
    }

    private View.OnLongClickListener CLKlistener2;

    @Override
    public AdaptadorBitacorasDisp.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_elemento_bitacorasbin, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.txtCorrelativo) AppCompatTextView txtCorrelativo;

        @BindView(R.id.txtCodVeh) TextView txtCodVeh;

        @BindView(R.id.txtOrigen) TextView txtOrigen;

        @BindView(R.id.txtBoleta) TextView txtBoleta;

        @BindView(R.id.txtFechaSalida) TextView txtFechaSalida;

        @BindView(R.id.txtConductor) TextView txtConductor;

        @BindView(R.id.txtCliente) TextView txtCliente;

        @BindView(R.id.txtDestino) TextView txtDestino;

        @BindView(R.id.txtClaseTrabajo) TextView txtClaseTrabajo;

        @BindView(R.id.txtHoraSalida) TextView txtHoraSalida;

        @BindView(R.id.btnGuardarBitacora) Button btnGuardarBitacora;

        @BindView(R.id.btnAgregarBines) Button btnAgregarBines;

        Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public void onBindViewHolder(final AdaptadorBitacorasDisp.ViewHolder holder, int position) {
        // Values are shown exactly as the getters return them, with no formatting here.
        holder.txtCorrelativo.setText(ListaDatos.get(position).getCorrelativo());
        holder.txtCodVeh.setText(ListaDatos.get(position).getCodVeh());
        holder.txtConductor.setText(ListaDatos.get(position).getConductor());
        holder.txtOrigen.setText(ListaDatos.get(position).getOrigen());
        holder.txtDestino.setText(ListaDatos.get(position).getDestino());
        holder.txtBoleta.setText(ListaDatos.get(position).getBoleta());
        holder.txtClaseTrabajo.setText(ListaDatos.get(position).getClaTra());
        holder.txtFechaSalida.setText(ListaDatos.get(position).getFechaSalida());
        holder.txtHoraSalida.setText(ListaDatos.get(position).getHoraSalida());
        holder.txtCliente.setText(ListaDatos.get(position).getCliente());
        // The listener keeps the bind-time position and entry; the context must be a BitacoraBin
        // or the cast throws ClassCastException.
        holder.btnAgregarBines.setOnClickListener(v -> {
            ((BitacoraBin)holder.context).AgregarBines(ListaDatos.get(position));
        });
        // Both listeners are replaced on each bind, so a recycled card acts on its new entry, not
        // the one it showed before.
        holder.btnGuardarBitacora.setOnClickListener(v -> {
            ((BitacoraBin)holder.context).GuardarBines(ListaDatos.get(position),position);
        });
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
        // With no listener set, plain row clicks are ignored.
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
        // Returns false in every case, so the long click is never reported as consumed.
        return false;
    }
}
