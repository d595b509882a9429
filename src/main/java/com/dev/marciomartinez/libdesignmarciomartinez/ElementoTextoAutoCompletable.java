/*
 * Adds a single-line AutoCompleteTextView below the header built by the parent's init. Suggestions
 * come from a string list given through setListadoConstruir. Picking one from the dropdown reports
 * its text to the EscuchadorValorCambio, while typed text reaches callers only through
 * TextWatchers added with setOnTextoCambia.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

/**
 * Texto con sugerencias; al elegir una de la lista avisa su texto.
 */
public class ElementoTextoAutoCompletable extends ElementoHeader
{
    private AutoCompleteTextView txtValor;
    private EscuchadorValorCambio escuchador;

    public ElementoTextoAutoCompletable(Context context)
    {
        super(context);
    }

    public ElementoTextoAutoCompletable(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoTextoAutoCompletable(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        txtValor = new AutoCompleteTextView(context);
        txtValor.setSingleLine(true);
        // Fires only on a pick from the dropdown, not on typing. The item's toString is passed,
        // which for the String adapter built below is the chosen suggestion itself.
        txtValor.setOnItemClickListener((padre, vista, posicion, id) -> {
            if (escuchador != null)
                escuchador.OnValorCambio(padre.getItemAtPosition(posicion).toString());
        });
        addView(txtValor);
    }

    public AutoCompleteTextView getElementoValor()
    {
        return txtValor;
    }

    public void setVisible(boolean visible)
    {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnValorCambio(EscuchadorValorCambio escuchador)
    {
        this.escuchador = escuchador;
    }

    /**
     * Adds rather than replaces, so each call stacks another watcher on the same field.
     */
    public void setOnTextoCambia(TextWatcher escuchadorTexto)
    {
        txtValor.addTextChangedListener(escuchadorTexto);
    }

    /**
     * Each call installs a new adapter. umbral is the number of typed characters needed before
     * suggestions appear; with 2, nothing shows until the second character.
     */
    public void setListadoConstruir(List<String> listado, int umbral)
    {
        txtValor.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, listado));
        txtValor.setThreshold(umbral);
    }
}
