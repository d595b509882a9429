/*
 * Receives a changed value whose type depends on the sender, such as Boolean or String.
 */
package com.dev.marciomartinez.libdesignmarciomartinez;

public interface EscuchadorValorCambio
{
    void OnValorCambio(Object valor);
}
