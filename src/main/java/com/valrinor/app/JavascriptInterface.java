/*
 * Exposes native actions to page scripts: every method annotated with @JavascriptInterface is
 * callable from JavaScript. Such calls arrive on a WebView background thread, so methods that
 * touch MainActivity's WebView post their work to it. Dialogs and finish act on the activity
 * passed in, while reload and loadUrl target the WebView of MainActivity.mainContext. Other
 * methods start PaymentActivity or NewWindow with String array extras, and values are saved and
 * read through PreferenceManager.
 */
package com.valrinor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class JavascriptInterface {
    /**
     * The activity that close actions finish and that starts PaymentActivity and NewWindow.
     */
    private Activity mActThis;
    private Intent mIntent;
    private Context mContext;
    public static ArrayList<Activity> activityList = new ArrayList<>();

    public static int newWindowIndex = 0;

    public JavascriptInterface(Activity activity, Intent intent, Context ctx){
        mActThis = activity;
        mIntent = intent;
        mContext = ctx;
    }

    @android.webkit.JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns latitude and longitude joined by '|', e.g. "37.5|127.0", built from GpsTracker's
     * getters.
     */
    @android.webkit.JavascriptInterface
    public String getGeoPoint(){
        final GpsTracker gpsTracker = new GpsTracker(mActThis);

        double position[] = new double[2];
        position[0] = gpsTracker.getLatitude();
        position[1] = gpsTracker.getLongitude();

        String positionStr = String.valueOf(position[0]);
        positionStr += "|" + String.valueOf(position[1]);
        return positionStr;
    }

    @android.webkit.JavascriptInterface
    public String getAppVer(){
        // Stays empty when the package lookup throws.
        String version = "";
        try {
            PackageInfo packageInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
            version = packageInfo.versionName;
        }catch(Exception ex){
            Log.e("getAppVer_Err", ex.getMessage());
        }
        return version;
    }

    @android.webkit.JavascriptInterface
    public void finishApp() {
        // Built on mContext, which NewWindow passes as the activity itself; a dialog needs an
        // Activity context.
        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info).setTitle("종료확인").setMessage("종료하시겠습니까?")
        .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        // Finishes only this bridge's activity, not the others in the task.
                        mActThis.finish();
                    }
        })
        .setNegativeButton("취소", null)
                .show();
    }

    @android.webkit.JavascriptInterface
    public void paymentClose() {
        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("결제취소 확인").setMessage("결제를 취소하시겠습니까?")
                .setPositiveButton("결제취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                        mActThis.finish();
                    }
                })
                .setNegativeButton("결제계속", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @android.webkit.JavascriptInterface
    public void subViewClose(boolean isRefresh) {
        // With isRefresh, MainActivity's WebView reload is queued on its thread. This activity
        // finishes either way.
        if(isRefresh) {
            MainActivity wContext = (MainActivity) MainActivity.mainContext;
            wContext.wv.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity wContext = (MainActivity) MainActivity.mainContext;
                    wContext.wv.reload();
                }
            });
        }
        mActThis.finish();
    }

    @android.webkit.JavascriptInterface
    public void toChrome(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Restricted to one package. If no activity there handles the URL, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage("com.android.chrome");
        mContext.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void logout() {
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_info).setTitle("로그아웃 확인").setMessage("로그아웃 되었습니다.\n앱도 종료하시겠습니까?")
                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        mActThis.finish();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    // Cancelling keeps the app open and loads the start page in MainActivity's
                    // WebView.
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        MainActivity wContext = (MainActivity)(MainActivity.mainContext);
                        wContext.wv.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity wContext = (MainActivity)(MainActivity.mainContext);
                                wContext.wv.loadUrl("https://app.jobportal.example/?app=1");
                            }
                        });
                    }
                })
                .show();
    }

    @android.webkit.JavascriptInterface
    public void doPayment(String pop_kind, String guin_member_num, String start_day) {
        Log.e("결제뷰 로드","PaymentActivity 로드됨");
        // Passed as "qs_for_doPayment" in the fixed order pop_kind, guin_member_num, start_day.
        final String[] keySet = new String[]{
                pop_kind,
                guin_member_num,
                start_day
        };
        Intent intent = new Intent(mActThis, PaymentActivity.class);
        intent.putExtra("qs_for_doPayment",keySet);
        mActThis.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void newWindow(String url, String param) {
        // NewWindow reads index 0 as the url and index 1 as the param, and loads the base address
        // followed by url and param.
        final String[] keySet = new String[]{
                url,
                param
        };
        Intent intent = new Intent(mActThis, NewWindow.class);
        intent.putExtra("qs_for_newWindow",keySet);
        mActThis.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void saveId(String id, String pw) {
        // Saved as one string "id|pw" under the key "datas".
        PreferenceManager.setString(mContext,"datas",id + "|" + pw);
        Log.e("datas",id);
    }

    @android.webkit.JavascriptInterface
    public void getToken() {
        MainActivity wContext = (MainActivity)(MainActivity.mainContext);
        wContext.wv.post(new Runnable() {
            @Override
            public void run() {
                MainActivity wContext = (MainActivity)(MainActivity.mainContext);
                wContext.wv.loadUrl("javascript:setToken('" + PreferenceManager.getString(mContext,"newToken") + "')");
                Log.e("토큰 설정됨",PreferenceManager.getString(mContext,"newToken"));
            }
        });
    }
}
