/*
 * Starts the MSA identifier SDK and passes the OAID it reports to a callback. logInitResult runs
 * the init, which registers this object as the listener, and logs the numeric result with a
 * matching message. The SDK later calls OnSupport, which reads the ID, shuts the supplier down and
 * hands the value on.
 */
package com.valbelor.ylsdk;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 通过移动安全联盟SDK获取OAID
 *
 */
public class OaidFetcher implements IIdentifierListener {

    private OaidCallback listener;

    public OaidFetcher(OaidCallback listener) {
        this.listener = listener;
    }

    public void logInitResult(Context pContext) {
        int _nErrorCode = initMdidSdk(pContext);
        String _strError = "";
        // A code not listed here leaves the message empty, so only the number is logged.
        if (_nErrorCode == 1008612) {
            _strError = "不支持的设备";
        } else if (_nErrorCode == 1008613) {
            _strError = "加载配置文件出错";
        } else if (_nErrorCode == 1008611) {
            _strError = "不支持的设备厂商";
        } else if (_nErrorCode == 1008614) {
            _strError = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
        } else if (_nErrorCode == 1008615) {
            _strError = "反射调用出错";
        }
        Log.d("MiitHelper", "return value: " + String.valueOf(_nErrorCode));
        Log.d("MiitHelper", "return msg: " + _strError);
    }

    /**
     * 初始化MdidSdk
     */
    private int initMdidSdk(Context pContext) {
        return MdidSdkHelper.InitSdk(pContext, true, this);
    }

    private int initMdidSdkLegacy(Context pContext) {
        return new MdidSdk().InitSdk(pContext, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier the callback is never invoked, so the receiver keeps whatever value it
        // already had.
        if (_supplier == null) {
            return;
        }

        try {
            String oaid = _supplier.getOAID();
            _supplier.shutDown();
            if (listener != null) {
                listener.onOaidReceived(oaid);
            }
        } catch (Exception e) {
            // Reached when getOAID or shutDown throws; the callback then gets an empty string
            // instead of the ID.
            if (listener != null) {
                listener.onOaidReceived("");
            }
        }
    }

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }
}
