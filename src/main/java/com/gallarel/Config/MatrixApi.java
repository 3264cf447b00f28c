/*
 * Exposes a static base URL string whose value matches the one in PanelUrl.
 */
package com.gallarel.Config;

public class MatrixApi {
    public static String mApiUrl = "https://panel.example/api/";
}
