package me.ixnevia.formmaster.listener;

import me.ixnevia.formmaster.model.BaseFormElement;

public interface OnFormElementValueChangedListener
{
    /**
     * Llamado cuando el usuario cambia el valor de un elemento; el valor ya está puesto.
     */
    void onValueChanged(BaseFormElement formElement);
}
