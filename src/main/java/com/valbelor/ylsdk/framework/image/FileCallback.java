/*
 * Result of copying a picked image: the cached file, or failure.
 */
package com.valbelor.ylsdk.framework.image;

import java.io.File;

/**
 * 选图结果回调
 */
public interface FileCallback {

    void onSuccess(File file);

    void onFailed();
}
