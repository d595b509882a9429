/*
 * Plain data holder with two ids, several text values, a boolean flag and a list of strings; every
 * setter returns the same object so calls can be chained in one expression.
 */
package com.dev.marciomartinez.bt;

import java.util.ArrayList;
import java.util.List;

public class ModeloBitacoraBin {

    /**
     * The ints default to 0 and the Strings to null until set; no setter checks its value.
     */
    private int IdSede;
    private int IdBitacora;
    private String Correlativo;
    private String CodVeh;
    private String Origen;
    private String Destino;
    private String Boleta;
    private String ClaTra;
    private String FechaSalida;
    private String HoraSalida;
    private String conductor;
    private String cliente;
    /**
     * False unless set through setEsOrigen.
     */
    private boolean esOrigen;

    /**
     * Starts as an empty list so getBines returns null only after setBines is passed null.
     */
    private List<String> bines = new ArrayList<>();

    public ModeloBitacoraBin() {
    }

    public int getIdSede() {
        return IdSede;
    }

    /**
     * Returns this; for example, new ModeloBitacoraBin().setIdSede(1).setIdBitacora(2) creates and
     * fills an instance in one expression.
     */
    public ModeloBitacoraBin setIdSede(int idSede) {
        IdSede = idSede;
        return this;
    }

    public int getIdBitacora() {
        return IdBitacora;
    }

    public ModeloBitacoraBin setIdBitacora(int idBitacora) {
        IdBitacora = idBitacora;
        return this;
    }

    public String getCorrelativo() {
        return Correlativo;
    }

    public ModeloBitacoraBin setCorrelativo(String correlativo) {
        Correlativo = correlativo;
        return this;
    }

    public String getCodVeh() {
        return CodVeh;
    }

    public ModeloBitacoraBin setCodVeh(String codVeh) {
        CodVeh = codVeh;
        return this;
    }

    public String getOrigen() {
        return Origen;
    }

    public ModeloBitacoraBin setOrigen(String origen) {
        Origen = origen;
        return this;
    }

    public String getDestino() {
        return Destino;
    }

    public ModeloBitacoraBin setDestino(String destino) {
        Destino = destino;
        return this;
    }

    public String getBoleta() {
        return Boleta;
    }

    public ModeloBitacoraBin setBoleta(String boleta) {
        Boleta = boleta;
        return this;
    }

    public String getClaTra() {
        return ClaTra;
    }

    public ModeloBitacoraBin setClaTra(String claTra) {
        ClaTra = claTra;
        return this;
    }

    public String getFechaSalida() {
        return FechaSalida;
    }

    public ModeloBitacoraBin setFechaSalida(String fechaSalida) {
        FechaSalida = fechaSalida;
        return this;
    }

    public String getHoraSalida() {
        return HoraSalida;
    }

    public ModeloBitacoraBin setHoraSalida(String horaSalida) {
        HoraSalida = horaSalida;
        return this;
    }

    public String getConductor() {
        return conductor;
    }

    public ModeloBitacoraBin setConductor(String conductor) {
        this.conductor = conductor;
        return this;
    }

    public String getCliente() {
        return cliente;
    }

    public ModeloBitacoraBin setCliente(String cliente) {
        this.cliente = cliente;
        return this;
    }

    /**
     * The getter name is the is prefix plus the field name, giving isEsOrigen.
     */
    public boolean isEsOrigen() {
        return esOrigen;
    }

    public ModeloBitacoraBin setEsOrigen(boolean esOrigen) {
        this.esOrigen = esOrigen;
        return this;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<String> getBines() {
        return bines;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here.
     */
    public ModeloBitacoraBin setBines(List<String> bines) {
        this.bines = bines;
        return this;
    }
}
