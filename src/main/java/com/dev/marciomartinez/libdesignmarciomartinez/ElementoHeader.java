package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * Un titulo (app:titulo). Base de los demas elementos: cada uno es el titulo mas su control.
 */
public class ElementoHeader extends LinearLayout
{
    protected TextView lblTitulo;

    public ElementoHeader(Context context)
    {
        this(context, null);
    }

    public ElementoHeader(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ElementoHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Las subclases no usan inicializadores de campos: init corre antes que ellos.
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs)
    {
        setOrientation(VERTICAL);
        lblTitulo = new TextView(context);
        lblTitulo.setText(atributo(context, attrs, R.styleable.ElementoLibDesign_titulo));
        addView(lblTitulo);
    }

    static String atributo(Context context, AttributeSet attrs, int indice)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElementoLibDesign);
        String valor = a.getString(indice);
        a.recycle();
        return valor;
    }

    public TextView getElementoTitulo()
    {
        return lblTitulo;
    }
}
