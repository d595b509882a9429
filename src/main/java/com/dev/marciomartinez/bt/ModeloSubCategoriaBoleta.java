/*
 * Holds one subcategory entry with its date and corrective-action text as strings. Each setter
 * returns the object, so an entry can be built in one chained expression such as new
 * ModeloSubCategoriaBoleta().setSubCategoria(a).setFecha(b).
 */
package com.dev.marciomartinez.bt;

/**
 * Correccion pendiente de una subcategoria.
 */
public class ModeloSubCategoriaBoleta {

    private String SubCategoria;
    private String Fecha;
    private String AccionCorrectiva;

    public ModeloSubCategoriaBoleta() {
    }

    public String getSubCategoria() {
        return SubCategoria;
    }

    public ModeloSubCategoriaBoleta setSubCategoria(String subCategoria) {
        SubCategoria = subCategoria;
        return this;
    }

    public String getFecha() {
        return Fecha;
    }

    public ModeloSubCategoriaBoleta setFecha(String fecha) {
        Fecha = fecha;
        return this;
    }

    public String getAccionCorrectiva() {
        return AccionCorrectiva;
    }

    public ModeloSubCategoriaBoleta setAccionCorrectiva(String accionCorrectiva) {
        AccionCorrectiva = accionCorrectiva;
        return this;
    }
}
