/*
 * Shows a static about page in the title-bar screen. createContentView inflates the layout and
 * keeps it in a field. onCreate then sets the title and the content background colour.
 */
package com.tortavan.etaoke.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.tortavan.etaoke.R;

public class AboutETKActivity extends TitleBarActivity {

    private View contentView;

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_about_etk);
        return contentView;
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultTitleBarTitle(R.string.about_etk_introduce);
        setRootViewBackgroundColor(getResColor(R.color.content_bg_color));
    }
}
