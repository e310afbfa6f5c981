/*
 * Receipt entry screen: it shows a grid of available receipt ways and a list of receipt record
 * titles, both filled from one server reply. On the first visit a one-time guide cover is shown,
 * and loading is delayed until the user taps it; later visits load at once. Both requests report
 * through the default handler, and onHandleMessage closes the progress dialog for every message,
 * then passes a successful map to refreshUI, which sets the grid's column count and hands the
 * lists to the adapters.
 */
package com.tortavan.etaoke.activity.pay;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.pay.adapter.ReceiptEnterAdapter;
import com.tortavan.etaoke.activity.pay.adapter.ReceiptRecordTitleAdapter;
import com.tortavan.etaoke.model.ReceiptEnterInfo;
import com.tortavan.etaoke.model.ReceiptRecordTitleInfo;
import com.tortavan.etaoke.net.protocol.RequestReceiptListProtocol;
import com.tortavan.etaoke.net.protocol.RequestReceiptWayListProtocol;

import java.util.HashMap;
import java.util.List;

public class ReceiptEnterActivity extends TitleBarActivity {

    private View contentView;

    private GridView mReceiptEnterGv;
    private ListView mReceiptRecordLv;

    private ReceiptEnterAdapter mEnterAdapter;
    private ReceiptRecordTitleAdapter mTitleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultTitleBarTitle(R.string.receipt);
        // The flag is cleared before the cover is shown, so the guide appears at most once even if
        // the user leaves without tapping it.
        if (mDataPref.getIsFirstReceiptEnter()) {
            mDataPref.setIsFirstReceiptEnter(false);
            showCover();
        } else {
            requestData();
        }
    }

    private void showCover() {
        View view = inflate(R.layout.inside_guide);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_inside_guide);
        ivLogo.setImageResource(R.drawable.receipt_guide);
        Button btnKnow = (Button) view.findViewById(R.id.btn_inside_guide);
        // The whole cover view is the tap target, because the "know" button is hidden; tapping it
        // removes the cover and only then starts loading.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCover();
                requestData();
            }
        });
        btnKnow.setVisibility(View.GONE);
        super.showCover(view);
    }

    @Override
    public void hideCover() {
        super.hideCover();
    }

    /**
     * Sends both requests at once; their replies arrive separately in onHandleMessage.
     */
    private void requestData() {
        requestReceiptWayList();
        requestReceiptRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_receipt_enter);
        mReceiptEnterGv = (GridView) contentView.findViewById(R.id.view_receipt_enter_gv);
        mReceiptRecordLv = (ListView) contentView.findViewById(R.id.view_receipt_record_lv);

        initAdapter();
        return contentView;
    }

    /**
     * The adapters are created with the content view, so refreshUI only has to pass them data.
     */
    private void initAdapter() {
        mEnterAdapter = new ReceiptEnterAdapter(this);
        mTitleAdapter = new ReceiptRecordTitleAdapter(this);

        mReceiptEnterGv.setAdapter(mEnterAdapter);
        mReceiptRecordLv.setAdapter(mTitleAdapter);
    }

    private void requestReceiptWayList() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("supplier_id", mDataPref.getSupplierId());
        RequestReceiptWayListProtocol protocol = new RequestReceiptWayListProtocol(this, getDefaultHandler());
        protocol.setInput(mParams);
        protocol.request();
        // One progress dialog covers both requests, and the first message of any kind closes it.
        showProgressDialog(R.string.loading);

    }

    private void requestReceiptRecord() {
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("supplier_id", mDataPref.getSupplierId());
        // Page 1 with limit 1 asks for only the first record, filtered to receipt type "1".
        mParams.put("limit", String.valueOf(1));
        mParams.put("page", String.valueOf(1));
        mParams.put("receipt_type", "1");
        RequestReceiptListProtocol protocol = new RequestReceiptListProtocol(this, getDefaultHandler());
        protocol.setInput(mParams);
        protocol.request();
    }

    private void refreshUI(HashMap<String,Object> obj) {
        if (obj != null) {
            List<ReceiptEnterInfo> enterInfos = (List<ReceiptEnterInfo>) obj.get("payment_way_list");

            // Columns follow the number of ways up to three, e.g. 5 ways give 3 columns, 2 give 2,
            // and 1 or 0 give 1; only an empty list also shows the failure toast.
            if (enterInfos.size() > 2) {
                mReceiptEnterGv.setNumColumns(3);
            } else {
                if (enterInfos.size() == 2) {
                    mReceiptEnterGv.setNumColumns(2);
                } else {
                    mReceiptEnterGv.setNumColumns(1);
                }

                if (enterInfos.size() == 0) {
                    showCenterToast(R.string.msg_query_receiptway_faild, Toast.LENGTH_SHORT);
                }
            }
            // The empty list is still passed on, so the grid is cleared instead of keeping old
            // entries.
            mEnterAdapter.setData(enterInfos);

            List<ReceiptRecordTitleInfo> titleInfos = (List<ReceiptRecordTitleInfo>) obj.get("payment_record_title_list");
            mTitleAdapter.setData(titleInfos);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Runs before the switch, so codes other than 1001 and 1002 also close the dialog.
        dismissProgressDialog();
        switch (msg.what) {
            // receipt way list loaded
            case 1001:
                refreshUI((HashMap<String, Object>) msg.obj);
                break;
            // receipt way list request failed
            case 1002:
                showCenterToast("数据拉取失败，请重试", Toast.LENGTH_SHORT);
                break;
        }
    }
}
