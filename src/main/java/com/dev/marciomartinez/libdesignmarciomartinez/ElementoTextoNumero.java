/*
 * A form element that narrows its inherited txtValor input to signed whole numbers with keyboard
 * suggestions turned off, and keeps everything else from ElementoTextoNormal.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;

public class ElementoTextoNumero extends ElementoTextoNormal
{
    public ElementoTextoNumero(Context context)
    {
        super(context);
    }

    public ElementoTextoNumero(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoTextoNumero(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        // This runs after super.init, so it takes precedence over any input type set there; the
        // raw variant changes only the keyboard that is requested.
        this.txtValor.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
