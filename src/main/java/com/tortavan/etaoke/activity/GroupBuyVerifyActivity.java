/*
 * Shows a PIN-pad style screen where a merchant types a group-buy coupon code on an in-app number
 * grid instead of the system keyboard, then sends it with the stored supplier id for checking. The
 * key labels in mKeyCollection drive both the grid adapter, which draws each key, and the click
 * listener, which turns a tap into a digit, a delete or a verify request. The check runs through
 * CheckCouponsProtocol, and its answer comes back through onHandleMessage. That method picks an
 * icon, hint and text by status code and shows them in a non-cancelable result dialog. If no login
 * is stored, the login screen is opened on top when the screen is created.
 */
package com.tortavan.etaoke.activity;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.GroupBuyOrder;
import com.tortavan.etaoke.net.protocol.CheckCouponsProtocol;
import com.tortavan.etaoke.utils.Tools;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GroupBuyVerifyActivity extends TitleBarActivity {
  private View contentView;
  private EditText mVerifyCodeET;
  private KeyAdapter mKeyAdapter;
  
  private GridView mKeyPadGV;
  
  /**
   * Labels for the pad, indexed by grid position; both KeyAdapter and the click listener read this
   * array. Position 9 ("del") deletes, position 11 ("验证") submits, and every other label is
   * appended to the code as typed.
   */
  String [] mKeyCollection = {"1", "2", "3","4", "5", "6", 
      "7", "8", "9", "del", "0", "验证"};
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The system keyboard starts hidden, so the grid below is the only input the user sees.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    
    // This activity is not finished here, so it stays underneath the login screen. The login
    // intent carries no extras, so that screen's to_activity stays null and on success it starts
    // its main intent rather than returning a result here.
    if(mDataPref.getLoginResult() == 0) { // 未登录
      Intent mIntent = new Intent(this, LoginActivity.class);
      startActivity(mIntent); 
    }
  }

  @Override
  public View createContentView() {
    setDefaultTitleBarTitle(R.string.groupbuy_verification);
    TextView mRightView = getDefaultTitleBarRightView();
    mRightView.setVisibility(View.VISIBLE);
    mRightView.setText(R.string.title_group_buy_right);
    mRightView.setTextColor(getResources().getColor(R.color.white));
    
    contentView = inflate(R.layout.group_buy_verify_content);
    mVerifyCodeET = (EditText) contentView.findViewById(R.id.et_verify_code);
    // Called before requestFocus so that focusing the field does not raise the system keyboard,
    // while the cursor stays visible to show where digits go.
    hideKeyPad();
    
    mVerifyCodeET.setCursorVisible(true);
    mVerifyCodeET.requestFocus();
    //获取InputMethodManager   
    InputMethodManager imm = 
        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
    // A second, direct dismissal in case the window mode alone does not keep the keyboard down.
    imm.hideSoftInputFromWindow(mVerifyCodeET.getWindowToken(),0);
      
    mKeyPadGV = (GridView) contentView.findViewById(R.id.gv_key_pad);
    Tools.getDeviceWidth(this);
    mKeyAdapter = new KeyAdapter(this);
    mKeyPadGV.setAdapter(mKeyAdapter);
    mKeyPadGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
          long arg3) {
        // Digits are always appended at the end of the text, whatever the cursor position, while
        // delete is sent as a real key event and so removes the character before the cursor.
        if(mKeyCollection[arg2].equals("del")) {
          sendKeyCode(KeyEvent.KEYCODE_DEL);
        } else if(mKeyCollection[arg2].equals("验证")) {
          // Only emptiness is checked here; any other rule on the code's format is left to the
          // server reply.
          if(mVerifyCodeET.getText().toString().length() > 0) {
            requestGroupBuyVerify(mVerifyCodeET.getText().toString());
          } else {
            showCenterToast("验证码不能为空", Toast.LENGTH_SHORT);
          }
        } else {
          mVerifyCodeET.append(mKeyCollection[arg2]);
        }
      }
    });
    return contentView;
  }
  
  /*
   * 隐藏系统软键盘
   */
  private void hideKeyPad() {
    // On SDK 10 and below the field gets no input type, so no keyboard can attach to it. Newer
    // versions keep the input type and turn off keyboard-on-focus through a reflective call; if
    // that lookup or call throws, the stack trace is printed and only the window mode keeps the
    // keyboard hidden.
    if (Build.VERSION.SDK_INT <= 10) {
      mVerifyCodeET.setInputType(InputType.TYPE_NULL);
    } else {
      this.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      Class<?> cls = EditText.class;
      Method method;
      try {
        method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
        method.setAccessible(true);
        method.invoke(mVerifyCodeET, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  private void sendKeyCode(final int keyCode) {
    // sendKeyDownUpSync must not be called on the main thread and blocks until the event is
    // handled, hence the new thread. Any exception is dropped, so a failed delete simply does
    // nothing.
    new Thread() {
      @Override
      public void run() {
        try {
          Instrumentation inst = new Instrumentation();
          inst.sendKeyDownUpSync(keyCode);
        } catch (Exception e) {
        }
      }
    }.start();
  }
  
  private void requestGroupBuyVerify(String couponsCode) {
    // The progress dialog is dismissed only in onHandleMessage, when the protocol reports back
    // with what 0 or 1.
    showProgressDialog(R.string.loading);
    CheckCouponsProtocol mProtocol = 
        new CheckCouponsProtocol(this, getDefaultHandler());
    Map<String, String> params = new HashMap<String, String>();
    params.put("supplier_id", mDataPref.getSupplierId());
    params.put("coupons_code", couponsCode);
    mProtocol.setInput(params);
    mProtocol.request();
  }
  
  @Override
  protected void onHandleMessage(Message msg) {
    // what 1 means the request failed; what 0 means success, with the parsed GroupBuyOrder in
    // msg.obj. Other values are not handled.
    switch (msg.what) {
    case 1:
      dismissProgressDialog();
      showCenterToast("请求异常", Toast.LENGTH_SHORT);
      break;
    case 0:
      dismissProgressDialog();
      GroupBuyOrder groupBuy = (GroupBuyOrder) msg.obj;
      int statusCode = groupBuy.getStatusCode();
      // Status 1 gets the normal icon, the name hint and the price; 2, 3 and 5 get the exception
      // icon and the fail-reason hint. Any other status only dismisses the progress dialog and
      // shows nothing.
      switch (statusCode) {
      case 1:
        createResultDialog(
          statusCode,
          R.drawable.icon_order_hint_normal, 
          groupBuy.getStatusMsg(), 
          groupBuy.getCouponsCode(),
          R.string.group_buy_name_by_coupons,
          groupBuy.getCouponsInfo(), 
          groupBuy.getPrice());
        break;
      
      case 4: {
        // 附加使用时间和使用分店
        String couponsInfo = groupBuy.getCouponsInfo();
        // For example, info "A" with consume time T and branch B becomes three lines: "A",
        // "使用时间：T" and "使用分店：B".
        couponsInfo += "\n使用时间：" + groupBuy.getConsumeTime();
        couponsInfo += "\n使用分店：" + groupBuy.getSupplier();
        createResultDialog(
          statusCode,
          R.drawable.icon_order_exception_normal, 
          groupBuy.getStatusMsg(), 
          groupBuy.getCouponsCode(),
          R.string.fail_reason,
          couponsInfo,
          groupBuy.getPrice());
        break;
      }
      case 2:
      case 3:
      case 5:
        createResultDialog(
          statusCode,
          R.drawable.icon_order_exception_normal, 
          groupBuy.getStatusMsg(), 
          groupBuy.getCouponsCode(),
          R.string.fail_reason,
          groupBuy.getCouponsInfo(),
          groupBuy.getPrice());
        break;
        
      default:
        break;
      }
      break;
    }
  }
  
  /**
   * Builds and shows one result dialog per call, so each verify reply opens its own dialog.
   */
  private void createResultDialog(int statusCode, int imgId, 
      String statusMessage, String couponsCode, int hintStrId, 
      String groupBuyName, float price) {
    View resultView = LayoutInflater.from(this).inflate(R.layout.check_coupons_dialog,
        null);
    ImageView mFlagIV = (ImageView) resultView.findViewById(R.id.img_status);
    TextView mStatusMessageTV = (TextView) resultView
        .findViewById(R.id.tv_status_message);
    TextView mCouponsCodeTV = (TextView) resultView
        .findViewById(R.id.tv_coupons_code);
    TextView mGroupBuyHintTV = (TextView) resultView
        .findViewById(R.id.tv_group_buy_name_hint);
    TextView mGroupBuyNameTV = (TextView) resultView
        .findViewById(R.id.tv_group_buy_name);
    TextView mConsumePriceTv = (TextView) resultView
        .findViewById(R.id.tv_consume_price);
    
    Button mQueryOk = (Button) resultView.findViewById(R.id.btn_query_ok);
    final Dialog dialog = new Dialog(this, R.style.result_dialog);
    dialog.setContentView(resultView);
    // Back cannot close the dialog; only the OK button dismisses it.
    dialog.setCancelable(false);
    dialog.show();
    // Runs after show(), so the width and animation are set on the dialog window that is already
    // showing. The fields below are filled after showing and still update the visible views.
    windowDeploy(dialog, 0, 0);
    mFlagIV.setImageResource(imgId);
    mStatusMessageTV.setText(statusMessage);
    mCouponsCodeTV.setText("劵号：" + couponsCode);
    mGroupBuyHintTV.setText(hintStrId);
    mGroupBuyNameTV.setText(groupBuyName);
    // The price line appears only for status 1; every other status hides it, even though its price
    // is still passed in.
    if(statusCode != 1) {
      mConsumePriceTv.setVisibility(View.GONE);
    } else {
      mConsumePriceTv.setVisibility(View.VISIBLE);
      mConsumePriceTv.setText("消费金额：￥" + Tools.formatPrice(price));
    }
    mQueryOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }

  @Override
  protected void onDefaultTitleBarRightClick(View v) {
    Intent intent = new Intent(this, OrderGroupBuyActivity.class);
    startActivity(intent);
  }

  /**
   * 设置对话框的动画、背景和宽度
   */
  public void windowDeploy(Dialog dialog, int x, int y) {
    Window window = dialog.getWindow(); // 得到对话框

    window.setWindowAnimations(R.style.PopupAnimation); // 设置窗口弹出动画
    window.setBackgroundDrawableResource(R.color.transparent_dialog_black);

    WindowManager.LayoutParams wl = window.getAttributes();
    // Only the width is forced, from a dimension resource; the height stays as the dialog style
    // sets it.
    int size = getResources().getDimensionPixelSize(
        R.dimen.result_dialog_width);
    wl.width = size;
    window.setAttributes(wl);

  }
  
  /**
   * Supplies one cell per label in mKeyCollection, 12 in all, with a ViewHolder kept in each
   * view's tag so recycled cells skip the lookups.
   */
  private class KeyAdapter extends BaseAdapter {
    
    private Context mContext;
    LayoutInflater layoutInflater;

    public KeyAdapter(Context context) {
      mContext = context;
      layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mKeyCollection.length;
    }

    @Override
    public Object getItem(int position) {
      return mKeyCollection[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        viewHolder = new ViewHolder();

        convertView = layoutInflater.inflate(R.layout.key_adapter_item, null);
        // item height derived from the screen width
        int screenWidth = Tools.getDeviceWidth(mContext);
        android.widget.AbsListView.LayoutParams gvParams = 
            new AbsListView.LayoutParams(-1, (int) (screenWidth * 0.834 / 4 + 1));
        convertView.setLayoutParams(gvParams);
        viewHolder.mKeyCodeTV = (TextView) convertView
            .findViewById(R.id.tv_key_value);
        viewHolder.mKeyPadLL = (LinearLayout) convertView
            .findViewById(R.id.ll_key_pad);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      // Because cells are recycled, each branch sets the background again. The plain-digit branch
      // also clears any compound drawable a recycled delete cell might still show.
      if(mKeyCollection[position].equals("del")) { // 删除按键
        viewHolder.mKeyPadLL.setBackgroundResource(R.drawable.key_item_del_color);
        viewHolder.mKeyCodeTV.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.icon_key_del, 0, 0, 0);
      } else if(mKeyCollection[position].equals("验证")) {
        viewHolder.mKeyPadLL.setBackgroundResource(R.drawable.key_item_verify_color);
        float size = mContext.getResources().getDimension(R.dimen.font_large_size);
        viewHolder.mKeyCodeTV.setTextSize(px2dip(size));
        viewHolder.mKeyCodeTV.setTextColor(
            mContext.getResources().getColor(R.color.white));
        viewHolder.mKeyCodeTV.setText(mKeyCollection[position]);
      } else {
        viewHolder.mKeyPadLL.setBackgroundResource(R.drawable.key_item_color);
        viewHolder.mKeyCodeTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.mKeyCodeTV.setText(mKeyCollection[position]);
      }
      return convertView;
    }

    class ViewHolder {
      LinearLayout mKeyPadLL;
      TextView mKeyCodeTV;
    }

  }
}
