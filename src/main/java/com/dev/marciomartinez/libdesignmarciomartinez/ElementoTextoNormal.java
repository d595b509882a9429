/*
 * Adds an EditText for plain text below the header built by the parent's init. Subclasses reach
 * the field through the protected txtValor and adjust it after calling this init.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class ElementoTextoNormal extends ElementoHeader
{
    /**
     * Null until init runs, so subclasses must call super.init before touching it.
     */
    protected EditText txtValor;

    public ElementoTextoNormal(Context context)
    {
        super(context);
    }

    public ElementoTextoNormal(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoTextoNormal(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        txtValor = new EditText(context);
        txtValor.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(txtValor);
    }

    public void setValor(String valor)
    {
        txtValor.setText(valor);
    }

    /**
     * Clearing goes through setText, so any TextWatcher on the field is notified as for any other
     * change.
     */
    public void limpiar()
    {
        txtValor.setText("");
    }
}
