/*
 * Carries one inspection-form record as plain string fields plus a list of image strings. Every
 * setter assigns its field and returns the same object, so a record can be built in one chained
 * expression.
 */
package com.dev.marciomartinez.bt;

import java.util.ArrayList;
import java.util.List;

/**
 * Boleta guardada sin conexion (Gson) hasta sincronizarla; imagenes en Base64.
 */
public class ModeloBoleta {

    private String Id;
    private String Fecha;
    private String CodigoUnidad;
    private String Sticker;
    private String NoPlaca;
    private String Tipo;
    private String Observaciones;
    private String Firma1;
    private String Firma2;
    private String Firma3;
    private String Firma4;
    private String Actividad;
    private String Contratista;
    /**
     * Starts as an empty list, so getImagenes returns null only after setImagenes(null).
     */
    private List<String> Imagenes = new ArrayList<>();

    /**
     * Gson calls a no-argument constructor when one exists, so the Imagenes initializer also runs
     * for deserialized records.
     */
    public ModeloBoleta() {
    }

    public String getId() {
        return Id;
    }

    /**
     * Chaining example: new ModeloBoleta().setId("1").setTipo("A") returns the one record with
     * both fields set.
     */
    public ModeloBoleta setId(String id) {
        Id = id;
        return this;
    }

    public String getFecha() {
        return Fecha;
    }

    public ModeloBoleta setFecha(String fecha) {
        Fecha = fecha;
        return this;
    }

    public String getCodigoUnidad() {
        return CodigoUnidad;
    }

    public ModeloBoleta setCodigoUnidad(String codigoUnidad) {
        CodigoUnidad = codigoUnidad;
        return this;
    }

    public String getSticker() {
        return Sticker;
    }

    public ModeloBoleta setSticker(String sticker) {
        Sticker = sticker;
        return this;
    }

    public String getNoPlaca() {
        return NoPlaca;
    }

    public ModeloBoleta setNoPlaca(String noPlaca) {
        NoPlaca = noPlaca;
        return this;
    }

    public String getTipo() {
        return Tipo;
    }

    public ModeloBoleta setTipo(String tipo) {
        Tipo = tipo;
        return this;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public ModeloBoleta setObservaciones(String observaciones) {
        Observaciones = observaciones;
        return this;
    }

    public String getFirma1() {
        return Firma1;
    }

    public ModeloBoleta setFirma1(String firma1) {
        Firma1 = firma1;
        return this;
    }

    public String getFirma2() {
        return Firma2;
    }

    public ModeloBoleta setFirma2(String firma2) {
        Firma2 = firma2;
        return this;
    }

    public String getFirma3() {
        return Firma3;
    }

    public ModeloBoleta setFirma3(String firma3) {
        Firma3 = firma3;
        return this;
    }

    public String getFirma4() {
        return Firma4;
    }

    public ModeloBoleta setFirma4(String firma4) {
        Firma4 = firma4;
        return this;
    }

    public String getActividad() {
        return Actividad;
    }

    public ModeloBoleta setActividad(String actividad) {
        Actividad = actividad;
        return this;
    }

    public String getContratista() {
        return Contratista;
    }

    public ModeloBoleta setContratista(String contratista) {
        Contratista = contratista;
        return this;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this record.
     */
    public List<String> getImagenes() {
        return Imagenes;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here.
     */
    public ModeloBoleta setImagenes(List<String> imagenes) {
        Imagenes = imagenes;
        return this;
    }
}
