/*
 * Shows a list of BaseFormElement models in a RecyclerView and writes user edits back into them.
 * The adapter picks a layout from each element's type number. Each Fila wires its text watcher,
 * click handler or switch listener once when it is created, then binds one element at a time. A
 * user edit sets the element's value first and then calls the listener, and a flag keeps changes
 * made during binding from being reported. getFormElement and isValidForm read the same list the
 * adapter shows.
 */
package me.ixnevia.formmaster;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.ixnevia.formmaster.listener.OnFormElementValueChangedListener;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.model.FormElementPickerDate;
import me.ixnevia.formmaster.model.FormElementPickerSingle;
import me.ixnevia.formmaster.model.FormElementSwitch;
import me.ixnevia.formmaster.model.FormElementTextAutoCompletable;
import me.ixnevia.formmaster.model.FormHeader;

/**
 * Muestra una lista de elementos en un RecyclerView, una fila por elemento en el mismo orden, y
 * avisa al escuchador cada vez que el usuario cambia un valor.
 */
public class FormBuilder
{
    private final Context contexto;
    private final OnFormElementValueChangedListener escuchador;
    /**
     * Created with the builder so the constructor can hand it to the RecyclerView. elementos
     * starts empty, so nothing shows until addFormElements is called.
     */
    private final Adaptador adaptador = new Adaptador();
    private List<BaseFormElement> elementos = new ArrayList<>();

    public FormBuilder(Context context, RecyclerView recyclerView, OnFormElementValueChangedListener listener)
    {
        contexto = context;
        escuchador = listener;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adaptador);
    }

    /**
     * El formulario pasa a mostrar exactamente esta lista. Se guarda una copia: Boleta vuelve a
     * pasar su misma lista después de vaciarla y llenarla.
     */
    public void addFormElements(List<BaseFormElement> formElements)
    {
        // notifyDataSetChanged rebinds every row, because the new list may differ from the old one
        // in length and order.
        elementos = new ArrayList<>(formElements);
        adaptador.notifyDataSetChanged();
    }

    /**
     * A linear search that returns the first element with the tag, or null if none matches. With
     * duplicate tags, the later elements are never returned.
     */
    public BaseFormElement getFormElement(int tag)
    {
        for (BaseFormElement e : elementos) {
            if (e.getTag() == tag) {
                return e;
            }
        }
        return null;
    }

    /**
     * Falso si algún elemento visible y obligatorio está vacío o en blanco.
     */
    public boolean isValidForm()
    {
        for (BaseFormElement e : elementos) {
            // Stops at the first failing element. Hidden elements are skipped even when required,
            // and an empty list counts as valid.
            if (e.isVisible() && e.isRequired() && e.getValue().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    class Adaptador extends RecyclerView.Adapter<Fila>
    {
        @Override
        public int getItemViewType(int position)
        {
            // The element's type number doubles as the RecyclerView view type, so rows are only
            // recycled among elements of the same type.
            return elementos.get(position).getType();
        }

        @Override
        public int getItemCount()
        {
            return elementos.size();
        }

        @Override
        public Fila onCreateViewHolder(ViewGroup parent, int tipo)
        {
            // Tipos: 0 FormHeader, 1 y 2 texto de una y varias líneas, 3 fecha, 4 opción única,
            // 5 interruptor, 12 autocompletable.
            int layout;
            // Types 3 and 4 share one layout because both open a dialog on click. Any number
            // without its own case, not only 12, falls to the autocomplete layout.
            switch (tipo) {
                case 0: layout = R.layout.form_header; break;
                case 1: layout = R.layout.form_texto; break;
                case 2: layout = R.layout.form_texto_multilinea; break;
                case 3:
                case 4: layout = R.layout.form_seleccion; break;
                case 5: layout = R.layout.form_switch; break;
                default: layout = R.layout.form_autocompletable;
            }
            // Inflated without attaching, since RecyclerView adds the view itself. The type is
            // passed on so Fila wires the matching listener.
            return new Fila(LayoutInflater.from(contexto).inflate(layout, parent, false), tipo);
        }

        @Override
        public void onBindViewHolder(Fila fila, int position)
        {
            // Called on every recycle, so the row must fully reset its view from the element it is
            // given.
            fila.enlazar(elementos.get(position));
        }
    }

    /**
     * Holds one row and acts as its own TextWatcher, click listener and switch listener. The
     * elemento field tells those callbacks which model the row shows at the time of the event.
     */
    class Fila extends RecyclerView.ViewHolder
            implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener
    {
        TextView titulo;
        /** Null en las cabeceras. */
        View valor;
        /**
         * Replaced on each bind; callbacks read it when the event happens, not when they were
         * attached.
         */
        BaseFormElement elemento;
        /** Mientras se enlaza, los cambios de la vista no son del usuario y no se avisan. */
        boolean enlazando;

        Fila(View v, int tipo)
        {
            super(v);
            titulo = v.findViewById(R.id.formTitulo);
            valor = v.findViewById(R.id.formValor);
            // Listeners are added once per view here, not per bind, so recycled rows never stack
            // duplicate watchers.
            if (tipo == 3 || tipo == 4) {
                valor.setOnClickListener(this);
            } else if (tipo == 5) {
                ((SwitchCompat) valor).setOnCheckedChangeListener(this);
            } else if (valor != null) {
                ((TextView) valor).addTextChangedListener(this);
            }
        }

        void enlazar(BaseFormElement e)
        {
            elemento = e;
            // Stays true through every setText and setChecked below, so the callbacks triggered by
            // them skip reporting. It is cleared only at the end of the method.
            enlazando = true;
            // A hidden element keeps its row, collapsed to GONE and zero height, so row positions
            // still match list indexes.
            itemView.setVisibility(e.isVisible() ? View.VISIBLE : View.GONE);
            // Layout params are rebuilt on every bind because a recycled row may have been
            // collapsed for an earlier hidden element.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    e.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0));
            titulo.setText(e.getTitle());
            // Branches by model class, not by type number. Headers style the title, switches are
            // on when the value equals the positive text, and autocompletes get an adapter.
            // Everything else, including dates and single choices, shows the value as plain text.
            if (e instanceof FormHeader) {
                FormHeader h = (FormHeader) e;
                titulo.setGravity(h.getCenter() ? Gravity.CENTER : Gravity.START);
                // An empty color string means no background. Any other string must be a format
                // Color.parseColor accepts, or it throws.
                titulo.setBackgroundColor(h.getFondoColor().isEmpty() ? Color.TRANSPARENT : Color.parseColor(h.getFondoColor()));
            } else if (e instanceof FormElementSwitch) {
                ((SwitchCompat) valor).setChecked(e.getValue().equals(((FormElementSwitch) e).getPositiveText()));
            } else if (e instanceof FormElementTextAutoCompletable) {
                AutoCompleteTextView auto = (AutoCompleteTextView) valor;
                auto.setAdapter(((FormElementTextAutoCompletable) e).getAdaptadorLista(contexto));
                // The false argument sets the text without filtering, so binding does not open the
                // suggestion list.
                auto.setText(e.getValue(), false);
            } else {
                ((TextView) valor).setText(e.getValue());
            }
            enlazando = false;
        }

        /**
         * The value is stored before the listener runs, so the listener reads the new value from
         * the element.
         */
        void cambiar(BaseFormElement e, String nuevo)
        {
            e.setValue(nuevo);
            escuchador.onValueChanged(e);
        }

        /** Valor elegido en un diálogo; la fila puede estar ya enlazada a otro elemento. */
        void elegir(BaseFormElement e, String nuevo)
        {
            // The dialog captured e when it opened. If the row was rebound since then, its visible
            // text belongs to another element and is left untouched, but e is still updated and
            // reported below.
            if (e == elemento) {
                ((TextView) valor).setText(nuevo);
            }
            cambiar(e, nuevo);
        }

        @Override
        public void onClick(View v)
        {
            // Captured now so the dialog callbacks act on the element shown at click time, even if
            // the row is rebound before the user picks.
            final BaseFormElement e = elemento;
            if (e instanceof FormElementPickerDate) {
                // One format object parses the current value and also formats the picked date, so
                // the stored value keeps the element's pattern, such as yyyy-MM-dd.
                final SimpleDateFormat formato =
                        new SimpleDateFormat(((FormElementPickerDate) e).getDateFormat(), Locale.getDefault());
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(formato.parse(e.getValue()));
                } catch (ParseException vacia) {
                    // Sin fecha válida el diálogo abre en hoy.
                }
                new DatePickerDialog(contexto, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int anio, int mes, int dia)
                    {
                        Calendar elegida = Calendar.getInstance();
                        // Only year, month and day are set; the other time fields keep the current
                        // moment.
                        elegida.set(anio, mes, dia);
                        elegir(e, formato.format(elegida.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            } else {
                // Only types 3 and 4 get this click listener, so any clicked element that is not a
                // date picker is treated as a single-choice picker.
                final List<String> opciones = ((FormElementPickerSingle) e).getOptions();
                // indexOf gives -1 when the value is not among the options, so no item starts
                // checked. A tap closes the dialog and then stores the chosen option.
                new AlertDialog.Builder(contexto)
                        .setTitle(((FormElementPickerSingle) e).getPickerTitle())
                        .setSingleChoiceItems(opciones.toArray(new String[0]), opciones.indexOf(e.getValue()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int cual)
                                    {
                                        dialog.dismiss();
                                        elegir(e, opciones.get(cual));
                                    }
                                })
                        .show();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton boton, boolean marcado)
        {
            // Skipped while binding, so the setChecked call in enlazar is not counted as a user
            // change. When not skipped, the stored value becomes the positive or the negative
            // text.
            if (!enlazando) {
                FormElementSwitch s = (FormElementSwitch) elemento;
                cambiar(s, marcado ? s.getPositiveText() : s.getNegativeText());
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Each edit reports the full current text, not just the changed part.
            if (!enlazando) {
                cambiar(elemento, s.toString());
            }
        }

        /**
         * Left empty; only afterTextChanged reports edits.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }
}
