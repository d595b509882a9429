/*
 * Turns the inherited text field into a date chooser whose text is year-month-day, with an
 * unpadded 1-based month, starting at today's date. A tap parses that text back into numbers and
 * opens a DatePickerDialog on that date. A picked date is written back in the same shape and
 * reported as the field's new text.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Fecha como texto yyyy-M-d, hoy al inicio; al tocarla se elige otra en un DatePickerDialog.
 */
public class ElementoTextoFecha extends ElementoTextoNormal
{
    private EscuchadorValorCambio escuchador;

    public ElementoTextoFecha(Context context)
    {
        super(context);
    }

    public ElementoTextoFecha(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoTextoFecha(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        Calendar hoy = Calendar.getInstance();
        setFecha(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        // Not focusable, so the keyboard cannot type into the field and break the year-month-day
        // shape that the click handler splits on dashes.
        txtValor.setFocusable(false);
        txtValor.setOnClickListener(v -> {
            // p holds year, 1-based month and day in that order. The month goes back to Calendar's
            // 0-based form with the minus one before it reaches the dialog.
            String[] p = getTexto().split("-");
            new DatePickerDialog(getContext(), (vista, anio, mes, dia) -> {
                setFecha(anio, mes, dia);
                if (escuchador != null)
                    escuchador.OnValorCambio(getTexto());
            }, Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2])).show();
        });
    }

    private void setFecha(int anio, int mes, int dia)
    {
        // Calendar months are 0-based, so one is added for display. There is no zero padding: the
        // fifth month shows as 5, not 05.
        txtValor.setText(anio + "-" + (mes + 1) + "-" + dia);
    }

    public String getTexto()
    {
        return txtValor.getText().toString();
    }

    public void setOnValorCambio(EscuchadorValorCambio escuchador)
    {
        this.escuchador = escuchador;
    }
}
