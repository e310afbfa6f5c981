/*
 * Shows a small popup that repeats an anchor TextView's text over that view, like a key preview.
 * The constructor inflates and measures the layout once, and show, dismiss and isShowing reuse the
 * same PopupWindow.
 */
package com.tortavan.etaoke.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavan.etaoke.R;

public class PopKeyboardViewUtil {
	private Context context;
	private PopupWindow p;
	private View view;
	
	private TextView anchor;
	private TextView textView;
	
    public PopKeyboardViewUtil(Context context, TextView anchor){
        this.context = context;
        this.anchor  = anchor;
        view = LayoutInflater.from(context).inflate(R.layout.pop_keyboard_key, null);
        textView = (TextView) view.findViewById(R.id.pop_text_tv);
        
        p = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        p.setBackgroundDrawable(new BitmapDrawable());
        
        // Measured with unspecified bounds so the measured width and height are ready for the
        // offsets in show.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
    
    public void show(){
        // Centres the popup horizontally: a 100 px anchor and a 60 px popup give an xoff of 20.
        int xoff = (anchor.getWidth() - view.getMeasuredWidth())/2;
        // showAsDropDown places the popup below the anchor, so shifting it up by its own height
        // lines its bottom up with the anchor's bottom.
        int yoff = -view.getMeasuredHeight();
        textView.setText(anchor.getText());
        p.showAsDropDown(anchor, xoff, yoff);
    }
    
    public void dismiss(){
    	if(isShowing()){
    		p.dismiss();
    	}
    }
    
    public boolean isShowing(){
    	return null != p && p.isShowing();
    }

}
