/*
 * Shows an HTML page packaged as an app asset inside a WebView, with a title in the transparent
 * action bar. Callers use start with an asset path, a label and a back label, which travel as
 * intent extras. onCreate reads the asset as UTF-8, substitutes the licenses marker, and loads the
 * result with zoom and horizontal scrolling turned off. Without a path, the WebView is left
 * unloaded.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class AboutActivity extends RunnerCompatBaseActivity {
    public static final String EXTRA_PAGE_URL = "EXTRA_PAGE_URL";
    public static final String EXTRA_LABEL = "EXTRA_LABEL";
    public static final String EXTRA_BACK_LABEL = "EXTRA_BACK_LABEL";

    /**
     * Reads the whole asset into a string in 1024-character chunks. Any IOException while opening
     * or reading returns an empty string, and errors while closing are swallowed.
     */
    private String readAsset(String assetName) {
        InputStream is = null;
        BufferedReader in = null;
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            is = this.getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = in.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            return writer.toString();
        } catch (IOException e) {
            return "";
        } finally {
            try {
                if (null != is) {
                    is.close();
                }

                if (null != in) {
                    in.close();
                }

                writer.close();
            } catch (IOException e) { }
        }
    }

    public static void start(Context context, String url, String label, String backLabel) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra(EXTRA_PAGE_URL, url);
        intent.putExtra(EXTRA_LABEL, label);
        intent.putExtra(EXTRA_BACK_LABEL, backLabel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTrainerBackground(null);

        String url = getIntent().getStringExtra(EXTRA_PAGE_URL);
        String label = getIntent().getStringExtra(EXTRA_LABEL);
        getIntent().getStringExtra(EXTRA_BACK_LABEL);

        String content = "";

        // The EXTRA_PAGE_URL value is treated as an asset path and passed to readAsset, not
        // fetched over the network.
        if (url != null) {
            content = readAsset(url);

            // replace the special Google licenses marker
            if (content.contains("$GOOGLE_LICENSES$")) {
                String licenses = "";
                // Before substitution, newlines become <br />, runs of two or more '=' become <hr
                // />, and runs of ten or more '*' collapse to one fixed row of asterisks.
                content = content.replace("$GOOGLE_LICENSES$", licenses.replaceAll("\n", "<br />").replaceAll("=(=*)=", "<hr />").replaceAll("\\*\\*\\*\\*\\*(\\**)\\*\\*\\*\\*\\*", "*******************"));
            }

            WebView wv = (WebView) findViewById(R.id.htmlView);

            wv.setHorizontalScrollBarEnabled(false);

            // Disable zoom
            wv.getSettings().setSupportZoom(false);

            wv.getSettings().setDefaultTextEncodingName("UTF-8");
            wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            wv.setWebChromeClient(new WebChromeClient());
            wv.setHorizontalScrollBarEnabled(false);
            // The content is passed inline as UTF-8 HTML, with no base URL and no history URL.
            wv.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
        }

        TransparentActionBar actionBar = (TransparentActionBar)findViewById(R.id.transparentActionBar);
        if (actionBar != null) {
            // Show the label that was passed in, or an empty one.
            actionBar.setLabel(label != null ? label : "", true);
            actionBar.refresh();
        }
    }
}
