/*
 * Stores one count record as strings: who and when, the lab, room, tank type and tank cycle with
 * its id, the physical count, the sample number and an image. Each setter returns the object for
 * chaining. Because the counts are strings, no parsing or range check happens here.
 */
package com.dev.marciomartinez.bt;

/**
 * Conteo de larvas, guardado en linea o localmente con Gson.
 */
public class ModeloConteos {

    private String Responsable;
    private String FechaHora;
    private String Laboratorio;
    private String Sala;
    private String TipoEstanque;
    private String EstanqueCiclo;
    private String ConteoFisico;
    private String NumeroMuestras;
    private String Imagen;
    /**
     * This field has a setter but no getter, so its value is read only by field-level access such
     * as Gson's.
     */
    private String IdEstanqueCiclo;

    public ModeloConteos() {
    }

    public String getResponsable() {
        return Responsable;
    }

    public ModeloConteos setResponsable(String responsable) {
        Responsable = responsable;
        return this;
    }

    public String getFechaHora() {
        return FechaHora;
    }

    public ModeloConteos setFechaHora(String fechaHora) {
        FechaHora = fechaHora;
        return this;
    }

    public String getLaboratorio() {
        return Laboratorio;
    }

    public ModeloConteos setLaboratorio(String laboratorio) {
        Laboratorio = laboratorio;
        return this;
    }

    public String getSala() {
        return Sala;
    }

    public ModeloConteos setSala(String sala) {
        Sala = sala;
        return this;
    }

    public String getTipoEstanque() {
        return TipoEstanque;
    }

    public ModeloConteos setTipoEstanque(String tipoEstanque) {
        TipoEstanque = tipoEstanque;
        return this;
    }

    public String getEstanqueCiclo() {
        return EstanqueCiclo;
    }

    public ModeloConteos setEstanqueCiclo(String estanqueCiclo) {
        EstanqueCiclo = estanqueCiclo;
        return this;
    }

    public String getConteoFisico() {
        return ConteoFisico;
    }

    public ModeloConteos setConteoFisico(String conteoFisico) {
        ConteoFisico = conteoFisico;
        return this;
    }

    public String getNumeroMuestras() {
        return NumeroMuestras;
    }

    public ModeloConteos setNumeroMuestras(String numeroMuestras) {
        NumeroMuestras = numeroMuestras;
        return this;
    }

    public String getImagen() {
        return Imagen;
    }

    public ModeloConteos setImagen(String imagen) {
        Imagen = imagen;
        return this;
    }

    /**
     * Chained like the other setters; the id is kept next to the readable EstanqueCiclo text.
     */
    public ModeloConteos setIdEstanqueCiclo(String idEstanqueCiclo) {
        IdEstanqueCiclo = idEstanqueCiclo;
        return this;
    }
}
