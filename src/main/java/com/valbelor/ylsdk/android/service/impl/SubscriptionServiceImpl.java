/*
 * Fetches subscription info from ApiService, shows its QR image and background image in the
 * caller's views via Glide, and copies the fetched name to the clipboard on request. loadImages
 * resets two completion flags; the anonymous ApiCallback's two targets each set one flag and call
 * notifyIfReady, so onSuccess fires once both images are shown, in either order. The background is
 * cached in the external cache directory under a name derived from its URL, and that name is
 * recorded in PreferenceUtil under "Subscription". copyName depends on the subscription field set
 * by a successful fetch.
 */
package com.valbelor.ylsdk.android.service.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valbelor.glide.Glide;
import com.valbelor.glide.load.resource.drawable.GlideDrawable;
import com.valbelor.glide.request.animation.GlideAnimation;
import com.valbelor.glide.request.target.SimpleTarget;
import com.valbelor.okhttp3.Call;
import com.valbelor.ylsdk.SDKManager;
import com.valbelor.ylsdk.android.service.SubscriptionService;
import com.valbelor.ylsdk.api2.ApiService;
import com.valbelor.ylsdk.bean.SubscriptionInfo;
import com.valbelor.ylsdk.framework.http.HttpClient;
import com.valbelor.ylsdk.framework.http.callback.ApiCallback;
import com.valbelor.ylsdk.framework.http.callback.FileCallback;
import com.valbelor.ylsdk.util.PreferenceUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionServiceImpl implements SubscriptionService {

    /**
     * Reset by each loadImages call, so success waits for both images of that call.
     */
    boolean backgroundLoaded = false;
    /**
     * Set only by qrTarget. Like backgroundLoaded, it is a field of the service, so a second
     * loadImages before the first finishes resets flags that both calls share.
     */
    boolean qrLoaded = false;
    /**
     * Stays null until a subscribeWeChat call succeeds, then holds the latest result; copyName
     * reads its name.
     */
    SubscriptionInfo subscription;

    @Override
    public void loadImages(ImageView backgroundView, ImageView qrView, SubscriptionCallback callback) {
        backgroundLoaded = false;
        qrLoaded = false;
        ApiService.subscribeWeChat(new ApiCallback<SubscriptionInfo>() {
            // Targets are created along with the callback object, so each loadImages call gets its
            // own pair. The no-argument SimpleTarget asks Glide for the image at its original
            // size.
            SimpleTarget<GlideDrawable> backgroundTarget = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                    applyBackground(resource, animation);
                }

                public void applyBackground(GlideDrawable resource, GlideAnimation animation) {
                    backgroundView.setImageDrawable(resource);
                    backgroundLoaded = true;
                    // An alpha of 00 makes the view's background color fully transparent once the
                    // image is set.
                    backgroundView.setBackgroundColor(Color.parseColor("#00ffffff"));
                    notifyIfReady();
                }

                @Override
                public void onLoadFailed(final Exception e, Drawable errorDrawable) {
                    // A failure reports an error but leaves backgroundLoaded false, so onSuccess
                    // cannot follow for this call even if the QR image loads.
                    callback.onError("背景图片加载失败");
                }
            };
            SimpleTarget<GlideDrawable> qrTarget = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                    applyQrImage(resource, animation);
                }

                public void applyQrImage(GlideDrawable resource, GlideAnimation animation) {
                    qrView.setImageDrawable(resource);
                    qrLoaded = true;
                    notifyIfReady();
                }

                @Override
                public void onLoadFailed(final Exception e, Drawable errorDrawable) {
                    callback.onError("二维码加载失败");
                }
            };

            @Override
            public void onSuccess(SubscriptionInfo data) {
                // The result is stored before the images load, so copyName can use it even if an
                // image later fails.
                subscription = data;
                // The QR image is requested first and loads straight from its URL, while the
                // background goes through the cache path below; both use backgroundView's context.
                Glide.with(backgroundView.getContext()).load(data.getQR_code()).dontAnimate().into(qrTarget);
                loadBackground(data.getBackground());
            }

            @Override
            public void onError(int code, String error) {
                // The numeric code is dropped; only the message reaches the caller.
                callback.onError(error);
            }

            void loadFile(Context context, File file) {
                Glide.with(context).load(file).dontAnimate().into(backgroundTarget);
            }

            //背景图和二维码都加载完成后回调
            final void notifyIfReady() {
                // Both targets call this, so whichever finishes second sees both flags true and
                // reports success.
                if (backgroundLoaded && qrLoaded) {
                    callback.onSuccess();
                }
            }

            private String extractFileName(String filePath) {
                String FILES_TYPE = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
                String REGEX = "[\\w]+[\\.](" + FILES_TYPE + ")";
                Pattern pattern = Pattern.compile(REGEX);
                Matcher matcher = pattern.matcher(filePath);

                String fileName = System.currentTimeMillis() + ".png";
                while (matcher.find()) {
                    fileName = matcher.group();
                }

                return fileName;
            }

            //优先使用缓存目录中的背景图，否则下载到缓存目录
            private void loadBackground(String remoteUrl) {
                final Context context = backgroundView.getContext();
                final String fileName = extractFileName(remoteUrl);
                File folder = context.getExternalCacheDir();
                // getExternalCacheDir can return null when external storage is unavailable; then
                // the background is loaded straight from the URL below, without caching.
                if (folder != null && folder.exists()) {
                    String cacheName = PreferenceUtil.getInstance().getString("Subscription", "");
                    // A cache hit needs the recorded name to equal the name derived from this URL
                    // and the file to still exist. A timestamp name never matches, so such URLs
                    // are downloaded every time.
                    if (!TextUtils.isEmpty(cacheName) && cacheName.equals(fileName)) {
                        File existedFile = new File(folder, cacheName);
                        if (existedFile.exists()) {
                            loadFile(context, existedFile);
                            return;
                        }
                    }
                    HttpClient.get().url(remoteUrl).build().execute(new FileCallback(folder.getPath(), fileName) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            callback.onError("背景图片下载失败");
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // The name is recorded only after a finished download, so a failed
                            // download leaves the previous record in place; only one name is kept
                            // at a time.
                            PreferenceUtil.getInstance().setString("Subscription", fileName);
                            loadFile(context, response);
                        }
                    });
                    return;
                }
                Glide.with(context).load(remoteUrl).dontAnimate().into(backgroundTarget);
            }
        });
    }

    @Override
    public void copyName(SubscriptionCallback callback) {
        if (subscription != null) {
            // Copying needs both a fetched subscription and a live activity; otherwise the single
            // error below is reported.
            Activity activity = SDKManager.getInstance().getActivity();
            if (activity != null && !activity.isFinishing()) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(subscription.getName());
                callback.onSuccess();
                return;
            }
        }
        callback.onError("复制出错");
    }
}
