/*
 * Shows a screen for choosing a Bluetooth printer, with two lists. One list holds bonded devices,
 * which can be connected or disconnected through PrinterManager. The other holds nearby unbonded
 * devices, found by a search, which can be paired. Both lists are ArrayLists of DevicesHolder
 * rows, kept in step by one BroadcastReceiver that moves a device between them by MAC on discovery
 * and bond-state events. A connect or disconnect tap records the target row in iConnIndex and
 * mConnMac. Status codes then arriving in onHandleMessage update that row's label, the manager's
 * connected flag and the MAC saved in DataPref.
 */
package com.tortavan.etaoke.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.BluetoothBondedAdapter;
import com.tortavan.etaoke.adapter.BluetoothUnBondedAdapter;
import com.tortavan.etaoke.holder.DevicesHolder;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Implements View.OnClickListener only for the search button; the two lists use their own item
 * listeners.
 */
public class BluetoothPrinterSettingActivity extends TitleBarActivity
        implements  View.OnClickListener {
    public static final String TAG = "BluetoothPrinterSettingActivity";
    public static final int REQUEST_ENABLE_BLUETOOTH = 1;
    public PrinterManager mPrinterManager;
    private BluetoothAdapter mBluetoothAdapter;
    private LinearLayout mLinearBondedBluetoothMsg;
    private ListView mBondedBluetoothList;
    private TextView mTVNearMsg, mTVNearUnMsg;
    private ListView mNearBluetoothDeviecesList;
    private Button mBtnSearch;
    private BluetoothUnBondedAdapter mNearAdapter;
    private BluetoothBondedAdapter mBondedAdapter;
    private ArrayList<DevicesHolder> bondedDevicesData = new ArrayList<DevicesHolder>();
    private ArrayList<DevicesHolder> unbondedDevicesData = new ArrayList<DevicesHolder>();
    /**
     * Row status labels. The bonded-list tap handler compares a row's shown text with
     * strBondedCancleConn and strBondedConn to choose between disconnecting and connecting, so
     * changing a label changes both what is shown and what a tap does.
     */
    public String strBondedCancleConn = "已连接--点击取消连接";
    public String strBondedConn = "已配对--点击连接";
    public String strUnBonded = "点击配对";
    public String strConning = "正在连接中...";
    /**
     * Row index of the device whose connect or disconnect is pending, or -1 when none.
     * onHandleMessage acts on codes only while it is not -1, and resets it to -1 after codes 101,
     * 102 and 103.
     */
    public int iConnIndex = -1;
    /**
     * MAC of the device being connected. A search or a bond change can move its row before the
     * result comes, so the row is found again by this.
     */
    private String mConnMac;
    /**
     * Persists the MAC of the connected printer; setBondedDevicesStatueMsg reads it to decide
     * which bonded row is labelled as connected.
     */
    protected DataPref mDataPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when mBluetoothAdapter is already non-null at this point. If Bluetooth is off,
        // it asks for it to be turned on, using REQUEST_ENABLE_BLUETOOTH as the request code.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent mBluetoothIntent = new Intent();
                mBluetoothIntent
                       .setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(mBluetoothIntent, REQUEST_ENABLE_BLUETOOTH);
            }
        }
    }

    @Override
    public View createContentView() {
        setDefaultTitleBarTitle(R.string.title_bluetooth_print_setting);
        mPrinterManager = PrinterManager.getInstance(BluetoothPrinterSettingActivity.this);
        mDataPref = DataPref.getInstance(this);
        View contentView = inflate(R.layout.bluetooth_printer_setting);
        mLinearBondedBluetoothMsg = (LinearLayout) contentView
                .findViewById(R.id.linear_bonded_msg);
        mBondedBluetoothList = (ListView) contentView
                .findViewById(R.id.list_bluetooth_bonded);
        // A cache colour hint of 0 is transparent, so the list background shows through while
        // scrolling.
        mBondedBluetoothList.setCacheColorHint(0);
        mBondedBluetoothList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long arg3) {
                // Reads the label as drawn in the tapped row. A row showing strConning matches
                // neither branch, so taps during a connection attempt do nothing.
                TextView tv=(TextView)view.findViewById(R.id.tv_bluetooth_statue);
                CharSequence str=tv.getText();
                DevicesHolder mHolder=bondedDevicesData.get(position);
                if(!StringUtils.isEmpty(str)&&str.equals(strBondedCancleConn)){
                    // Disconnect: the index and MAC are recorded so the status message that
                    // follows can find the row and reset its label, while the saved MAC is cleared
                    // at once.
                    iConnIndex=position;
                    mConnMac=mHolder.getDevice().getAddress();
                    mPrinterManager.closedPrintDevices();
                    mDataPref.setBluetoothPrintConnMac("");
                }
                else if(!StringUtils.isEmpty(str)&&str.equals(strBondedConn)){
                    // Only one printer is held at a time, so an open connection is closed and its
                    // saved MAC cleared before connecting the tapped device.
                    if(mPrinterManager.getCurrentBluetoothPrintState()){
                        mPrinterManager.closedPrintDevices();
                        mDataPref.setBluetoothPrintConnMac("");
                    }
                    iConnIndex=position;
                    mConnMac=mHolder.getDevice().getAddress();
                    mPrinterManager.initPrintDevicesByDevice(mHolder.getDevice(), getDefaultHandler());
                }
            }
        });
        mTVNearMsg = (TextView) contentView.findViewById(R.id.tv_near_devices);
        mTVNearUnMsg = (TextView) contentView
                .findViewById(R.id.tv_near_no_devices);
        mNearBluetoothDeviecesList = (ListView) contentView
                .findViewById(R.id.list_near_bluetooth);

        mNearBluetoothDeviecesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {
                // Discovery is stopped before pairing. The row moves to the bonded list only when
                // the ACTION_BOND_STATE_CHANGED broadcast reports BOND_BONDED.
                mBluetoothAdapter.cancelDiscovery();
                DevicesHolder mholder = unbondedDevicesData.get(position);
                BluetoothDevice device = mholder.getDevice();
                // A failed call leaves both lists as they are, since only the bond-state broadcast
                // changes them.
                try {
                    createBond(BluetoothDevice.class, device);
                } catch (Exception e) {
                }
            }
        });
        mBtnSearch = (Button) contentView.findViewById(R.id.btn_search_bluetooth);
        mBtnSearch.setOnClickListener(this);
        // Assigned before either list can be tapped, so the listeners above can use it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBondedAdapter = new BluetoothBondedAdapter(BluetoothPrinterSettingActivity.this,
                bondedDevicesData);
        mNearAdapter = new BluetoothUnBondedAdapter(BluetoothPrinterSettingActivity.this,
                unbondedDevicesData);
        mBondedBluetoothList.setAdapter(mBondedAdapter);
        mNearBluetoothDeviecesList.setAdapter(mNearAdapter);
        // 注册蓝牙状态广播
        if (mBluetoothAdapter != null) {
            // The receiver is registered only when a Bluetooth adapter exists, the same non-null
            // check onDestroy uses before unregistering.
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            BluetoothPrinterSettingActivity.this.registerReceiver(mReceiver,
                    mIntentFilter);
        }
        return contentView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the bonded list from the system's bonded set each time the screen returns,
        // recomputing every label from the saved MAC; the nearby list is left as it is.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> DataBondBluetooth = mBluetoothAdapter
                    .getBondedDevices();
            if (bondedDevicesData.size() > 0) {
                bondedDevicesData.clear();
            }
            for (BluetoothDevice device : DataBondBluetooth) {
                DevicesHolder mDevicesHolder = new DevicesHolder();
                mDevicesHolder.setDevice(device);
                mDevicesHolder.setStatue(setBondedDevicesStatueMsg(device.getAddress()));
                bondedDevicesData.add(mDevicesHolder);
            }
            mBondedAdapter.setBluetoothData(bondedDevicesData);
            mBondedAdapter.notifyDataSetChanged();
        }
        // Runs even when Bluetooth is off, so with no bonded rows the empty message is shown
        // instead of the list.
        setBondedDevicesMsg();
        setNearDevicesMsg(R.string.bluetooth_near_device);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction(); // 返回本次intent的Action值
            Log.e(TAG, "<<<>>>" + strAction);
            if (BluetoothDevice.ACTION_FOUND.equals(strAction)) {
                Log.e(TAG, "<<<>>>-----------found");
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // First drops any row with this MAC from both lists, so a repeated event replaces
                // the row instead of adding another, and the device lands in the list matching its
                // current bond state.
                String strMac = device.getAddress();
                filterBondedDevices(strMac);
                filterUnBondedDevices(strMac);
                DevicesHolder mHolder = new DevicesHolder();
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // Bonded rows are added only for a valid address; an unbonded device is added
                    // without this check.
                    if (BluetoothAdapter.checkBluetoothAddress(strMac)) {
                        String strStatue = setBondedDevicesStatueMsg(strMac);
                        mHolder.setDevice(device);
                        mHolder.setStatue(strStatue);
                        bondedDevicesData.add(mHolder);
                        mBondedAdapter.setBluetoothData(bondedDevicesData);
                    }
                } else {
                    String strStatue = strUnBonded;
                    mHolder.setDevice(device);
                    mHolder.setStatue(strStatue);
                    unbondedDevicesData.add(mHolder);
                    mNearAdapter.setBluetoothData(unbondedDevicesData);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
                    .equals(strAction)) {
                Log.e(TAG, "<<<>>>-----------bond-state-changed");
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Same handling as ACTION_FOUND. For example, after pairing from the nearby list,
                // BOND_BONDED removes the device's unbonded row and adds a bonded row labelled by
                // setBondedDevicesStatueMsg.
                String strMac = device.getAddress();
                filterBondedDevices(strMac);
                filterUnBondedDevices(strMac);
                DevicesHolder mHolder = new DevicesHolder();
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (BluetoothAdapter.checkBluetoothAddress(strMac)) {
                        String strStatue = setBondedDevicesStatueMsg(strMac);
                        mHolder.setDevice(device);
                        mHolder.setStatue(strStatue);
                        bondedDevicesData.add(mHolder);
                        mBondedAdapter.setBluetoothData(bondedDevicesData);
                    }
                } else {
                    String strStatue = strUnBonded;
                    mHolder.setDevice(device);
                    mHolder.setStatue(strStatue);
                    unbondedDevicesData.add(mHolder);
                    mNearAdapter.setBluetoothData(unbondedDevicesData);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(strAction)) {
                Log.e(TAG, "<<<>>>-----------state-changed");
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED
                    .equals(strAction)) {
                Log.e(TAG, "<<<>>>-----------scan-mode-changed");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
                    .equals(strAction)) {
                Log.e(TAG, "<<<>>>-----------discovery-started");
                // Starting a search empties both lists, bonded rows included. A bonded device then
                // returns only if the search finds it, or when onResume rebuilds the list.
                bondedDevicesData.clear();
                mBondedAdapter.setBluetoothData(bondedDevicesData);
                mLinearBondedBluetoothMsg.setVisibility(View.GONE);
                mBondedBluetoothList.setVisibility(View.VISIBLE);
                unbondedDevicesData.clear();
                mNearAdapter.setBluetoothData(unbondedDevicesData);
                mTVNearUnMsg.setVisibility(View.GONE);
                mTVNearMsg.setText(R.string.bluetooth_near_searching_device);
                mNearBluetoothDeviecesList.setVisibility(View.VISIBLE);
                // Kept disabled until ACTION_DISCOVERY_FINISHED, so a second search cannot be
                // started in the middle of a scan.
                mBtnSearch.setEnabled(false);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(strAction)) {
                Log.e(TAG, "<<<>>>-----------discovery-stop");
                // Restores the choice between each list and its empty message now that the search
                // results are complete.
                setBondedDevicesMsg();
                setNearDevicesMsg(R.string.bluetooth_near_device);
                mBtnSearch.setEnabled(true);
            }
        }
    };

    @Override
    protected void onHandleMessage(Message msg) {
        // Messages are acted on only while the bonded list holds the row of the device being
        // connected; iConnIndex is moved to where that row stands now.
        int iSize=bondedDevicesData.size();
        // Keeps the last matching index. A null mConnMac matches no row, so messages arriving
        // before any tap are ignored.
        int iRow=-1;
        for(int i=0;i<iSize;i++){
            if(bondedDevicesData.get(i).getDevice().getAddress().equals(mConnMac)){
                iRow=i;
            }
        }
        if(iRow!=-1){
            // Finding the row does not by itself start tracking: with iConnIndex at -1 the codes
            // below do nothing. Example: tap row 2, a search moves the device to row 0, then code
            // 101 updates row 0.
            if(iConnIndex!=-1){
                iConnIndex=iRow;
            }
            DevicesHolder mHolder;
            switch (msg.what) {
                // Intermediate status: iConnIndex is kept so the result code that follows still
                // finds the row.
                case 100: // 连接中
                    if(iConnIndex!=-1){
                        mHolder=bondedDevicesData.get(iConnIndex);
                        mHolder.setStatue(strConning);
                        bondedDevicesData.set(iConnIndex,mHolder);
                        mBondedAdapter.setBluetoothData(bondedDevicesData);
                    }
                    break;
                case 101: // 连接成功
                    if(iConnIndex!=-1){
                        mHolder=bondedDevicesData.get(iConnIndex);
                        mHolder.setStatue(strBondedCancleConn);
                        bondedDevicesData.set(iConnIndex,mHolder);
                        mBondedAdapter.setBluetoothData(bondedDevicesData);
                        // Marks the manager connected and saves this MAC, so
                        // setBondedDevicesStatueMsg labels this row as connected on later
                        // rebuilds.
                        mPrinterManager.setCurrentBluetoothPrintState(true);
                        mDataPref.setBluetoothPrintConnMac(mHolder.getDevice().getAddress());
                        iConnIndex=-1;
                    }
                    break;
                // Codes 102 and 103 are handled alike: the row goes back to strBondedConn, the
                // manager flag is turned off and the saved MAC is cleared.
                case 102:
                    if(iConnIndex!=-1){
                        mHolder=bondedDevicesData.get(iConnIndex);
                        mHolder.setStatue(strBondedConn);
                        bondedDevicesData.set(iConnIndex,mHolder);
                        mBondedAdapter.setBluetoothData(bondedDevicesData);
                        mPrinterManager.setCurrentBluetoothPrintState(false);
                        mDataPref.setBluetoothPrintConnMac("");
                        iConnIndex=-1;
                    }
                    break;
                case 103:
                    if(iConnIndex!=-1){
                        mHolder=bondedDevicesData.get(iConnIndex);
                        mHolder.setStatue(strBondedConn);
                        bondedDevicesData.set(iConnIndex,mHolder);
                        mBondedAdapter.setBluetoothData(bondedDevicesData);
                        mPrinterManager.setCurrentBluetoothPrintState(false);
                        mDataPref.setBluetoothPrintConnMac("");
                        iConnIndex=-1;
                    }
                    break;
            }
        }
    }

    /**
     * Only the search button is routed here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_bluetooth:
                searchNearBluetoothDevices();
                break;
        }
    }

    public void searchNearBluetoothDevices() {
        if (mBluetoothAdapter != null) {
            // Results arrive through mReceiver as discovery broadcasts; nothing in the lists
            // changes here directly.
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Example: with the manager connected and the saved MAC equal to mac, this returns
     * strBondedCancleConn. A different saved MAC, a disconnected manager or an empty mac all give
     * strBondedConn.
     */
    private String setBondedDevicesStatueMsg(String mac) {
        if(mPrinterManager.getCurrentBluetoothPrintState()&&!mac.equals("")){
            if(mDataPref.getBluetoothPrintConnMac().equals(mac)){
                return strBondedCancleConn;
            }else{
                return strBondedConn;
            }
        }else{
            return strBondedConn;
        }
    }

    /**
     * Shows the message block when there are no bonded rows, otherwise the list.
     */
    private void setBondedDevicesMsg() {
        if (bondedDevicesData == null || bondedDevicesData.isEmpty()) {
            mLinearBondedBluetoothMsg.setVisibility(View.VISIBLE);
            mBondedBluetoothList.setVisibility(View.GONE);
        } else {
            mLinearBondedBluetoothMsg.setVisibility(View.GONE);
            mBondedBluetoothList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * resid sets the heading in both cases; after a search it replaces the searching label set at
     * discovery start.
     */
    private void setNearDevicesMsg(int resid) {
        if (unbondedDevicesData == null || unbondedDevicesData.isEmpty()) {
            mTVNearUnMsg.setVisibility(View.VISIBLE);
            mTVNearMsg.setText(resid);
            mNearBluetoothDeviecesList.setVisibility(View.GONE);
        } else {
            mTVNearUnMsg.setVisibility(View.GONE);
            mTVNearMsg.setText(resid);
            mNearBluetoothDeviecesList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes at most one row, the last with this MAC. Removal waits until after the loop, so
     * indices do not shift while scanning.
     */
    private void filterBondedDevices(String mac) {
        if (bondedDevicesData != null && !bondedDevicesData.isEmpty()) {
            int iIndex = -1;
            int iSize = bondedDevicesData.size();
            for (int j = 0; j < iSize; j++) {
                DevicesHolder mholder = bondedDevicesData.get(j);
                String strMac = mholder.getDevice().getAddress();
                if (strMac.equals(mac)) {
                    iIndex = j;
                }
            }
            if (iIndex != -1) {
                bondedDevicesData.remove(iIndex);
            }
        }
    }

    /**
     * Same as filterBondedDevices, applied to the nearby list.
     */
    private void filterUnBondedDevices(String mac) {
        if (unbondedDevicesData != null && !unbondedDevicesData.isEmpty()) {
            int iIndex = -1;
            int iSize = unbondedDevicesData.size();
            for (int j = 0; j < iSize; j++) {
                DevicesHolder mholder = unbondedDevicesData.get(j);
                String strMac = mholder.getDevice().getAddress();
                if (strMac.equals(mac)) {
                    iIndex = j;
                }
            }
            if (iIndex != -1) {
                unbondedDevicesData.remove(iIndex);
            }
        }
    }

    // 通过反射调用隐藏的 createBond 方法进行配对
    private boolean createBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        // getMethod finds only public methods, here the no-argument createBond of BluetoothDevice.
        // The Object result of invoke is cast and unboxed, and any reflection failure propagates
        // to the caller.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }
}
