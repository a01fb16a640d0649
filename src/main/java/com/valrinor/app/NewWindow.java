/*
 * A secondary WebView screen opened through JavascriptInterface.newWindow. It reads url and param
 * from "qs_for_newWindow", loads them under a fixed https base, and finishes at once when no extra
 * replaced the default url. It shares static flags with MainActivity: isSubviewActive is set on
 * create and cleared on destroy, and isFoground is set while the screen is shown and cleared in
 * onStop, which InryeokFMS reads to choose between calling JavaScript and notifying. Its
 * WebViewClient hands tel: and intent: links to other apps, and its chrome client shows JavaScript
 * alert and confirm as native dialogs. onNewIntent asks the user before loading a newly delivered
 * url.
 */
package com.valrinor.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.net.URISyntaxException;

public class NewWindow extends AppCompatActivity {
    /**
     * Points to the most recently created instance.
     */
    public static Context mainContext;
    public WebView wv;
    public int thisIdx;
    public String url;
    public String param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_window);

        MainActivity.isSubviewActive = true;

        wv = findViewById(R.id.wvNewWindow);
        wv.setBackgroundColor(Color.TRANSPARENT);

        mainContext = this;
        thisIdx = 0;

        wv.setHorizontalScrollBarEnabled(false);

        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportMultipleWindows(true);
        // The same bridge MainActivity's page uses, bound to this activity, so finish calls from
        // this page close this window.
        wv.addJavascriptInterface(new JavascriptInterface(this, this.getIntent(), this), "Android");

        // The check below compares references. It is true only when no extra replaced this
        // literal, since a string from the intent is a separate object even with the same text.
        url = "http://app.jobportal.example/";
        Intent intent = getIntent();
        String[] datas = intent.getStringArrayExtra("qs_for_newWindow");

        if (datas != null) {
            // Marks the app as in the foreground, so pushes go to the page rather than to
            // notifications.
            MainActivity.isFoground = true;
            url = datas[0];
            param = datas[1];
        }

        if(url == "http://app.jobportal.example/"){
            finish();
        }else{
            // Plain concatenation: url "job/view?" and param "id=5" load base + "job/view?id=5",
            // and a null param adds the text "null".
            wv.loadUrl("https://app.jobportal.example/" + url + param);
            Log.e("onCreate",wv.getUrl());

            wv.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    // The default result is false, meaning the WebView loads the URL itself unless
                    // a branch below sets rtn to true.
                    boolean rtn = super.shouldOverrideUrlLoading(view, request);

                    if(url.startsWith("tel:")){
                        // ACTION_CALL places the call directly and is used only when CALL_PHONE is
                        // granted; otherwise the dialer opens with the number filled in.
                        Intent intent = new Intent(ContextCompat.checkSelfPermission(NewWindow.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                                ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        rtn = true;
                    }

                    // Uses contains rather than startsWith, so any URL holding "intent:" is parsed
                    // as an intent URI.
                    if(url.contains("intent:")) {
                        Intent intent;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ex) {
                            Log.e("앱실행 요청 에러", "[error] Bad request uri format : [" + url+"] =" +ex.getMessage());
                            return false;
                        }
                        // When no installed app resolves the intent, the store search for its
                        // package opens. Without a package name, rtn stays unchanged and the
                        // WebView loads the URL.
                        if (getPackageManager().resolveActivity(intent, 0) == null) {
                            String packageName = intent.getPackage();
                            if (packageName != null) {
                                Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                rtn = true;
                            }
                        }else if (intent.getDataString() != null){
                            Uri uri = Uri.parse(intent.getDataString());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            rtn = true;
                        }
                    }
                    return rtn;
                }
            });

            wv.setWebChromeClient(new FullscreenableChromeClient(this) {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    try {
                        AlertDialog.Builder b = new AlertDialog.Builder(NewWindow.this);
                        b.setIcon(android.R.drawable.ic_dialog_alert);
                        b.setTitle("안내");
                        b.setMessage(message);
                        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                        b.setCancelable(false);
                        b.create().show();
                    } catch (Exception ex) {
                        Log.e("onJsAlert", ex.getMessage());
                    }
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
                    new AlertDialog.Builder(NewWindow.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("확인")
                            .setMessage(message)
                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onStop(){
        // onStop clears the flag while the window is hidden; onDestroy, which comes after it, sets
        // it again because MainActivity is shown once this window closes.
        MainActivity.isFoground = false;
        super.onStop();
    }

    @Override
    public void onDestroy(){
        MainActivity.isFoground = true;
        MainActivity.isSubviewActive = false;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent){
        new AlertDialog.Builder(this)
               .setIcon(android.R.drawable.ic_dialog_info).setTitle("안내").setMessage("새로운 알림이 있습니다.\n확인 하시겠습니까?")
               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       final String[] keySet = intent.getStringArrayExtra("qs_for_newWindow");
                       if (keySet != null) {
                           MainActivity.isFoground = true;
                           url = keySet[0];
                           param = keySet[1];
                           Log.e("onNewIntent",url);
                       }

                       Log.e("onNewIntent",url + "/" + param);
                       if(url == "http://app.jobportal.example/"){
                           finish();
                       }else {
                           wv.loadUrl("https://app.jobportal.example/" + url + param);
                       }
                   }
               })
               .setNegativeButton("취소", null)
               .show();
        // Called at once; the dialog is asynchronous, and its click handler runs later with the
        // captured intent.
        super.onNewIntent(intent);
    }
}
