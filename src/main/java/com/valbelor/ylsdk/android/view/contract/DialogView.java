/*
 * Generic dialog exposing its title and content TextViews, an int type, and whether it forces
 * exit.
 */
package com.valbelor.ylsdk.android.view.contract;

import android.widget.TextView;

public interface DialogView extends DialogCallback {
    TextView getTitleView();

    TextView getContentView();

    int getType();

    boolean isForceExit();
}
