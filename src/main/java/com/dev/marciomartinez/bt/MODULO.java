/*
 * Holds session-wide static values plus helpers used by several screens: hiding the soft keyboard,
 * reading the wlan0 hardware address, and reading or writing a list of configuration names. Each
 * list is stored as one comma-separated string under key "servidores". leerServidores and
 * guardarServidores are inverses: a list written with a trailing comma reads back without empty
 * entries.
 */
package com.dev.marciomartinez.bt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Datos de la sesion y utilidades comunes.
 */
public class MODULO {
    public static boolean SINCONEXION, ES_ADMIN, OnlyBoletaInspeccion;
    public static int _ID_USUARIO;
    public static String USUARIO = "";

    public static void ocultarTecladoForzado(Activity activity) {
        View vista = activity.getCurrentFocus();
        // Falls back to the decor view so a window token is still available when no view has
        // focus.
        if (vista == null) vista = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
    }

    //MAC de la interfaz wlan0 como "AA:BB:CC:DD:EE:FF", "" si no hay.
    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                // A null address, when the interface gives none, returns "" rather than continuing
                // to other interfaces.
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(":");
                    // Each byte becomes two uppercase hex digits, e.g. bytes 0x0A and −1 give
                    // "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when there is no wlan0 interface or the lookup throws.
        return "";
    }

    //Nombres de las configuraciones guardadas en "SERVIDORESNUBE" o "SERVIDORESLOCAL" (clave "servidores", separados por comas).
    public static List<String> leerServidores(Context ctx, String archivo) {
        List<String> lista = new ArrayList<>();
        // A missing key splits into one blank entry, which is skipped; names are trimmed, so " A,
        // B," reads as [A, B].
        for (String nombre : ctx.getSharedPreferences(archivo, Context.MODE_PRIVATE).getString("servidores", "").split(",")) {
            if (!nombre.trim().equals("")) lista.add(nombre.trim());
        }
        return lista;
    }

    public static void guardarServidores(Context ctx, String archivo, List<String> lista) {
        StringBuilder sb = new StringBuilder();
        // Each name is followed by a comma, e.g. [A, B] is stored as "A,B," and an empty list as
        // an empty string.
        for (String nombre : lista) sb.append(nombre).append(",");
        ctx.getSharedPreferences(archivo, Context.MODE_PRIVATE).edit().putString("servidores", sb.toString()).commit();
    }
}
