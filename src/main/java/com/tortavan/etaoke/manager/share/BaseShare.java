/*
 * Common base for share channels: holds the Activity that subclasses set in their constructors and
 * opens ShareActivity from it.
 */
package com.tortavan.etaoke.manager.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortavan.etaoke.activity.ShareActivity;

public abstract class BaseShare implements IShare {
    
    protected Activity mActivity;
    
    public void openShareActivity(int type) {
        Intent mIntent = new Intent();
        Bundle extras = new Bundle();
        // TencentWeiboShare sends 2 under this key.
        extras.putInt("type", type);
        mIntent.setClass(mActivity, ShareActivity.class);
        mIntent.putExtras(extras);

        mActivity.startActivity(mIntent);
    }
}
