/*
 * Reuses the plain text row and only switches its EditText to accept several lines. It keeps the
 * text input class and adds the multi-line flag.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;

public class ElementoTextoMultiLinea extends ElementoTextoNormal
{
    public ElementoTextoMultiLinea(Context context)
    {
        super(context);
    }

    public ElementoTextoMultiLinea(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ElementoTextoMultiLinea(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);
        // Must follow super.init, which creates txtValor and sets a plain text input type that
        // this call overwrites.
        this.txtValor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }
}
