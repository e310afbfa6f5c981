/*
 * Sets up process-wide services when the app starts and holds shared state. onCreate stores the
 * singleton, installs the exception handler, prepares external storage, starts Universal Image
 * Loader with the default options and subscribes to call-state changes. Volley's request queue and
 * image loader are built lazily on first use. The static order-number sets and the phone-in-use
 * flag are plain statics shared with any caller.
 */
package com.tortavan.etaoke.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tortavan.etaoke.utils.StorageUtils;
import com.tortavan.etaoke.manager.MyPhoneStatusListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 应用入口: 启动图片加载器、异常处理和来电监听, 保存新订单号集合
 */
public class TortavanApplication extends Application {

    /** 未处理的新订单号: 外卖、堂食、订台、支付 */
    public static Set<String> newTakeoutOrders = new HashSet<String>();
    public static Set<String> newTangShiOrders = new HashSet<String>();
    public static Set<String> newDingTaiOrders = new HashSet<String>();
    public static Set<String> newPayOrders = new HashSet<String>();

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static TortavanApplication sInstance;

    /** 正在通话(响铃或接听)时为 true, 新订单提醒不响铃不振动 */
    private static boolean sUsingPhone = false;

    private static DisplayImageOptions sDefaultOptions;

    private static ImageLoadingListener sAnimateFirstListener;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    private PhoneStateListener mPhoneStatusListener;

    public static TortavanApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        EtsUncatchExceptionHandler.getInstance().init(this);
        StorageUtils.initExternalStorageDir(this);
        // The default options are built here first, so image requests that pass no options still
        // use the memory and disk caches.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(this)
                        .defaultDisplayImageOptions(getDefaultImageLoaderOptions()).build());
        mPhoneStatusListener = new MyPhoneStatusListener();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Subscribes to call-state changes only; the listener is kept in a field so it stays
        // referenced.
        tm.listen(mPhoneStatusListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created on the first request and reused afterwards.
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                        (int) (Runtime.getRuntime().maxMemory() / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Sizes each entry by its pixel bytes so that the byte limit above holds.
                        return value.getByteCount();
                    }
                };

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * synchronized so that concurrent first calls build only one options object.
     */
    public static synchronized DisplayImageOptions getDefaultImageLoaderOptions() {
        if (sDefaultOptions == null) {
            // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory but dropping
            // alpha.
            sDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return sDefaultOptions;
    }

    public static synchronized ImageLoadingListener getDefaultAnimateFirstListener() {
        if (sAnimateFirstListener == null) {
            sAnimateFirstListener = new AnimateFirstDisplayListener();
        }
        return sAnimateFirstListener;
    }

    public static boolean isUsingPhone() {
        return sUsingPhone;
    }

    public static void setUsingPhone(boolean usingPhone) {
        sUsingPhone = usingPhone;
    }

    /**
     * 图片第一次显示时淡入
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Remembers every URI already faded in; entries are never removed.
         */
        private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && view instanceof ImageView) {
                // Only the first completed load of a URI fades in, over 500 ms; later loads of it
                // show at once.
                if (!displayedImages.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(view, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
