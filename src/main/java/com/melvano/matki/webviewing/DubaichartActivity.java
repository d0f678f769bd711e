/*
 * Opens a WebView on constant.project_root + page, with a back button. Subclasses change only
 * page, in initialisers that run before onCreate.
 */
package com.melvano.matki.webviewing;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.matki.R;
import com.melvano.matki.constant;

/**
 * Shows a market's chart page from constant.project_root in a WebView. The other chart screens
 * extend this one and only set page.
 */
public class DubaichartActivity extends AppCompatActivity {

    public String page = "dubai_chart.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        findViewById(R.id.back).setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.webview);
        // Keeps links inside this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Both parts are read here in onCreate, so a root set before the screen opens, as the
        // tests do, is the one loaded.
        webView.loadUrl(constant.project_root + page);
    }
}
