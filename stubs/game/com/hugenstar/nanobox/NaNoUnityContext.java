package com.hugenstar.nanobox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valbelor.ylsdk.SDKCallBack;
import com.valbelor.ylsdk.SDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's activity (the host program): it only does the host's part, SDKHelper.init
 * in onCreate and the lifecycle forwarding a game does, and prints each SDKCallBack it receives.
 */
public class NaNoUnityContext extends Activity {

    /** Every callback received, as "name arg,arg", oldest first. */
    public static final List<String> callbacks = new ArrayList<>();

    private static void received(String line) {
        System.out.println("[game] " + line);
        callbacks.add(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKHelper.init(this, new SDKCallBack() {
            public void initSuccess() { received("initSuccess"); }
            public void initFailed(int code, String msg) { received("initFailed " + code + "," + msg); }
            public void loginSuccess(String uid, String token, String createTime) { received("loginSuccess " + uid + "," + token + "," + createTime); }
            public void loginFailed(int code, String msg) { received("loginFailed " + code + "," + msg); }
            public void logoutSuccess() { received("logoutSuccess"); }
            public void logoutFailed(int code, String msg) { received("logoutFailed " + code + "," + msg); }
            public void exit() { received("exit"); }
            public void paySuccess(String cpOrderId) { received("paySuccess " + cpOrderId); }
            public void payFailed(int code, String msg) { received("payFailed " + code + "," + msg); }
            public void gameAccountSuccess() { received("gameAccountSuccess"); }
            public void gameAccountFailed(int code, String msg) { received("gameAccountFailed " + code + "," + msg); }
            public void chatSuccess() { received("chatSuccess"); }
            public void chatFailed(int code, String msg) { received("chatFailed " + code + "," + msg); }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKHelper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKHelper.onConfigurationChanged(newConfig);
    }
}
