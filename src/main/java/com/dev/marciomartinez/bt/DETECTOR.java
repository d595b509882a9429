package com.dev.marciomartinez.bt;

/**
 * Estado de la deteccion de servidores compartido por todas las pantallas.
 */
public class DETECTOR {
    public static boolean DISPONIBLE1, DISPONIBLE2, DETECCIONCON, DETECTAR, IDENTIFICARIMEI;
}
