/*
 * Opens the payment page in its own WebView with the same "Android" bridge, using three values
 * passed in the "qs_for_doPayment" string array. The entries map in order to pop_kind,
 * guin_member_num and start_day, each escaped with Uri.encode. The plain WebViewClient keeps
 * navigation inside this WebView.
 */
package com.valrinor.app;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        String[] datas = getIntent().getStringArrayExtra("qs_for_doPayment");
        WebView wv = findViewById(R.id.wvPayment);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.addJavascriptInterface(new JavascriptInterface(this, getIntent(), this), "Android");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("https://app.jobportal.example/payment?pop_kind=" + Uri.encode(datas[0])
                + "&guin_member_num=" + Uri.encode(datas[1]) + "&start_day=" + Uri.encode(datas[2]));
    }
}
