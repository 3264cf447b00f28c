package com.flextv.livestore.activities;

import android.app.Activity;
import android.os.Bundle;

import com.flextv.livestore.R;

/**
 * Launcher: places the panel views and the sport view; each loads its own page.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
