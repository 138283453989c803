/*
 * Shows a white splash screen, then looks up the Unity game activity by class name once the splash
 * ends, starts it and finishes itself; if the class is missing it only logs the error and stays
 * open.
 */
package com.valbelor.pay;

import android.content.Intent;
import android.graphics.Color;

import com.mfxzxiaomi.GameSplashActivity;

public class SplashActivity extends GameSplashActivity {

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        try {
            Class<?> mainActivity = Class.forName("com.hugenstar.nanobox.NaNoUnityContext");
            Intent intent = new Intent(this, mainActivity);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
