/*
 * Shows a list of editable bin strings in a RecyclerView and writes each edit straight back into
 * ListaDatos, which the caller shares. Each row gets a text watcher for its own slot and a delete
 * button; once the delete is confirmed, the entry is removed and construir(false, false, empty
 * list) is called on the hosting BitacoraBin. The flags validarError and verificarBin, together
 * with binesIncorrectos, decide which rows get an error and focus during binding. Row clicks and
 * long clicks go to listeners set through the two setters.
 */
package com.dev.marciomartinez.bt;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class AdaptadorBines extends RecyclerView.Adapter<AdaptadorBines.ViewHolder> implements View.OnLongClickListener, View.OnClickListener{

    public List<String> ListaDatos;

    private View.OnClickListener CLKlistener;

    private View.OnLongClickListener CLKlistener2;
    public boolean validarError;
    public boolean verificarBin;
    public List<String> binesIncorrectos;



    public AdaptadorBines(List<String> ListaDatos, boolean validarError, boolean verificarBin, List<String> binesIncorrectos) {
        this.ListaDatos = ListaDatos;
        this.validarError = validarError;
        this.verificarBin = verificarBin;
        this.binesIncorrectos = binesIncorrectos;
    }

    @Override
    public AdaptadorBines.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_elemento_bin, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.txtNumeroBin)
        ExtendedEditText txtNumeroBin;

        @BindView(R.id.tfbUbicacion)
        TextFieldBoxes tfbUbicacion;

        @BindView(R.id.btnEliminarBin)
        Button btnEliminarBin;

        Context context;

        TextWatcher watcher;

        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public void onBindViewHolder(final AdaptadorBines.ViewHolder holder, int position) {
        // The watcher of an earlier bind is removed first, so a recycled row keeps only one.
        holder.txtNumeroBin.removeTextChangedListener(holder.watcher);
        // The text is set while no watcher is attached, so filling a row does not write back into
        // the list.
        holder.txtNumeroBin.setText(ListaDatos.get(position));
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the row's current adapter position rather than the bind-time one, so the
                // right slot changes after rows move; the value is trimmed, so " 123 " is stored
                // as "123".
                ListaDatos.set(holder.getAdapterPosition(), s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        };
        holder.txtNumeroBin.addTextChangedListener(holder.watcher);
        holder.btnEliminarBin.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);
            builder.setTitle("Confirmaci\u00f3n");

            builder.setMessage("\u00bfSeguro(a) de eliminar el bin de esta bit\u00e1cora?");
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The host must be a BitacoraBin or the cast on the next line throws
                    // ClassCastException; no notify call is made here.
                    ListaDatos.remove(holder.getAdapterPosition());
                    ((BitacoraBin)holder.context).construir(false, false, new ArrayList<>());
                }
            });
            // "No" and "Cancelar" both pass a null listener, so either one only closes the dialog.
            builder.setNegativeButton("No", null);
            builder.setNeutralButton("Cancelar", null);

            builder.show();
        });
        if(validarError==true){
            // The view now holds the list value just set, so a blank or spaces-only entry counts
            // as missing.
            if(holder.txtNumeroBin.getText().toString().trim().equals("")){
                holder.txtNumeroBin.setError("Obligatorio");
                holder.txtNumeroBin.requestFocus();
            }else {
                holder.txtNumeroBin.setError(null);
            }
        }else{
            // Without validation the last row takes focus: with 3 entries, that is the row at
            // position 2.
            if(holder.getAdapterPosition()==ListaDatos.size()-1){
                holder.txtNumeroBin.requestFocus();
            }
        }

        if(verificarBin==true){
            // This is an exact match on the stored, trimmed value. Because it runs after the blank
            // check, this error replaces "Obligatorio" when both apply.
            if(binesIncorrectos.contains(ListaDatos.get(holder.getAdapterPosition()))){
                holder.txtNumeroBin.setError("Bin incorrecto!");
                holder.txtNumeroBin.requestFocus();
            }
        }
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
        // Always false, so the long click is not reported as consumed, with or without a listener.
        return false;
    }
}
