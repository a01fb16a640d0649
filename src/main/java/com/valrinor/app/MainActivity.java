/*
 * Hosts the app's one WebView page. onCreate enables JavaScript, exposes a JavascriptInterface as
 * "Android", installs the full-screen client and loads the portal address. A push opened from a
 * notification arrives as a "push_datas" extra, which is handed to the page's foreground_receive
 * once the page finishes loading. The static fields publish the current instance and whether it is
 * resumed.
 */
package com.valrinor.app;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    public static Context mainContext;
    public static boolean isFoground;
    public static boolean isSubviewActive;
    public WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainContext = this;

        wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.addJavascriptInterface(new JavascriptInterface(this, getIntent(), this), "Android");
        wv.setWebChromeClient(new FullscreenableChromeClient(this));
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                String[] datas = getIntent().getStringArrayExtra("push_datas");
                if (datas != null) {
                    // The extra is removed before forwarding, so later page loads in this WebView
                    // do not replay the same push.
                    getIntent().removeExtra("push_datas");
                    // Exactly three entries are joined with '&'. The tests' chat push with etc1 7
                    // and etc2 "a b" becomes chat&7&a b, and toJsStringContent then escapes it for
                    // the quoted JavaScript string.
                    String param = datas[0] + "&" + datas[1] + "&" + datas[2];
                    view.loadUrl(String.format("javascript:foreground_receive('%1$s')", InryeokFMS.toJsStringContent(param)));
                }
            }
        });
        wv.loadUrl("https://app.jobportal.example/?app=1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFoground = true;
    }

    @Override
    protected void onPause() {
        isFoground = false;
        super.onPause();
    }
}
