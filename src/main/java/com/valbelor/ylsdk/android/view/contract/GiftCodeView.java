/*
 * Gift dialog contract on top of DialogCallback that shows a list of AiftBagInfo entries and a
 * single AiftMessageInfo result.
 */
package com.valbelor.ylsdk.android.view.contract;

import com.valbelor.ylsdk.bean.AiftBagInfo;
import com.valbelor.ylsdk.bean.AiftMessageInfo;

import java.util.List;

public interface GiftCodeView extends DialogCallback {
    void showGiftBags(List<AiftBagInfo> list);

    void showGiftMessage(AiftMessageInfo info);
}
