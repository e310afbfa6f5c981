/*
 * Plain container for a Bluetooth list row's name, MAC, status and paired-icon views, filled in by
 * whoever builds the row.
 */
package com.tortavan.etaoke.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class BluetoothView {
    public TextView mTVBluetoothName;
    public TextView mTVBluetoothMac;
    public TextView mTVBluetoothStatue;
    public ImageView mIVPairOk;
}
