/*
 * Builds a row on top of the parent's header that holds a horizontal RadioGroup with two
 * RadioButtons, labelled from the textoRadio1 and textoRadio2 attributes. The first button is
 * checked during init. After init, each check change in the group sends the registered
 * EscuchadorValorCambio a Boolean that is true only when the first button is the checked one.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;


/**
 * Dos opciones (app:textoRadio1, app:textoRadio2), la primera marcada al inicio. Al cambiar avisa
 * true si quedo marcada la primera.
 */
public class ElementoRadio extends ElementoHeader
{
    /**
     * Only the first button is kept as a field: with two buttons in one group, its checked state
     * alone tells which option is selected.
     */
    private RadioButton rdb1;
    private EscuchadorValorCambio escuchador;

    public ElementoRadio(Context context)
    {
        super(context);
    }

    public ElementoRadio(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoRadio(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        RadioGroup grupo = new RadioGroup(context);
        grupo.setOrientation(HORIZONTAL);
        rdb1 = new RadioButton(context);
        rdb1.setText(atributo(context, attrs, R.styleable.ElementoLibDesign_textoRadio1));
        RadioButton rdb2 = new RadioButton(context);
        rdb2.setText(atributo(context, attrs, R.styleable.ElementoLibDesign_textoRadio2));
        grupo.addView(rdb1);
        grupo.addView(rdb2);
        // Checked after both buttons are in the group, so the group keeps them exclusive. This
        // runs before the group listener is attached, so the initial selection is never reported.
        rdb1.setChecked(true);
        grupo.setOnCheckedChangeListener((g, id) -> {
            // The escuchador may be registered after init; changes made before that are dropped.
            if (escuchador != null)
                escuchador.OnValorCambio(rdb1.isChecked());
        });
        addView(grupo);
    }

    public boolean isChequeadoRadio1()
    {
        return rdb1.isChecked();
    }

    public void setOnValorCambio(EscuchadorValorCambio escuchador)
    {
        this.escuchador = escuchador;
    }
}
