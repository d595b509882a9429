/*
 * Groups a category name, its list of subcategory entries and a map of form-field strings. The
 * subcategory list is created empty and has only a getter, so entries are added through the
 * returned list.
 */
package com.dev.marciomartinez.bt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Categoria con sus correcciones pendientes y los campos de la boleta.
 */
public class ModeloCategoriaBoleta {

    private String Categoria;
    private List<ModeloSubCategoriaBoleta> SubCategorias = new ArrayList<>();
    /**
     * Unlike SubCategorias, this map stays null until setCamposBoleta is called.
     */
    private Map<String, String> CamposBoleta;

    public ModeloCategoriaBoleta() {
    }

    public String getCategoria() {
        return Categoria;
    }

    public ModeloCategoriaBoleta setCategoria(String categoria) {
        Categoria = categoria;
        return this;
    }

    public List<ModeloSubCategoriaBoleta> getSubCategorias() {
        return SubCategorias;
    }

    public Map<String, String> getCamposBoleta() {
        return CamposBoleta;
    }

    public ModeloCategoriaBoleta setCamposBoleta(Map<String, String> camposBoleta) {
        CamposBoleta = camposBoleta;
        return this;
    }
}
