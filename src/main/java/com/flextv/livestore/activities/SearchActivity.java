package com.flextv.livestore.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.flextv.livestore.R;

/**
 * Shows the channel search that MatrixWebView or MatrixSportBridge opened it for: the search key
 * and, one per line, the channel's other names (extra channel_aliases, joined by |).
 */
public class SearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        EditText searchText = findViewById(R.id.search_text);
        searchText.setText(getIntent().getStringExtra("search_key"));

        String aliases = getIntent().getStringExtra("channel_aliases");
        if (aliases != null) {
            TextView aliasesText = findViewById(R.id.aliases_text);
            aliasesText.setText(aliases.replace("|", "\n"));
        }
    }
}
