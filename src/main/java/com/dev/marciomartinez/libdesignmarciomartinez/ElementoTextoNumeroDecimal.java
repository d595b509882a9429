/*
 * A text element that narrows its inherited txtValor input to decimal numbers with keyboard
 * suggestions turned off, and keeps the rest of ElementoTextoNormal's behaviour.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;

public class ElementoTextoNumeroDecimal extends ElementoTextoNormal
{
    public ElementoTextoNumeroDecimal(Context context)
    {
        super(context);
    }

    public ElementoTextoNumeroDecimal(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoTextoNumeroDecimal(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The override is public and takes the same context and attributes, so whatever calls the
     * parent's init reaches this version instead.
     */
    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        // Like ElementoTextoNumero, but decimal instead of signed; applied after super.init so it
        // overrides.
        this.txtValor.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
