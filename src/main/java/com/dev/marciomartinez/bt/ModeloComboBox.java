/*
 * Holds an id, display text and three extra strings for one choice, set through chained setters.
 * toString returns the display text, which is what ArrayAdapter-based lists and spinners show for
 * each item.
 */
package com.dev.marciomartinez.bt;

/**
 * Elemento de listas y combos: id, texto y datos extra. toString() es el texto mostrado.
 */
public class ModeloComboBox {

    private String IdMiembro;
    private String TextoMiembro;
    private String IdExtra;
    private String IdExtra2;
    private String Fecha;

    public ModeloComboBox() {
    }

    public String getIdMiembro() {
        return IdMiembro;
    }

    public ModeloComboBox setIdMiembro(String idMiembro) {
        IdMiembro = idMiembro;
        return this;
    }

    public String getTextoMiembro() {
        return TextoMiembro;
    }

    public ModeloComboBox setTextoMiembro(String textoMiembro) {
        TextoMiembro = textoMiembro;
        return this;
    }

    public String getIdExtra() {
        return IdExtra;
    }

    public ModeloComboBox setIdExtra(String idExtra) {
        IdExtra = idExtra;
        return this;
    }

    public String getIdExtra2() {
        return IdExtra2;
    }

    public ModeloComboBox setIdExtra2(String idExtra2) {
        IdExtra2 = idExtra2;
        return this;
    }

    public String getFecha() {
        return Fecha;
    }

    public ModeloComboBox setFecha(String fecha) {
        Fecha = fecha;
        return this;
    }

    @Override
    public String toString() {
        // Returns the text alone, so two items with equal text look the same in a list even when
        // their ids differ.
        return TextoMiembro;
    }
}
