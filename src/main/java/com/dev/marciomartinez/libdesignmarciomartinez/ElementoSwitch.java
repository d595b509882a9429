/*
 * Adds a Switch below the header built by the parent's init. It exposes the Switch directly, plus
 * a shortcut to set its checked state. No change listener is attached here, so callers who need
 * one attach it through getElementoValor.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Switch;

public class ElementoSwitch extends ElementoHeader
{
    private Switch swValor;

    public ElementoSwitch(Context context)
    {
        super(context);
    }

    public ElementoSwitch(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        swValor = new Switch(context);
        addView(swValor);
    }

    public Switch getElementoValor()
    {
        return swValor;
    }

    /**
     * Requires init to have run first, since swValor is only created there.
     */
    public void setChequeado(boolean chequeado)
    {
        swValor.setChecked(chequeado);
    }
}
