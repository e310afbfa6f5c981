/*
 * Shows the splash screen: it animates the icon and text images, warns when there is no network,
 * and sends a version-update request. When the text animation ends, a message is posted to the
 * default handler 500 ms later, and onHandleMessage routes on it. First-time users go to
 * GuideActivity. Logged-in users get the push SDK initialized and go to the main screen, and
 * everyone else goes to NotLoginGuideActivity. Each route calls finish(), and back presses are
 * ignored until then.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.net.HttpEngine;
import com.tortavan.etaoke.net.protocol.RequestUpdateVersionProtocol;
import com.tortavan.etaoke.utils.SystemUtils;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class SplashActivity extends TortavanBaseActivity {

    /**
     * The update protocol is handed the same default handler, so any message it posts with one of
     * these what values would also trigger navigation.
     */
    protected static final int GO_TO_LOGIN = 272;
    protected static final int GO_TO_GUIDE = 273;
    private static final int DELAY_TIME = 500;

    private Animation animText;

    /**
     * 网络状态，0为无网络
     */
    private int netWorkState;
    private ImageView ivIcon;
    private ImageView ivText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        Animation animIcon = AnimationUtils.loadAnimation(this, R.anim.splash_icon_in);
        ivIcon.clearAnimation();
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.startAnimation(animIcon);

        ivText = (ImageView) findViewById(R.id.iv_text);
        SystemUtils.getResolution(this);
        animText = AnimationUtils.loadAnimation(this, R.anim.splash_text_in);
        ivText.clearAnimation();
        ivText.setVisibility(View.VISIBLE);
        ivText.startAnimation(animText);
        // Navigation starts only from the end of the text animation, so the splash lasts that
        // animation's length plus DELAY_TIME.
        animText.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first-login flag is checked before the login state, so a first-time user
                // sees the guide even if a login result is stored.
                if (mDataPref.getFirstLogin()) {
                    getDefaultHandler().sendEmptyMessageDelayed(GO_TO_GUIDE, DELAY_TIME);
                } else {
                    getDefaultHandler().sendEmptyMessageDelayed(GO_TO_LOGIN, DELAY_TIME);
                }
            }
        });

        netWorkState = HttpEngine.isNetworkAvailable(this);
        // No network only produces a toast. Routing and the update check still go ahead.
        if (netWorkState == 0) {
            showCenterToast(R.string.no_connection, Toast.LENGTH_SHORT);
        }

        //检测版本更新
        checkUpdate();

    }

    /**
     * 检测且更新版本操作
     */
    private void checkUpdate() {
        RequestUpdateVersionProtocol protocol = new RequestUpdateVersionProtocol(this, this.getDefaultHandler());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The version code is sent as a decimal string. The reply comes back on the default
        // handler, where onHandleMessage has no case for it.
        hashMap.put("version_code", String.valueOf(SystemUtils.getVersionCode(this)));

        protocol.setInput(hashMap);
        protocol.request();
    }

    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case GO_TO_GUIDE:
                Intent intentToGuide = new Intent(SplashActivity.this, GuideActivity.class);
                startActivity(intentToGuide);
                finish();
                break;
            case GO_TO_LOGIN:

                // Only a stored result of 1 counts as logged in. The push SDK is initialized only
                // on this path, right before the main screen opens.
                if (mDataPref.getLoginResult() == 1) {
                    PushManager.getInstance().initialize(getApplicationContext());
                    startActivity(intentToMain);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), NotLoginGuideActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
            default:
                break;
        }
    }
}
