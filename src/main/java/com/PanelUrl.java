/*
 * Holds one public, non-final static base URL string that other code can read or reassign.
 */
package com;

public class PanelUrl {
    public static String _panelUrl = "https://panel.example/api/";
}
