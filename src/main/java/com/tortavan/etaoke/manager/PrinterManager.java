package com.tortavan.etaoke.manager;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Printer;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.CRMCoupon;
import com.tortavan.etaoke.model.Cuisine;
import com.tortavan.etaoke.model.FinanceStatisticsOrder;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.Jardiniere;
import com.tortavan.etaoke.model.PayOrder;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.DateUtils;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.ViewUtils;
import com.printer.bluetooth.android.BluetoothPrinter;
import com.printer.bluetooth.android.PrinterType;

import java.io.BufferedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrinterManager {
	/** 当前的蓝牙打印未连接 */
	public static final int BLUETOOTH_PRINT_UNCON = 39;
	/** 当前的WIFI打印未连接 */
	public static final int WIFI_PRINT_UNCON = 38;

	/**
	 * Separator written between receipt sections on the socket and Bluetooth paths; LINE_WEIPOS
	 * plays the same role in the StringBuilder receipts for the SDK printer.
	 */
	public static final String LINE = "";
	public static final String LINE_WEIPOS = "";

	/**
	 * Width counted for each Chinese character by the SDK-printer wrapping code, where every other
	 * character counts 1; the socket and Bluetooth wrappers count 2 instead. Nine Chinese
	 * characters, for example, measure 9 × 1.6845 = 15.16.
	 */
	public static final float WEIPOS_BIT_PER = (float)1.6845;

	/**
	 * Width limit for a dish or coupon-dish name cell on the socket and Bluetooth paths; names
	 * wider than this are split over several lines before the quantity and price are appended to
	 * the last piece.
	 */
	private static final int DISH_NAME_BITS = 18;
	/**
	 * Side-dish lines get a slightly wider cell than dish names because each side-dish line also
	 * carries its ordinal and quantity.
	 */
	private static final int JARDINIERE_NAME_BITS = 19;
	/**
	 * Limit used only by bluetoothPrintLongText, which wraps the store address, store phone,
	 * invoice and remark on Bluetooth receipts.
	 */
	private static final int BLUETOOTH_LINE_LEN = 28;
	/**
	 * Same role as DISH_NAME_BITS, but measured with WEIPOS_BIT_PER widths and compared after
	 * Math.round in appendCuisineInfo and appendCouponDish.
	 */
	private static final int WEIPOS_DISH_NAME_BITS = 15;
	private static final int WEIPOS_JARDINIERE_NAME_BITS = 16;
	/**
	 * Limit used only by weiposPrintLongText; unlike the dish wrappers it compares the raw float
	 * width without rounding.
	 */
	private static final int WEIPOS_LINE_LEN = 26;

	/** 打印选项-空 */
	public static final int PRINT_OPTION_NULL = 0x01;
	/* 外卖打印选项 */
	/** 门店员工+顾客+骑手 */
	public static final int PRINT_TAKEOUT_ALL = 0x0a;
	/** 顾客 */
	public static final int PRINT_TAKEOUT_CUSTOMER = 0x0b;
	/** 门店员工 */
	public static final int PRINT_TAKEOUT_MERCHANT = 0x0c;
	/** 空 */
	public static final int PRINT_TAKEOUT_NULL = 0x0d;
	/** 顾客+门店员工 */
	public static final int PRINT_DESK_ALL = 0x14;
	/** 顾客 */
	public static final int PRINT_DESK_CUSTOMER = 0x15;
	/** 门店员工 */
	public static final int PRINT_DESK_MERCHANT = 0x16;
	/** 空 */
	public static final int PRINT_DESK_NULL = 0x17;
	/** 门店员工+顾客 */
	public static final int PRINT_INSIDE_ALL = 0x1e;
	/** 顾客 */
	public static final int PRINT_INSIDE_CUSTOMER = 0x1f;
	/** 门店员工 */
	public static final int PRINT_INSIDE_MERCHANT = 0x20;
	/** 空 */
	public static final int PRINT_INSIDE_NULL = 0x21;
	/** 门店员工+顾客 */
	public static final int PRINT_PAY_ALL = 0x22;
	/** 顾客 */
	public static final int PRINT_PAY_CUSTOMER = 0x23;
	/** 门店员工 */
	public static final int PRINT_PAY_MERCHANT = 0x24;
	/** 空 */
	public static final int PRINT_PAY_NULL = 0x25;
	/** 骑手 */
	public static final int PRINT_TAKEOUT_DELIERY = 0x28;

	/* 打印相关变量 */
	private int tryNum;
	/**
	 * Set true only by the socket thread in connectPrinterSocket after the init bytes are flushed,
	 * and cleared on connect failure and by releaseWifiPrintSocket. AtomicBoolean lets the UI or
	 * caller thread read a value written by that background thread.
	 */
	private AtomicBoolean bWificonnectStatue = new AtomicBoolean(false);
	/**
	 * Nothing in this class sets this flag true except the public setter
	 * setCurrentBluetoothPrintState; closing the Bluetooth connection clears it.
	 */
	private AtomicBoolean bBluetoothconnectStatue = new AtomicBoolean(false);
	/**
	 * Socket and bos are created together on the connect thread and closed and nulled together in
	 * releaseWifiPrintSocket; print() writes through bos only when it is non-null.
	 */
	private Socket socket;
	private InetAddress serverAddr;
	public BufferedOutputStream bos;
	/**
	 * Replaced by each initPrintDevicesByDevice call; all bluetoothPrint* writers use it directly,
	 * so one of those initialisers must run before any Bluetooth receipt is printed.
	 */
	private BluetoothPrinter mPrinter;// 蓝牙Print对象

	/**
	 * Set by openPrinter and cleared by closePrinter; printWeipos checks it for null and shows a
	 * toast instead of printing.
	 */
	private Printer printer = null;

	private TortavanBaseActivity mActivity;

	/**
	 * Parsed from the port string on each connect attempt; a non-numeric port throws inside the
	 * thread and ends in the failure branch.
	 */
	private int mPrinterPort;
	private static PrinterManager sInstance;

	private DataPref mDataPref;

	/**
	 * Private so that instances come only from getInstance; the activity is kept for string
	 * resources, toasts and runOnUiThread.
	 */
	private PrinterManager(TortavanBaseActivity activity) {
		mActivity = activity;
		mDataPref = DataPref.getInstance(activity);
	}

	/**
	 * Synchronized lazy singleton: the first caller's activity is stored and reused, and the
	 * activity passed by later calls is ignored.
	 */
	public static synchronized PrinterManager getInstance(TortavanBaseActivity activity) {
		if (sInstance == null) {
			sInstance = new PrinterManager(activity);
		}
		return sInstance;
	}

	/**
	 * 设置WeiPOS打印机
	 * */
	public void openPrinter(Printer printer) {
		this.printer = printer;
	}

	/**
	 * 释放WeiPOS打印机
	 * */
	public void closePrinter() {
		// Only drops the reference; printWeipos will then show the uninitialised toast until
		// openPrinter is called again.
		if (printer != null)
			printer = null;
	}

	/**
	 * 初始化蓝牙打印机
	 * */
	public void initPrintDevicesByDevice(BluetoothDevice device, Handler handler) {
		// Steps run in a fixed order: build the printer for the device, select the T9 type and the
		// Handler that receives connection events, open the connection, then switch the text
		// encoding to GBK to match the GBK bytes used on the socket path.
		mPrinter = new BluetoothPrinter(device);
		mPrinter.setCurrentPrintType(PrinterType.T9);
		mPrinter.setHandler(handler);
		mPrinter.openConnection();
		mPrinter.setEncoding("GBK");
	}

	/**
	 * 根据打印机地址初始化蓝牙打印机
	 * 
	 * @param device_devName
	 *            要连接的蓝牙设备的地址
	 * */
	public void initPrintDevicesByDevice(String device_devName, Handler handler) {
		// Same sequence as the BluetoothDevice overload, but the printer is built from the device
		// address string.
		mPrinter = new BluetoothPrinter(device_devName, 0);
		mPrinter.setCurrentPrintType(PrinterType.T9);
		mPrinter.setHandler(handler);
		mPrinter.openConnection();
		mPrinter.setEncoding("GBK");
	}

	/**
	 * 关闭蓝牙打印机
	 * */
	public void closedPrintDevices() {
		// Closes the connection and clears the Bluetooth flag so later print*Info calls report
		// BLUETOOTH_PRINT_UNCON; it does nothing when no printer was ever initialised.
		if (mPrinter != null) {
			mPrinter.closeConnection();
			setCurrentBluetoothPrintState(false);
		}
	}

	/**
	 * 使用保存的IP和Port进行ScoketPrint连接
	 * */
	public void connectPrinterSocket(final Handler handler) {
		// Reconnects with the IP and port saved in DataPref; when either is blank after trimming,
		// nothing happens and no Handler message is sent. print() relies on this overload for its
		// retries.
		if (!mDataPref.getPrinterIp().trim().equals("") && !mDataPref.getPrinterPort().trim().equals("")) {
			connectPrinterSocket(handler, mDataPref.getPrinterIp(), mDataPref.getPrinterPort());
		}
	}

	/**
	 * 连接打印机
	 * */
	public void connectPrinterSocket(final Handler handler, final String ip, final String port) {
		// The connection runs on a new thread because resolving the host and opening the socket
		// block; the outcome reaches the caller only through the Handler messages and the Wi-Fi
		// flag.
		new Thread() {
			public void run() {
				try {
					LogUtils.d("");
					// 创建一个InetSerAddress对象
					serverAddr = InetAddress.getByName(ip);
					// 连接端口号
					mPrinterPort = Integer.valueOf(port);
					// 创建一个Scoket对象并请求连接Server
					socket = new Socket(serverAddr, mPrinterPort);
					// 获取Server输出流，并为之创建BufferWriter对象
					bos = new BufferedOutputStream(socket.getOutputStream());
					// 发送打印机初始化命令
					byte[] Init = { 0x1B, 0x40 };
					// The init command is flushed at once so that a dead connection fails here,
					// inside the try, before the flag is set.
					bos.write(Init);
					bos.flush();
					LogUtils.d("");
					// The flag is set before the connected message is sent, so a Handler reacting
					// to the message already sees getCurrentWifiPrintState() as true.
					bWificonnectStatue.set(true);
					// 打印机已连接
					handler.sendEmptyMessage(4377);

				} catch (Exception e) {
					// Any failure (unknown host, bad port number, refused connection, write error)
					// clears the flag, closes whatever was opened and reports the not-connected
					// message.
					LogUtils.e(e);
					LogUtils.d("");
					bWificonnectStatue.set(false);
					releaseWifiPrintSocket();
					// 打印机未连接
					handler.sendEmptyMessage(4384);
				}

			}
		}.start();
	}

	/**
	 * 释放wifi资源
	 * */
	public void releaseWifiPrintSocket() {
		// The flag is cleared first, so callers see a disconnected state even when closing throws.
		bWificonnectStatue.set(false);
		// Closing is skipped entirely when no socket exists; the finally block nulls both
		// references even when close() throws, so the next connect starts fresh.
		if (socket != null) {
			try {
				socket.close();
				bos.close();
				socket = null;
				bos = null;
				LogUtils.e("");
			} catch (Exception e) {
				LogUtils.e(e);
				LogUtils.d("");
			} finally {
				socket = null;
				bos = null;
			}
		}
	}

	/**
	 * 释放蓝牙打印资源
	 * */
	public void releaseBluetoothPrint() {
		// Same effect as closedPrintDevices: closes the connection and clears the Bluetooth flag
		// when a printer exists.
		if (mPrinter != null) {
			mPrinter.closeConnection();
			setCurrentBluetoothPrintState(false);
		}
	}

	/**
	 * ScoketPrint打印方法
	 * 
	 * @param handler
	 *            用于发送Socket断开连接消息
	 * @param printInfos
	 *            要打印的数据
	 * */
	private void print(Handler handler, byte[] printInfos) {
		// Retry path: while the flag is false, up to three reconnects are attempted. Each one
		// starts connectPrinterSocket's thread, waits 500 ms and recurses, so a print can block
		// for about 1.5 s before it writes or gives up. tryNum is reset to 0 by the print*Info
		// entry points.
		if (!bWificonnectStatue.get() && tryNum < 3) {
			tryNum++;
			connectPrinterSocket(handler);
			try {
				// 500 ms is the only wait for the asynchronous connect; if the thread has not
				// finished, the recursive call sees the flag still false and spends another
				// attempt.
				Thread.sleep(500);
				print(handler, printInfos);
			} catch (InterruptedException e) {
				LogUtils.e(e);
				handler.sendEmptyMessage(4384);
			}
		} else {
			// Reached when connected or after three attempts; with bos still null the
			// not-connected message is sent and nothing is written.
			try {
				if (bos != null) {
					// 按设置的份数打印，每份带上小票备注的头部和尾部
					for (int copy = 0; copy < mDataPref.getPrintOrderNum(); copy++) {
						// Each copy is header note, receipt bytes, footer note. The notes are
						// encoded as GBK like the receipt text; an empty note adds no bytes.
						bos.write(noteLine(mDataPref.getPrintNoteHeader()).getBytes("GBK"));
						bos.write(printInfos);
						bos.write(noteLine(mDataPref.getPrintNoteFooter()).getBytes("GBK"));
					}
					// A single flush after all copies; a write or flush failure ends in the catch
					// and the not-connected message.
					bos.flush();
				} else {
					handler.sendEmptyMessage(4384);
				}
			} catch (Exception e) {
				LogUtils.e("" + e);
				handler.sendEmptyMessage(4384);
			}
		}
	}

	/**
	 * 蓝牙打印机打印外卖信息
	 * 
	 * @param order
	 *            要打印订单对象
	 * @param printUser
	 *            打印用户
	 * */
	public void bluetoothPrintTakeoutInfo(TakeoutOrder order, int printUser) {
		// Copy count comes from DataPref; with 0 or a negative value nothing is printed, and each
		// copy is written from scratch rather than replayed.
		for (int copy = 0; copy < mDataPref.getPrintOrderNum(); copy++) {
			bluetoothPrintTakeoutCopy(order, printUser);
		}
	}

	private void bluetoothPrintTakeoutCopy(TakeoutOrder order, int printUser) {
		// init() runs before the try, so an exception there escapes to the caller. Inside the try
		// any exception silently ends the current copy (no cut), and the loop in
		// bluetoothPrintTakeoutInfo still tries the next copy.
		mPrinter.init();
		try {
			mPrinter.printText(noteLine(mDataPref.getPrintNoteHeader()));
			// 设置加粗
			mPrinter.setPrintModel(true, false, false, false);
			// 居中显示
			mPrinter.setPrinter(13, 1);
			// 设置放大
			mPrinter.setCharacterMultiple(1, 1);
			// 打印店名
			mPrinter.printText(mDataPref.getStoreName());
			mPrinter.printText("\n");
			// 取消设置的加粗
			mPrinter.setPrintModel(false, false, false, false);
			// 取消设置放大
			mPrinter.setCharacterMultiple(0, 0);
			// 取消居中显示
			mPrinter.setPrinter(13, 0);
			// 打印门店详细信息
			// 门店地址
			bluetoothPrintLongText(mDataPref.getSupplierAddress());
			mPrinter.printText("\n");
			// 门店电话
			bluetoothPrintLongText("" + mDataPref.getSupplierTel());
			mPrinter.printText("\n");
			// The heading depends on the audience; a printUser outside the three takeout audiences
			// prints no heading.
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				mPrinter.printText("");
			} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
				mPrinter.printText("");
			} else if (PRINT_TAKEOUT_DELIERY == printUser) {
				mPrinter.printText("");
			}
			// 打印订单号
			mPrinter.printText("" + order.getOrderNo());
			mPrinter.printText("\n");
			mPrinter.printText(LINE);
			// 设置加粗
			mPrinter.setPrintModel(true, false, false, false);
			// 设置放大
			mPrinter.setCharacterMultiple(1, 1);
			// 打印标题
			mPrinter.printText("");
			// 取消放大
			mPrinter.setCharacterMultiple(0, 0);
			mPrinter.printText("\n");
			// 取消加粗
			mPrinter.setPrintModel(false, false, false, false);

			mPrinter.printText("" + StringUtils.formatData(order.getOrderTime()));
			mPrinter.printText("\n");
			// Self-pickup is detected by comparing getDeliveryType() with the takebyself string
			// resource, so this check and the ones below follow the app's current language text.
			// Pickup orders show the take_meal_time label; delivery orders show the arrive time.
			if (order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)))
				mPrinter.printText(mActivity.getString(R.string.take_meal_time) + StringUtils.formatData(order.getArriveTime()) + "\n");
			else
				mPrinter.printText("" + StringUtils.formatData(order.getArriveTime()) + "\n");
			mPrinter.printText(LINE);
			List<Cuisine> cuisineList = order.getCuisineList();
			// The dish list prints only when the order has at least one cuisine; otherwise a fixed
			// text replaces it and coupon dishes are skipped too.
			if (cuisineList != null && cuisineList.size() > 0) {
				mPrinter.printText("");
				for (int i = 0; i < cuisineList.size(); i++) {
					Cuisine cuisine = cuisineList.get(i);
					addCuisineInfoToListByBluetooth(cuisine, i, 1);
					String remark = cuisine.getRemark();
					if(remark != null && !"".equals(remark)){
						// Each dish remark is wrapped to DISH_NAME_BITS by bluetoothPrintText, the
						// same width as dish names.
						bluetoothPrintText("" + cuisine.getRemark().replace("", "\n").trim() + "", DISH_NAME_BITS);
					}
					// An extra line break follows a dish that has side dishes, separating its
					// block from the next dish.
					if (cuisine.getJardiniereList() != null && cuisine.getJardiniereList().size() > 0) {
						mPrinter.printText("\n");
					}
				}
				// On takeout receipts, coupon dishes (coupon type 2 with a non-empty dish count)
				// are listed whenever a coupon list exists; the dine-in receipt also requires
				// getIs_coupon() == 1.
				if (order.getCoupon_list() != null) {
					for (CRMCoupon crmCoupon : order.getCoupon_list()) {
						if (crmCoupon.getCoupon_type() == 2 && !TextUtils.isEmpty(crmCoupon.getSupplier_dish_num())) {
							addCouponDishToListByBluetooth(crmCoupon);
						}
					}
				}
			} else {
				mPrinter.printText("");
			}
			mPrinter.printText(LINE);
			mPrinter.printText("" + StringUtils.formatPrice(order.getMealFee()) + "");
			mPrinter.printText("" + StringUtils.formatPrice(order.getPackageFee()) + "");
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
				mPrinter.printText("" + StringUtils.formatPrice(order.getDeliverCharge()) + "");
			}
			// The coupon line shows the coupon amount minus the integral-coupon money and is
			// printed only when that difference is not negative. For example, coupon 10 with
			// integral 3 prints 7, while coupon 2 with integral 3 skips the line.
			if (order.getCoupon() >= order.calculateIntegralCouponMoney()) {
				mPrinter.printText("" + StringUtils.formatPrice(order.getCoupon() - order.calculateIntegralCouponMoney()) + "");
			}
			mPrinter.printText("" + Tools.formatPrice(order.calculateIntegralCouponMoney()) + "");
			mPrinter.printText(LINE);

			// 设置加粗放大
			mPrinter.setPrintModel(true, false, false, false);
			mPrinter.setCharacterMultiple(1, 1);

			mPrinter.printText(StringUtils.formatPrice(order.getCustomerTotal()) + "" + "\n");
			// 取消加粗放大
			mPrinter.setPrintModel(false, false, false, false);
			mPrinter.setCharacterMultiple(0, 0);

			// The take-meal fee is shown only on delivery orders, and only on merchant and rider
			// copies, never on the customer's.
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)) && (printUser == PRINT_TAKEOUT_MERCHANT || PRINT_TAKEOUT_DELIERY == printUser)) {
				mPrinter.printText("" + StringUtils.formatPrice(order.getTakeMealFee()) + "");
			}
			mPrinter.printText("" + order.getPayType() + "\n");

			if (order.isPaid()) {
				String has_paid = mActivity.getString(R.string.has_paid);
				mPrinter.printText("" + has_paid + "\n");
			} else {
				String not_paid = mActivity.getString(R.string.not_paid);
				mPrinter.printText("" + not_paid + "\n");
			}
			mPrinter.printText(mActivity.getString(R.string.order_status_for_p) + order.getOrderStatusStr(mActivity) + "\n");

			// Invoice and remark are wrapped to BLUETOOTH_LINE_LEN, since they can be longer than
			// a line.
			bluetoothPrintLongText("" + order.getInvoice());

			mPrinter.printText("\n");
			bluetoothPrintLongText("" + order.getRemark());

			mPrinter.printText("\n");

			mPrinter.printText("" + order.getPlatformName() + "\n");
			mPrinter.printText(LINE);

			mPrinter.printText("");
			mPrinter.printText("" + order.getDeliveryType() + "\n");

			// name_info is built from getRecipient() and getSex(): values 0 and 1 each append a
			// fixed suffix, and any other value leaves the recipient as is. That choice is skipped
			// when the first endsWith test matches.
			String name_info = "";
			if (order.getRecipient().endsWith("") || order.getRecipient().endsWith(""))
				name_info = order.getRecipient();
			else {

				if (order.getSex() == 0) {
					name_info = order.getRecipient() + "";
				} else if (order.getSex() == 1) {
					name_info = order.getRecipient() + "";
				} else {
					name_info = order.getRecipient();
				}
			}
			mPrinter.printText("" + name_info + "\n");
			mPrinter.printText("" + order.getPhone() + "\n");

			// The delivery address is printed, wrapped, only for non-pickup orders.
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
				bluetoothPrintLongText("" + order.address);

				mPrinter.printText("\n");
			}

			if (order.isEdsReceived()) {
				mPrinter.printText("");
			}

			mPrinter.printText(LINE);
			mPrinter.printText(mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n");
			// The two blank lines are sent before the footer note and the cut, so the last content
			// line clears the cutter.
			mPrinter.printText("\r\n\r\n");// 多发送两个换行符结束标记所有字符串
			mPrinter.printText(noteLine(mDataPref.getPrintNoteFooter()));
			mPrinter.cutPaper();
		} catch (Exception e) {}
	}

	/**
	 * 蓝牙打印机打印堂食信息
	 * 
	 * @param order
	 *            订单对象
	 * @param printUser
	 *            打印用户
	 * */
	public void bluetoothPrintInsideInfo(InsideOrder order, int printUser) {
		// Same copy loop as the takeout writer; each copy starts again with mPrinter.init().
		for (int copy = 0; copy < mDataPref.getPrintOrderNum(); copy++) {
			bluetoothPrintInsideCopy(order, printUser);
		}
	}

	private void bluetoothPrintInsideCopy(InsideOrder order, int printUser) {
		mPrinter.init();
		try {
			mPrinter.printText(noteLine(mDataPref.getPrintNoteHeader()));
			// 设置加粗
			mPrinter.setPrintModel(true, false, false, false);
			// 居中显示
			mPrinter.setPrinter(13, 1);
			// 设置放大
			mPrinter.setCharacterMultiple(1, 1);
			// 打印店名
			mPrinter.printText(mDataPref.getStoreName());
			mPrinter.printText("\n");
			// 取消设置的加粗
			mPrinter.setPrintModel(false, false, false, false);
			// 取消设置放大
			mPrinter.setCharacterMultiple(0, 0);
			// 取消居中显示
			mPrinter.setPrinter(13, 0);
			// 打印商家详细信息
			// 商家地址
			bluetoothPrintLongText(mDataPref.getSupplierAddress());
			mPrinter.printText("\n");
			// 商家电话
			bluetoothPrintLongText("" + mDataPref.getSupplierTel());
			mPrinter.printText("\n");
			// Dine-in receipts have only two headings: any printUser other than
			// PRINT_INSIDE_CUSTOMER gets the second one.
			if (PRINT_INSIDE_CUSTOMER == printUser) {
				mPrinter.printText("");
			} else {
				mPrinter.printText("");
			}
			// 打印订单号
			mPrinter.printText("" + order.getOrderNo());
			mPrinter.printText("\n");
			mPrinter.printText(LINE);
			// 设置加粗
			mPrinter.setPrintModel(true, false, false, false);
			// 设置放大
			mPrinter.setCharacterMultiple(1, 1);
			// 打印标题
			mPrinter.printText("");
			// 取消放大
			mPrinter.setCharacterMultiple(0, 0);
			mPrinter.printText("\n");
			// 取消加粗
			mPrinter.setPrintModel(false, false, false, false);
			mPrinter.printText("" + StringUtils.formatData(order.getOrderTime()));
			mPrinter.printText("" + order.getTableNo() + "\n");
			// A customer count of 0 is replaced by a fixed text rather than printed as the digit
			// 0.
			mPrinter.printText("" + (order.getCustomerCount() == 0 ? "" : order.getCustomerCount()) + "\n");
			mPrinter.printText("\n");

			mPrinter.printText(LINE);
			List<Cuisine> cuisineList = order.getCuisineList();
			if (cuisineList != null && cuisineList.size() > 0) {
				// The item count printed in the header includes coupon dishes; see getCuisinesNum.
				mPrinter.printText("" + getCuisinesNum(order) + "");
				for (int i = 0; i < cuisineList.size(); i++) {
					Cuisine cuisine = cuisineList.get(i);
					addCuisineInfoToListByBluetooth(cuisine, i, 3);
					String remark = cuisine.getRemark();
					if (remark != null && !"".equals(remark)) {
						bluetoothPrintText("" + cuisine.getRemark().replace("", "\n").trim() + "", DISH_NAME_BITS);
					}

					if (cuisine.getJardiniereList() != null && cuisine.getJardiniereList().size() > 0) {
						mPrinter.printText("\n");
					}

				}
				// Coupon dishes are listed only when the order is flagged with getIs_coupon() ==
				// 1, as well as having a coupon list.
				if (order.getIs_coupon() == 1 && order.getCoupon_list() != null) {
					for (CRMCoupon crmCoupon : order.getCoupon_list()) {
						if (crmCoupon.getCoupon_type() == 2 && !TextUtils.isEmpty(crmCoupon.getSupplier_dish_num())) {
							addCouponDishToListByBluetooth(crmCoupon);
						}
					}
				}
			} else {
				mPrinter.printText("");
			}
			mPrinter.printText(LINE);

			// Dine-in totals use Tools.formatPrice; the takeout receipt above uses
			// StringUtils.formatPrice.
			mPrinter.printText("" + Tools.formatPrice(order.getCuisinesPrice()) + "");
			mPrinter.printText("" + Tools.formatPrice(order.getPreferPrice()) + "");
			mPrinter.printText("" + Tools.formatPrice(order.calculateIntegralCouponMoney()) + "");
			mPrinter.printText("" + Tools.formatPrice(order.getPrice()) + "");
			if (order.isIs_paid()) {
				mPrinter.printText("");
			} else {
				mPrinter.printText("");
			}
			mPrinter.printText(mActivity.getString(R.string.order_status_for_p) + order.getOrder_status() + "\n");
			mPrinter.printText("" + order.getRemark() + "\n");
			mPrinter.printText("" + order.getOrderPlatform() + "\n");
			mPrinter.printText(LINE);
			mPrinter.printText("");
			mPrinter.printText("" + order.getName() + "\n");
			mPrinter.printText("" + order.getPhone() + "\n");
			mPrinter.printText(LINE);
			mPrinter.printText(mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n");
			mPrinter.printText("\r\n\r\n");// 多发送两个换行符结束标记所有字符串
			mPrinter.printText(noteLine(mDataPref.getPrintNoteFooter()));
			mPrinter.cutPaper();
		} catch (Exception e) {}
	}

	/**
	 * Prints a coupon dish name in DISH_NAME_BITS-wide pieces. The final piece gets the coupon's
	 * dish count appended on the same line; unlike dishes, no price is printed.
	 */
	private void addCouponDishToListByBluetooth(CRMCoupon crmCoupon) throws UnsupportedEncodingException {
		String preStr = crmCoupon.getSupplier_dish_name().trim();
		String afterStr = "";
		preStr = preStr + "";
		boolean isDo;
		do {
			isDo = true;
			// Loop invariant: each pass either prints one full-width piece and keeps the rest in
			// preStr, or prints the last piece and stops.
			if (Tools.printLength(preStr) > DISH_NAME_BITS) {
				String re_cai = "";
				int length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					// The split index i is the character that reached the limit, and it moves to
					// the next line. Example with DISH_NAME_BITS 18 and ten Chinese characters:
					// widths run 2, 4, …, 18 at i = 8, so the line holds characters 0–7 (width 16)
					// and the last two carry over.
					if (length >= DISH_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = preStr.substring(i);
						break;
					}
				}
				// fillPrintTrim pads or trims the piece to the cell width so quantities line up.
				mPrinter.printText(Tools.fillPrintTrim(re_cai, DISH_NAME_BITS));
				mPrinter.printText("\n");
				preStr = afterStr;
			} else {
				mPrinter.printText(Tools.fillPrintTrim(preStr, DISH_NAME_BITS));
				mPrinter.printText(crmCoupon.getSupplier_dish_num() + "" + "" + "" + "\n");
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * Prepayment receipts: getPrintOrderNum() copies, each written by bluetoothPrintPayCopy.
	 */
	public void bluetoothPrintPayInfo(PayOrder order, int printUser) {
		for (int copy = 0; copy < mDataPref.getPrintOrderNum(); copy++) {
			bluetoothPrintPayCopy(order, printUser);
		}
	}

	/**
	 * Same framing as the other Bluetooth writers (note header, bold centred store name, wrapped
	 * address and phone), then order date, price, pay date, payment, platform and phone.
	 */
	private void bluetoothPrintPayCopy(PayOrder order, int printUser) {
		mPrinter.init();
		try {
			mPrinter.printText(noteLine(mDataPref.getPrintNoteHeader()));
			// 设置加粗
			mPrinter.setPrintModel(true, false, false, false);
			// 居中显示
			mPrinter.setPrinter(13, 1);
			// 设置放大
			mPrinter.setCharacterMultiple(1, 1);
			// 打印店名
			mPrinter.printText(mDataPref.getStoreName());
			mPrinter.printText("\n");
			// 取消设置的加粗
			mPrinter.setPrintModel(false, false, false, false);
			// 取消设置放大
			mPrinter.setCharacterMultiple(0, 0);
			// 取消居中显示
			mPrinter.setPrinter(13, 0);
			// 打印门店详细信息
			// 门店地址
			bluetoothPrintLongText(mDataPref.getSupplierAddress());
			mPrinter.printText("\n");
			// 门店电话
			bluetoothPrintLongText("" + mDataPref.getSupplierTel());
			mPrinter.printText("\n");
			// The pay receipt takes its audience from the takeout constants; anything other than
			// the customer value gets the second heading.
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				mPrinter.printText("");
			} else {
				mPrinter.printText("");
			}
			// 打印订单号
			mPrinter.printText("" + order.getOrderNo());
			mPrinter.printText("\n");
			mPrinter.printText(LINE);
			// 设置加粗
			mPrinter.setPrintModel(true, false, false, false);
			// 设置放大
			mPrinter.setCharacterMultiple(1, 1);
			// 打印标题
			mPrinter.printText("");
			// 取消放大
			mPrinter.setCharacterMultiple(0, 0);
			mPrinter.printText("\n");
			// 取消加粗
			mPrinter.setPrintModel(false, false, false, false);

			mPrinter.printText("" + StringUtils.formatData(order.getOrderDate()));
			mPrinter.printText("\n");
			mPrinter.printText(LINE);
			mPrinter.printText("" + StringUtils.formatPrice(order.getPrice()) + "\n");
			mPrinter.printText("" + StringUtils.formatData(order.getPayDate()) + "\n");
			mPrinter.printText("" + order.getPayment() + "\n");
			mPrinter.printText("" + order.getOrderPlatform() + "\n");
			mPrinter.printText(LINE);
			mPrinter.printText("");
			mPrinter.printText("" + order.getPhone() + "\n");
			mPrinter.printText(LINE);
			mPrinter.printText(mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n");
			mPrinter.printText("\r\n\r\n");// 多发送两个换行符结束标记所有字符串
			mPrinter.printText(noteLine(mDataPref.getPrintNoteFooter()));
			mPrinter.cutPaper();
		} catch (Exception e) {}
	}

	/**
	 * Transaction details have no audience; only the copy count applies.
	 */
	public void bluetoothPrintTransactionDetailInfo(FinanceStatisticsOrder order) {
		for (int copy = 0; copy < mDataPref.getPrintOrderNum(); copy++) {
			bluetoothPrintTransactionDetailCopy(order);
		}
	}

	/**
	 * The body lines come from order.getPrintContent(2, …), the same variant the SDK-printer
	 * builder uses; the socket builder asks for variant 1.
	 */
	private void bluetoothPrintTransactionDetailCopy(FinanceStatisticsOrder order) {
		mPrinter.init();
		try {
			mPrinter.printText(noteLine(mDataPref.getPrintNoteHeader()));
			mPrinter.setPrintModel(true, false, false, false);
			mPrinter.setPrinter(13, 1);
			mPrinter.setCharacterMultiple(1, 1);
			mPrinter.printText(mActivity.getString(R.string.transaction_detail));
			mPrinter.printText("\n");
			mPrinter.setPrintModel(false, false, false, false);
			mPrinter.setCharacterMultiple(0, 0);
			mPrinter.setPrinter(13, 0);
			mPrinter.printText(LINE);
			// Each string from getPrintContent is printed as given, with no wrapping here.
			for (String buf : order.getPrintContent(2, mActivity)) {
				mPrinter.printText(buf);
			}
			mPrinter.printText("\r\n\r\n");// 多发送两个换行符结束标记所有字符串
			mPrinter.printText(noteLine(mDataPref.getPrintNoteFooter()));
			mPrinter.cutPaper();
		} catch (Exception e) {}
	}

	/**
	 * 打印小票外卖信息
	 * 
	 * @param handler
	 *            用于向Handler发送小票打印机断开链接的消息
	 * @param order
	 *            外卖订单对象
	 * */
	public void printTakeoutInfo(Handler handler, TakeoutOrder order) {
		// Resets the reconnect budget so this call's print() invocations get up to three attempts
		// between them.
		tryNum = 0;
		// printUser selects the audiences, and isTake (delivery alliance) adds a rider copy for
		// non-pickup orders.
		int printUser = mDataPref.getPrinterTakeout();
		boolean isTake = mDataPref.isDeliveryAlliance();
		// WIFI打印
		if (mDataPref.getWifiPrint()) {
			// When the socket flag is down, the not-connected message is sent and print() is not
			// called, so its reconnect logic does not run from here.
			if (!getCurrentWifiPrintState()) {// wifi打印未连接
				handler.sendEmptyMessage(WIFI_PRINT_UNCON);
			} else {// wifi打印已经连接
				// Customer or merchant setting: one copy for that audience, then a rider copy 5 s
				// later if isTake applies. With ALL: customer, merchant and possibly rider, so the
				// call blocks at least 10 s in that case.
				if (PRINT_TAKEOUT_CUSTOMER == printUser) {
					print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_CUSTOMER)));
					if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
						// SystemClock.sleep blocks the calling thread, giving the printer time
						// between receipts sent over the same socket.
						SystemClock.sleep(5000);
						print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_DELIERY)));
					}
				} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
					print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_MERCHANT)));
					if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
						SystemClock.sleep(5000);
						print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_DELIERY)));
					}
				} else if (PRINT_TAKEOUT_ALL == printUser) {
					print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_CUSTOMER)));
					SystemClock.sleep(5000);
					print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_MERCHANT)));
					if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
						SystemClock.sleep(5000);
						print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_DELIERY)));
					}
				} else if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
					print(handler, Tools.convertByteListToByteArray(makeTakeoutPrinterInfo(order, PRINT_TAKEOUT_DELIERY)));
				} else {
					handler.sendEmptyMessage(PRINT_OPTION_NULL);
				}
			}
		}
		// 蓝牙打印
		if (mDataPref.getBluetoothPrint()) {
			// The Bluetooth branch runs even after the Wi-Fi branch has printed, so with both
			// channels enabled every audience is printed twice, once per channel.
			if (!getCurrentBluetoothPrintState()) {// 蓝牙打印未连接
				handler.sendEmptyMessage(BLUETOOTH_PRINT_UNCON);
			} else {// 蓝牙打印已经连接
				if (PRINT_TAKEOUT_CUSTOMER == printUser) {
					bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_CUSTOMER);
					if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
						SystemClock.sleep(5000);
						bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_DELIERY);
					}
				} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
					bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_MERCHANT);
					if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
						SystemClock.sleep(5000);
						bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_DELIERY);
					}
				} else if (PRINT_TAKEOUT_ALL == printUser) {
					bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_CUSTOMER);
					SystemClock.sleep(5000);
					bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_MERCHANT);
					if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
						SystemClock.sleep(5000);
						bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_DELIERY);
					}
				} else if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
					bluetoothPrintTakeoutInfo(order, PRINT_TAKEOUT_DELIERY);
				} else {
					handler.sendEmptyMessage(PRINT_OPTION_NULL);
				}
			}
		}
	}

	/**
	 * 打印小票堂食信息
	 * 
	 * @param handler
	 *            用于向Handler发送小票打印机断开链接的消息
	 * @param order
	 *            堂食订单对象
	 * */
	public void printInsideInfo(Handler handler, InsideOrder order) {
		// Resets the retry budget; dine-in has no rider copy, so at most two audiences per
		// channel.
		tryNum = 0;
		int printUser = mDataPref.getPrinterInside();
		// WIFI打印
		if (mDataPref.getWifiPrint()) {
			if (!getCurrentWifiPrintState()) {// wifi打印机未连接
				handler.sendEmptyMessage(WIFI_PRINT_UNCON);
			} else {// wifi打印机已经连接
				// Dine-in audience from getPrinterInside(): customer, merchant, or both with a 5 s
				// pause; anything else reports PRINT_OPTION_NULL.
				if (PRINT_INSIDE_CUSTOMER == printUser) {
					print(handler, Tools.convertByteListToByteArray(makeInsidePrinterInfo(order, PRINT_INSIDE_CUSTOMER)));
				} else if (PRINT_INSIDE_MERCHANT == printUser) {
					print(handler, Tools.convertByteListToByteArray(makeInsidePrinterInfo(order, PRINT_INSIDE_MERCHANT)));
				} else if (PRINT_INSIDE_ALL == printUser) {
					print(handler, Tools.convertByteListToByteArray(makeInsidePrinterInfo(order, PRINT_INSIDE_CUSTOMER)));
					SystemClock.sleep(5000);
					print(handler, Tools.convertByteListToByteArray(makeInsidePrinterInfo(order, PRINT_INSIDE_MERCHANT)));
				} else {
					handler.sendEmptyMessage(PRINT_OPTION_NULL);
				}
			}
		}
		// 蓝牙打印
		if (mDataPref.getBluetoothPrint()) {
			if (!getCurrentBluetoothPrintState()) {// 蓝牙打印未连接
				handler.sendEmptyMessage(BLUETOOTH_PRINT_UNCON);
			} else {// 蓝牙打印已经连接
				if (PRINT_INSIDE_CUSTOMER == printUser) {
					bluetoothPrintInsideInfo(order, PRINT_INSIDE_CUSTOMER);
				} else if (PRINT_INSIDE_MERCHANT == printUser) {
					bluetoothPrintInsideInfo(order, PRINT_INSIDE_MERCHANT);
				} else if (PRINT_INSIDE_ALL == printUser) {
					bluetoothPrintInsideInfo(order, PRINT_INSIDE_CUSTOMER);
					SystemClock.sleep(5000);
					bluetoothPrintInsideInfo(order, PRINT_INSIDE_MERCHANT);
				} else {
					handler.sendEmptyMessage(PRINT_OPTION_NULL);
				}
			}
		}
	}

	/**
	 * 打印小票预支付信息
	 * 
	 * @param handler
	 *            用于向Handler发送小票打印机断开链接的消息
	 * @param order
	 *            预支付订单对象
	 * */
	public void printPayInfo(Handler handler, PayOrder order) {
		tryNum = 0;
		// Prepayment orders reuse the takeout audience setting.
		int printUser = mDataPref.getPrinterTakeout();

		// WIFI打印
		if (mDataPref.getWifiPrint()) {
			if (!getCurrentWifiPrintState()) {// wifi打印机未连接
				handler.sendEmptyMessage(WIFI_PRINT_UNCON);
			} else {
				if (PRINT_TAKEOUT_CUSTOMER == printUser) {
					print(handler, Tools.convertByteListToByteArray(makePayPrinterInfo(order, PRINT_TAKEOUT_CUSTOMER)));
				} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
					print(handler, Tools.convertByteListToByteArray(makePayPrinterInfo(order, PRINT_TAKEOUT_MERCHANT)));
				} else if (PRINT_TAKEOUT_ALL == printUser) {
					print(handler, Tools.convertByteListToByteArray(makePayPrinterInfo(order, PRINT_TAKEOUT_CUSTOMER)));
					SystemClock.sleep(5000);
					print(handler, Tools.convertByteListToByteArray(makePayPrinterInfo(order, PRINT_TAKEOUT_MERCHANT)));
				} else {
					handler.sendEmptyMessage(PRINT_OPTION_NULL);
				}
			}
		}
		// 蓝牙打印
		if (mDataPref.getBluetoothPrint()) {
			if (!getCurrentBluetoothPrintState()) {// 蓝牙打印未连接
				handler.sendEmptyMessage(BLUETOOTH_PRINT_UNCON);
			} else {// 蓝牙打印已经连接
				if (PRINT_TAKEOUT_CUSTOMER == printUser) {
					bluetoothPrintPayInfo(order, PRINT_TAKEOUT_CUSTOMER);
				} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
					bluetoothPrintPayInfo(order, PRINT_TAKEOUT_MERCHANT);
				} else if (PRINT_TAKEOUT_ALL == printUser) {
					bluetoothPrintPayInfo(order, PRINT_TAKEOUT_CUSTOMER);
					SystemClock.sleep(5000);
					bluetoothPrintPayInfo(order, PRINT_TAKEOUT_MERCHANT);
				} else {
					handler.sendEmptyMessage(PRINT_OPTION_NULL);
				}
			}
		}
	}

	/**
	 * 打印流水明细
	 * 
	 * @param handler
	 *            用于向Handler发送小票打印机断开链接的消息
	 * @param order
	 *            流水订单对象
	 * */
	public void printTransactionDetailInfo(Handler handler, FinanceStatisticsOrder order) {
		tryNum = 0;
		mDataPref.getPrinterTakeout();
		// WIFI打印
		if (mDataPref.getWifiPrint()) {
			if (!getCurrentWifiPrintState()) {// wifi打印机未连接
				handler.sendEmptyMessage(WIFI_PRINT_UNCON);
			} else {
				// Transaction details go out as one receipt with no audience check; print() still
				// applies the copy count and notes.
				print(handler, Tools.convertByteListToByteArray(makeTransactionDetailPrinterInfo(order)));
			}
		}
		// 蓝牙打印
		if (mDataPref.getBluetoothPrint()) {
			if (!getCurrentBluetoothPrintState()) {// 蓝牙打印机未连接
				handler.sendEmptyMessage(BLUETOOTH_PRINT_UNCON);
			} else {// 蓝牙打印机已经连接
				bluetoothPrintTransactionDetailInfo(order);
			}
		}
	}

	/**
	 * 创建Wifi小票外卖打印信息
	 * 
	 * @param order
	 *            外卖订单对象
	 * @param printUser
	 *            打印用户
	 * @return 封装了要打印信息的集合
	 * */
	private ArrayList<Byte> makeTakeoutPrinterInfo(TakeoutOrder order, int printUser) {
		// Returns null for a null order; otherwise any exception while building is logged and the
		// bytes gathered so far are returned, so a partial receipt can still be sent.
		if (order == null)
			return null;
		ArrayList<Byte> printInfos = new ArrayList<Byte>();
		try {
			// The content is a flat list of bytes: fixed control bytes, then each text line
			// encoded as GBK and ended with CRLF, assembled in the order it should print.
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			String name = mDataPref.getStoreName() + "\r\n";
			Tools.addByteToList(printInfos, name.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			// 左对齐
			Tools.addByteToList(printInfos, new byte[] { 0x1B, 0x61, 0x00 });
			// 电话地址
			Tools.addByteToList(printInfos, (mDataPref.getSupplierAddress() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + mDataPref.getSupplierTel() + "\r\n").getBytes("GBK"));
			// The audience heading follows the store phone; a printUser outside the three takeout
			// audiences adds nothing.
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			} else if (PRINT_TAKEOUT_DELIERY == printUser) {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, ("" + order.getOrderNo() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 打印标题
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			Tools.addByteToList(printInfos, ("" + StringUtils.formatData(order.getOrderTime()) + "\r\n").getBytes("GBK"));
			// 增加时间
			if (order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)))
				Tools.addByteToList(printInfos, (mActivity.getString(R.string.take_meal_time) + StringUtils.formatData(order.getArriveTime()) + "\r\n").getBytes("GBK"));
			else
				Tools.addByteToList(printInfos, ("" + StringUtils.formatData(order.getArriveTime()) + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			// Dish blocks are built with addCuisineInfoToList at DISH_NAME_BITS; remarks go
			// through wifiPrintText, which ends its wrapped pieces with LF rather than CRLF.
			List<Cuisine> cuisineList = order.getCuisineList();
			// 判断菜单列表是否为空
			if (cuisineList != null && cuisineList.size() > 0) {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
				for (int i = 0; i < cuisineList.size(); i++) {
					Cuisine cuisine = cuisineList.get(i);
					addCuisineInfoToList(printInfos, cuisine, i, 1);
					String remark = cuisine.getRemark();
					if(remark != null && !"".equals(remark)){
						wifiPrintText(printInfos,"" + cuisine.getRemark().replace("", "\n").trim() + "",DISH_NAME_BITS);
					}
					if (cuisine.getJardiniereList() != null && cuisine.getJardiniereList().size() > 0) {
						Tools.addByteToList(printInfos, "\r\n".getBytes("GBK"));
					}
				}
				// 判断是否有优惠菜
				if (order.getCoupon_list() != null) {
					for (CRMCoupon crm : order.getCoupon_list()) {
						if (crm.getCoupon_type() == 2 && !TextUtils.isEmpty(crm.getSupplier_dish_num())) {
							addCouponDishToList(printInfos,crm);
						}
					}
				}
			} else {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, (("" + StringUtils.formatPrice(order.getMealFee()) + "").getBytes("GBK")));
			Tools.addByteToList(printInfos, (("" + StringUtils.formatPrice(order.getPackageFee()) + "").getBytes("GBK")));
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)))
				Tools.addByteToList(printInfos, (("" + StringUtils.formatPrice(order.getDeliverCharge()) + "").getBytes("GBK")));
			// Same coupon rule as the Bluetooth writer: coupon minus integral money, shown only
			// when it is not negative.
			if (order.getCoupon() >= order.calculateIntegralCouponMoney()) {
				Tools.addByteToList(printInfos, (("" + StringUtils.formatPrice(order.getCoupon() - order.calculateIntegralCouponMoney()) + "").getBytes("GBK")));
			}
			Tools.addByteToList(printInfos, (("" + StringUtils.formatPrice(order.calculateIntegralCouponMoney()) + "").getBytes("GBK")));

			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, (StringUtils.formatPrice(order.getCustomerTotal()) + "" + "\r\n").getBytes("GBK"));
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			// Take-meal fee only for non-pickup orders and only on merchant or rider copies.
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)) && (printUser == PRINT_TAKEOUT_MERCHANT || PRINT_TAKEOUT_DELIERY == printUser)) {
				Tools.addByteToList(printInfos, ("" + StringUtils.formatPrice(order.getTakeMealFee()) + "").getBytes("GBK"));
			}
			// 订单支付方式
			Tools.addByteToList(printInfos, ("" + order.getPayType() + "\r\n").getBytes("GBK"));
			// 打印支付状态
			if (order.isPaid()) {
				String has_paid = mActivity.getString(R.string.has_paid);
				Tools.addByteToList(printInfos, ("" + has_paid + "\r\n").getBytes("GBK"));
			} else {
				String not_paid = mActivity.getString(R.string.not_paid);
				Tools.addByteToList(printInfos, ("" + not_paid + "\r\n").getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, (mActivity.getString(R.string.order_status_for_p) + order.getOrderStatusStr(mActivity) + "\r\n").getBytes("GBK"));
			// 发票
			Tools.addByteToList(printInfos, ("" + order.getInvoice() + "\r\n").getBytes("GBK"));
			// 订单备注
			Tools.addByteToList(printInfos, ("" + order.getRemark() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getPlatformName() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getDeliveryType() + "\r\n").getBytes("GBK"));
			String name_info = "";
			if (order.getRecipient().endsWith("") || order.getRecipient().endsWith(""))
				name_info = order.getRecipient();
			else {

				if (order.getSex() == 0) {
					name_info = order.getRecipient() + "";
				} else if (order.getSex() == 1) {
					name_info = order.getRecipient() + "";
				} else {
					name_info = order.getRecipient();
				}
			}
			// 配送联系方式
			Tools.addByteToList(printInfos, ("" + name_info + "\r\n").getBytes("GBK"));

			Tools.addByteToList(printInfos, ("" + order.getPhone() + "\r\n").getBytes("GBK"));
			// Address line only for non-pickup orders; unlike the Bluetooth writer it is not
			// wrapped here.
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)))
				Tools.addByteToList(printInfos, ("" + order.address + "\r\n").getBytes("GBK"));
			if (order.isEdsReceived()) {
				Tools.addByteToList(printInfos, ("").getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, (LINE).getBytes("GBK"));
			Tools.addByteToList(printInfos, (mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			// A final line feed (byte 10) ends the receipt so the last text line is printed out.
			printInfos.add((byte) 10);

		} catch (Exception e) {
			// Exceptions such as a NumberFormatException from getCuisinesNum in the other
			// builders, or a null field, stop building at that point; the caller still receives
			// and prints the partial list.
			LogUtils.e(e);
		}
		return printInfos;
	}

	/**
	 * 创建Wifi小票堂食数据
	 * 
	 * @param order
	 *            堂食订单数据
	 * @param printUser
	 *            打印用户
	 * @return 封装了要打印数据的集合
	 * */
	private ArrayList<Byte> makeInsidePrinterInfo(InsideOrder order, int printUser) {
		// Dine-in byte builder; same null, exception and partial-result rules as
		// makeTakeoutPrinterInfo.
		if (order == null)
			return null;
		ArrayList<Byte> printInfos = new ArrayList<Byte>();
		try {
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			String name = mDataPref.getStoreName() + "\r\n";
			Tools.addByteToList(printInfos, name.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			// 左对齐
			Tools.addByteToList(printInfos, new byte[] { 0x1B, 0x61, 0x00 });
			// 商家地址
			Tools.addByteToList(printInfos, (mDataPref.getSupplierAddress() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + mDataPref.getSupplierTel() + "\r\n").getBytes("GBK"));
			if (PRINT_INSIDE_CUSTOMER == printUser) {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			} else {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, ("" + order.getOrderNo() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 打印标题
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });

			Tools.addByteToList(printInfos, ("" + StringUtils.formatData(order.getOrderTime()) + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getTableNo() + "\r\n").getBytes("GBK"));
			// A customer count of 0 is replaced by a fixed text, as on the Bluetooth receipt.
			Tools.addByteToList(printInfos, ("" + (order.getCustomerCount() == 0 ? "" : order.getCustomerCount()) + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			List<Cuisine> cuisineList = order.getCuisineList();
			if (cuisineList != null && cuisineList.size() > 0) {
				// The header count comes from getCuisinesNum, so it includes coupon dishes of type
				// 2 and 3.
				Tools.addByteToList(printInfos, ("" + getCuisinesNum(order) + "").getBytes("GBK"));
				for (int i = 0; i < cuisineList.size(); i++) {
					Cuisine cuisine = cuisineList.get(i);
					addCuisineInfoToList(printInfos, cuisine, i, 3);
					String remark = cuisine.getRemark();
					if(remark != null && !"".equals(remark)){
						wifiPrintText(printInfos,"" + cuisine.getRemark().replace("", "\n").trim() + "",DISH_NAME_BITS);
					}
				}
				// Coupon dishes are listed only when is_coupon == 1, matching the Bluetooth
				// dine-in writer.
				if (order.getIs_coupon() == 1 && order.getCoupon_list() != null) {
					for (CRMCoupon crm : order.getCoupon_list()) {
						if (crm.getCoupon_type() == 2 && !TextUtils.isEmpty(crm.getSupplier_dish_num())) {
							addCouponDishToList(printInfos,crm);
						}
					}
				}

			} else {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + Tools.formatPrice(order.getCuisinesPrice()) + "").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + Tools.formatPrice(order.getPreferPrice()) + "").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + StringUtils.formatPrice(order.calculateIntegralCouponMoney()) + "").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + Tools.formatPrice(order.getPrice()) + "").getBytes("GBK"));
			if (order.isIs_paid()) {
				Tools.addByteToList(printInfos, ("").getBytes("GBK"));
			} else {
				Tools.addByteToList(printInfos, ("").getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, (mActivity.getString(R.string.order_status_for_p) + order.getOrder_status() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getRemark() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getOrderPlatform() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getName() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getPhone() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, (LINE).getBytes("GBK"));
			Tools.addByteToList(printInfos, (mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			printInfos.add((byte) 10);

		} catch (Exception e) {
			LogUtils.e(e);
		}
		return printInfos;
	}

	/**
	 * 创建Wifi小票预支付订单信息
	 * 
	 * @param order
	 *            要打印的预支付订单
	 * @param printUser
	 *            打印用户
	 * @return 封装了要打印预支付订单信息的集合
	 * */
	private ArrayList<Byte> makePayPrinterInfo(PayOrder order, int printUser) {
		// Prepayment byte builder: store header, audience heading, order number and date, then
		// price, payment, pay date, platform and phone.
		if (order == null)
			return null;
		ArrayList<Byte> printInfos = new ArrayList<Byte>();
		try {
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			String name = mDataPref.getStoreName() + "\r\n";
			Tools.addByteToList(printInfos, name.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			// 左对齐
			Tools.addByteToList(printInfos, new byte[] { 0x1B, 0x61, 0x00 });
			// 商家地址
			Tools.addByteToList(printInfos, (mDataPref.getSupplierAddress() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + mDataPref.getSupplierTel() + "\r\n").getBytes("GBK"));
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			} else {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, ("" + order.getOrderNo() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 打印标题
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });

			// Order order differs slightly from the Bluetooth pay receipt: payment is written
			// before pay date here.
			Tools.addByteToList(printInfos, ("" + StringUtils.formatData(order.getOrderDate()) + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			Tools.addByteToList(printInfos, ("" + StringUtils.formatPrice(order.getPrice()) + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getPayment() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + StringUtils.formatData(order.getPayDate()) + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getOrderPlatform() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getPhone() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, (LINE).getBytes("GBK"));
			Tools.addByteToList(printInfos, (mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			printInfos.add((byte) 10);

		} catch (Exception e) {
			LogUtils.e(e);
		}
		return printInfos;
	}

	/**
	 * Transaction-detail byte builder; the title comes from the transaction_detail resource
	 * instead of the store name, and the body lines from getPrintContent(1, …) are encoded as GBK
	 * one by one.
	 */
	private ArrayList<Byte> makeTransactionDetailPrinterInfo(FinanceStatisticsOrder order) {
		if (order == null)
			return null;
		ArrayList<Byte> printInfos = new ArrayList<Byte>();
		try {
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, (mActivity.getString(R.string.transaction_detail) + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			// 左对齐
			Tools.addByteToList(printInfos, new byte[] { 0x1B, 0x61, 0x00 });
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			for (String buf : order.getPrintContent(1, mActivity)) {
				Tools.addByteToList(printInfos, buf.getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			printInfos.add((byte) 10);

		} catch (Exception e) {
			LogUtils.e(e);
		}
		return printInfos;
	}

	/**
	 * Writes one dish: the name, optionally combined with its spec through the dish_name_spec
	 * format, split into DISH_NAME_BITS pieces. The last piece is followed by quantity and price
	 * on the same line, and then one line per side dish via appendJardiniereInfo.
	 */
	public void addCuisineInfoToList(ArrayList<Byte> printInfos, Cuisine cuisine, int position, int type)
			throws UnsupportedEncodingException {
		String preStr = cuisine.getName().trim();
		// 判断规格不为空
		String specTmp = cuisine.getSpec();
		// A non-empty spec is merged into the name with the dish_name_spec format; otherwise, when
		// cuisine.id equals the literal, the same format is applied with a fixed second argument.
		if (specTmp != null && !"".equals(specTmp)) {
			preStr = mActivity.getString(R.string.dish_name_spec, preStr, specTmp);
		} else if (cuisine.id != null && cuisine.id.equals("")) {
			preStr = mActivity.getString(R.string.dish_name_spec, preStr, "");
		}
		String afterStr = "";
		boolean isDo;
		do {
			isDo = true;
			// Each pass either emits a full piece ending in CRLF and continues with the remainder,
			// or emits the last padded piece with the quantity and price and stops.
			if (Tools.printLength(preStr) > DISH_NAME_BITS) {
				String re_cai = "";
				int length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					// Same split rule as addCouponDishToListByBluetooth: the character at i is the
					// first of the next piece, so a full piece is at most DISH_NAME_BITS wide and
					// usually a little less.
					if (length >= DISH_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = preStr.substring(i);
						break;
					}
				}
				Tools.addByteToList(printInfos, Tools.fillPrintTrim(re_cai, DISH_NAME_BITS).getBytes("GBK"));
				Tools.addByteToList(printInfos, "\r\n".getBytes("GBK"));
				preStr = afterStr;
			} else {
				Tools.addByteToList(printInfos, Tools.fillPrintTrim(preStr, DISH_NAME_BITS).getBytes("GBK"));
				// Quantity and price share the line with the last name piece, e.g. a 2-line name
				// puts them after the second piece.
				Tools.addByteToList(printInfos, (cuisine.getNum() + "" + StringUtils.formatPrice(cuisine.getPrice()) + "" + "\r\n")
						.getBytes("GBK"));
				isDo = false;
			}
		} while (isDo);
		// Side dishes are numbered from 1 by passing the list index; appendJardiniereInfo adds 1.
		List<Jardiniere> jardiniereList = cuisine.getJardiniereList();
		if (jardiniereList != null && jardiniereList.size() > 0) {
			for (int m = 0; m < jardiniereList.size(); m++) {
				Jardiniere jardiniere = jardiniereList.get(m);
				appendJardiniereInfo(printInfos, jardiniere, m);
			}
		}
	}

	/**
	 * Bluetooth twin of addCuisineInfoToList: same name, spec and split rules, but each piece goes
	 * straight to mPrinter.printText with LF line ends.
	 */
	public void addCuisineInfoToListByBluetooth(Cuisine cuisine, int position, int type)
			throws UnsupportedEncodingException {
		String preStr = cuisine.getName().trim();
		// 判断规格不为空
		String specTmp = cuisine.getSpec();
		if (specTmp != null && !"".equals(specTmp)) {
			preStr = mActivity.getString(R.string.dish_name_spec, preStr, specTmp);
		} else if (cuisine.id != null && cuisine.id.equals("")) {
			preStr = mActivity.getString(R.string.dish_name_spec, preStr, "");
		}
		boolean isDo;
		do {
			isDo = true;
			if (Tools.printLength(preStr) > DISH_NAME_BITS) {
				String re_cai = "";
				// afterStr is declared inside the loop here, so each pass starts with it empty.
				String afterStr = "";
				int length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					if (length >= DISH_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = preStr.substring(i);
						break;
					}
				}
				mPrinter.printText(Tools.fillPrintTrim(re_cai, DISH_NAME_BITS));
				mPrinter.printText("\n");
				preStr = afterStr;
			} else {
				mPrinter.printText(Tools.fillPrintTrim(preStr, DISH_NAME_BITS));
				mPrinter.printText(cuisine.getNum() + "" + StringUtils.formatPrice(cuisine.getPrice()) + "" + "\n");
				isDo = false;
			}
		} while (isDo);
		List<Jardiniere> jardiniereList = cuisine.getJardiniereList();
		if (jardiniereList != null && jardiniereList.size() > 0) {
			for (int m = 0; m < jardiniereList.size(); m++) {
				Jardiniere jardiniere = jardiniereList.get(m);
				appendJardiniereInfoByBluetooth(jardiniere, m);
			}
		}
	}

	/**
	 * Writes one side-dish entry to the byte list: ordinal, name and quantity joined in one string
	 * and wrapped at JARDINIERE_NAME_BITS. The last piece is followed by the line total or just a
	 * line end.
	 */
	public void appendJardiniereInfo(ArrayList<Byte> printInfos, Jardiniere jardiniere, int position)
			throws UnsupportedEncodingException {
		boolean isDo;
		// position is 0-based, so the first side dish shows ordinal 1.
		String preStr = (position + 1) + "" + jardiniere.getJardiniereName().trim() + "" + jardiniere.getJardiniereNum();
		do {
			isDo = true;
			// On each wrap the remainder is prefixed with start_str; those spaces count toward the
			// next pass's width.
			if (Tools.printLength(preStr) > JARDINIERE_NAME_BITS) {
				String re_cai = "";
				String afterStr = "";
				// 换行后的缩进
				String start_str = "";
				for (int i = 0; i <= preStr.indexOf(""); i++) {
					start_str = start_str + " ";
				}
				int length = 0;
				// Chinese characters count 2 and others 1. Example with limit 19 and nine Chinese
				// characters after a 1-character ordinal: widths reach 19 at i = 9, so the piece
				// is characters 0–8 (width 17).
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					if (length >= JARDINIERE_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = start_str + preStr.substring(i);
						break;
					}
				}
				Tools.addByteToList(printInfos, Tools.fillPrintTrim(re_cai, JARDINIERE_NAME_BITS).getBytes("GBK"));
				Tools.addByteToList(printInfos, "\r\n".getBytes("GBK"));
				preStr = afterStr;
			} else {
				Tools.addByteToList(printInfos, Tools.fillPrintTrim(preStr, JARDINIERE_NAME_BITS).getBytes("GBK"));
				// A zero unit price prints no amount, only a line end.
				if (jardiniere.getJardinierePrice() == 0) {
					Tools.addByteToList(printInfos, "\r\n".getBytes("GBK"));
				} else {
					// The amount is quantity × unit price, e.g. 2 × 3.5 is formatted from 7.0.
					Tools.addByteToList(printInfos, ("" + StringUtils.formatPrice(jardiniere.getJardiniereNum() * jardiniere.getJardinierePrice()) + "\r\n").getBytes("GBK"));
				}
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * Bluetooth twin of appendJardiniereInfo with the same ordinal, indent and amount rules,
	 * printing each piece through mPrinter.
	 */
	public void appendJardiniereInfoByBluetooth(Jardiniere jardiniere, int position) throws UnsupportedEncodingException {
		boolean isDo;
		String preStr = (position + 1) + "" + jardiniere.getJardiniereName().trim() + "" + jardiniere.getJardiniereNum();
		do {
			isDo = true;
			if (Tools.printLength(preStr) > JARDINIERE_NAME_BITS) {
				String re_cai = "";
				String afterStr = "";
				// 换行后的缩进
				String start_str = "";
				for (int i = 0; i <= preStr.indexOf(""); i++) {
					start_str = start_str + " ";
				}
				int length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					if (length >= JARDINIERE_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = start_str + preStr.substring(i);
						break;
					}
				}
				mPrinter.printText(Tools.fillPrintTrim(re_cai, JARDINIERE_NAME_BITS));
				mPrinter.printText("\n");
				preStr = afterStr;
			} else {
				mPrinter.printText(Tools.fillPrintTrim(preStr, JARDINIERE_NAME_BITS));
				if (jardiniere.getJardinierePrice() == 0) {
					mPrinter.printText("\n");
				} else {
					mPrinter.printText("" + StringUtils.formatPrice(jardiniere.getJardiniereNum() * jardiniere.getJardinierePrice()) + "\n");
				}
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * Socket-path version of the coupon dish writer: pieces of DISH_NAME_BITS width, each ending
	 * in CRLF, and the coupon's dish count after the last piece.
	 */
	private void addCouponDishToList(ArrayList<Byte> printInfos,CRMCoupon crmCoupon)
			throws UnsupportedEncodingException {
		String preStr = crmCoupon.getSupplier_dish_name().trim();
		String afterStr = "";
		// The coupon dish name is trimmed before the suffix is added, so surrounding spaces do not
		// affect the width measurement.
		preStr = preStr + "";
		boolean isDo;
		do {
			isDo = true;
			if (Tools.printLength(preStr) > DISH_NAME_BITS) {
				String re_cai = "";
				int length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					if (length >= DISH_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = preStr.substring(i);
						break;
					}
				}
				Tools.addByteToList(printInfos, Tools.fillPrintTrim(re_cai, DISH_NAME_BITS).getBytes("GBK"));
				Tools.addByteToList(printInfos, "\r\n".getBytes("GBK"));
				preStr = afterStr;
			} else {
				Tools.addByteToList(printInfos, Tools.fillPrintTrim(preStr, DISH_NAME_BITS).getBytes("GBK"));
				Tools.addByteToList(printInfos, (crmCoupon.getSupplier_dish_num() + "" + "" + "" + "\r\n")
						.getBytes("GBK"));
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * 数据长度调整
	 * 
	 * @param text
	 *            字符串
	 * @param result_len
	 *            希望返回的字符串的长度
	 */
	public static String lengthTransition(String text, int result_len) {
		// Pads or truncates text by String length. The extra single spaces depend on cn_len, which
		// counts the non-Chinese characters after the marker, not the Chinese ones.
		Log.i("", text);

		int cn_len = 0;
		// secondHalf starts one character after the first occurrence of the marker.
		String secondHalf = text.substring(text.indexOf("") + 1);
		Log.i("", secondHalf);
		for (int i = 0; i < secondHalf.length(); i++) {
			char c = secondHalf.charAt(i);
			if (!Tools.isChinese(c)) {
				cn_len += 1;
			}
		}
		Log.i("", "" + cn_len);
		// Shorter text gets two spaces per missing character plus one per counted character.
		// Example: length 5, result_len 8, cn_len 2 gives 3 × 2 + 2 = 8 spaces.
		if (text.length() < result_len) {
			StringBuffer sb = new StringBuffer();
			sb.append(text);
			// 填充,填充到指定的长度
			for (int k = 0; k < result_len - text.length(); k++) {
				sb.append("  ");
			}
			for (int i = 0; i < cn_len; i++) {
				sb.append(" ");
			}
			text = sb.toString();
		} else if (text.length() > result_len) {
			// Longer text is cut to result_len characters without any width adjustment; text of
			// exactly result_len characters is returned unchanged.
			text = text.substring(0, result_len);
		} else {
			Log.i("", text + "" + text.length());
		}
		return text;
	}

	/**
	 * 获取wifi打印连接状态
	 * 
	 * @return true打印已连接，false打印未连接
	 * */
	public boolean getCurrentWifiPrintState() {
		return bWificonnectStatue.get();
	}

	/**
	 * 获取蓝牙打印连接状态
	 * 
	 * @return true打印已连接，false打印未连接
	 * */
	public boolean getCurrentBluetoothPrintState() {
		return bBluetoothconnectStatue.get();
	}

	/**
	 * 设置蓝牙打印状态
	 * 
	 * @param statue
	 *            打印机连接状态
	 * */
	public void setCurrentBluetoothPrintState(boolean statue) {
		// The only way the Bluetooth flag becomes true in this class; callers set it once the
		// BluetoothPrinter reports a connection.
		bBluetoothconnectStatue.set(statue);
	}

	/**
	 * Prints a finished receipt string through the POS SDK printer. Null printer or blank content
	 * only show a toast, which is also the outcome when a make*Weipos builder returned null for a
	 * null order.
	 */
	private void printWeipos(final String content) {
		if (printer == null) {
			ViewUtils.showToast(mActivity, mActivity.getString(R.string.print_uninitialized), Toast.LENGTH_SHORT);
		} else {
			if (content == null || "".equals(content.trim())) {
				ViewUtils.showToast(mActivity, mActivity.getString(R.string.print_no_orderdata), Toast.LENGTH_SHORT);
			} else {
				try {
					// The listener is registered again on each call, replacing any earlier one,
					// and turns SDK events 0, 1 and 3 into toasts; other event types are ignored.
					printer.setOnEventListener(new IPrint.OnEventListener() {

						@Override
						public void onEvent(int actionType, String errMsg) {
							switch (actionType) {
							case 0:
								ViewUtils.showToast(mActivity, "", Toast.LENGTH_SHORT);
								break;
							case 1:
								ViewUtils.showToast(mActivity, "", Toast.LENGTH_SHORT);
								break;
							case 3:
								ViewUtils.showToast(mActivity, "", Toast.LENGTH_SHORT);
								break;
							default:
								break;
							}
						}
					});
					// Only a state of 3 leads to printing; states 0 and 1 just show a toast and
					// any other value does nothing.
					int state = printer.getPrintState();
					switch (state) {
					case 0:
						ViewUtils.showToast(mActivity, "", Toast.LENGTH_SHORT);
						break;
					case 1:
						ViewUtils.showToast(mActivity, "", Toast.LENGTH_SHORT);
						break;
					case 3: {
						// Header and footer notes are joined to the content once, and the same
						// string is then printed for every copy.
						final String receipt = noteLine(mDataPref.getPrintNoteHeader()) + content + noteLine(mDataPref.getPrintNoteFooter());
						for (int copy = 0; copy < mDataPref.getPrintOrderNum(); copy++) {
							// Each copy is posted to the UI thread as a print followed by a cut;
							// the posts are queued, so this method returns before printing
							// finishes.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									printer.printText(receipt, Printer.FontFamily.SONG, Printer.FontSize.MEDIUM, Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);
									printer.cutting();
								}
							});
						}
					}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception from the SDK calls shows the print_error toast, and its
					// message is logged only when it is non-blank.
					ViewUtils.showToast(mActivity, mActivity.getString(R.string.print_error), Toast.LENGTH_SHORT);
					String temString = e.getMessage();
					if (temString != null && !"".equals(temString.trim())) {
						LogUtils.e(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * WeiPOS外卖打印
	 * @param handler
	 * @param order
	 */
	public void printTakeoutInfoWeipos(Handler handler, TakeoutOrder order) {
		// SDK-printer twin of printTakeoutInfo with the same audience, rider and 5 s rules, but
		// with no connection check and no retry counter; printer readiness is handled in
		// printWeipos.
		int printUser = mDataPref.getPrinterTakeout();
		boolean isTake = mDataPref.isDeliveryAlliance();
		if (PRINT_TAKEOUT_CUSTOMER == printUser) {
			printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_CUSTOMER));
			if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
				SystemClock.sleep(5000);
				printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_DELIERY));
			}
		} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
			printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_MERCHANT));
			if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
				SystemClock.sleep(5000);
				printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_DELIERY));
			}
		} else if (PRINT_TAKEOUT_ALL == printUser) {
			printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_CUSTOMER));
			SystemClock.sleep(5000);
			printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_MERCHANT));
			if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
				SystemClock.sleep(5000);
				printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_DELIERY));
			}
		} else if (isTake && !order.getDeliveryType().equals(mActivity.getString(R.string.takebyself))) {
			printWeipos(makeTakeoutPrinterInfoWeipos(order, PRINT_TAKEOUT_DELIERY));
		} else {
			handler.sendEmptyMessage(PRINT_OPTION_NULL);
		}
	}

	/**
	 * WeiPOS堂食打印
	 * @param handler
	 * @param order
	 */
	public void printInsideInfoWeipos(Handler handler, InsideOrder order) {
		// Dine-in audiences for the SDK printer: customer, merchant, or both 5 s apart; anything
		// else reports PRINT_OPTION_NULL.
		int printUser = mDataPref.getPrinterInside();
		if (PRINT_INSIDE_CUSTOMER == printUser) {
			printWeipos(makeInsidePrinterInfoWeipos(order, PRINT_INSIDE_CUSTOMER));
		} else if (PRINT_INSIDE_MERCHANT == printUser) {
			printWeipos(makeInsidePrinterInfoWeipos(order, PRINT_INSIDE_MERCHANT));
		} else if (PRINT_INSIDE_ALL == printUser) {
			printWeipos(makeInsidePrinterInfoWeipos(order, PRINT_INSIDE_CUSTOMER));
			SystemClock.sleep(5000);
			printWeipos(makeInsidePrinterInfoWeipos(order, PRINT_INSIDE_MERCHANT));
		} else {
			handler.sendEmptyMessage(PRINT_OPTION_NULL);
		}
	}

	/**
	 * WeiPOS预支付打印
	 * @param handler
	 * @param order
	 */
	public void printPayInfoWeipos(Handler handler, PayOrder order) {
		// Prepayment on the SDK printer, driven by the takeout audience setting.
		int printUser = mDataPref.getPrinterTakeout();
		if (PRINT_TAKEOUT_CUSTOMER == printUser) {
			printWeipos(makePayPrinterInfoWeipos(order, PRINT_TAKEOUT_CUSTOMER));
		} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
			printWeipos(makePayPrinterInfoWeipos(order, PRINT_TAKEOUT_MERCHANT));
		} else if (PRINT_TAKEOUT_ALL == printUser) {
			printWeipos(makePayPrinterInfoWeipos(order, PRINT_TAKEOUT_CUSTOMER));
			SystemClock.sleep(5000);
			printWeipos(makePayPrinterInfoWeipos(order, PRINT_TAKEOUT_MERCHANT));
		} else {
			handler.sendEmptyMessage(PRINT_OPTION_NULL);
		}
	}

	/**
	 * WeiPOS流水明细打印
	 * @param handler
	 * @param order
	 */
	public void printTransactionDetailWeipos(Handler handler, FinanceStatisticsOrder order) {
		// One transaction-detail receipt, with no audience choice; the copy count is applied in
		// printWeipos.
		printWeipos(makeTransactionDetailForWeipos(order));
	}

	/**
	 * WeiPOS收款打印
	 * @param handler
	 * @param order
	 */
	public void printReceiptInfoWeipos(Handler handler, ReceiptOrder order) {
		// Collection receipts always print a customer copy and, 5 s later, a merchant copy,
		// regardless of any stored setting.
		printWeipos(makeReceiptPrinterInfoWeipos(order, PRINT_TAKEOUT_CUSTOMER));
		SystemClock.sleep(5000);
		printWeipos(makeReceiptPrinterInfoWeipos(order, PRINT_TAKEOUT_MERCHANT));
	}

	/**
	 * 外卖订单
	 * @param order
	 * @param printUser
	 * @return
	 */
	private String makeTakeoutPrinterInfoWeipos(TakeoutOrder order, int printUser) {
		// Builds the takeout receipt as plain text with LF line ends for the SDK printer.
		// Width-sensitive parts use the WEIPOS_* limits, and any exception is logged with the text
		// built so far returned.
		if (order == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(mDataPref.getStoreName());
			sb.append("\n");
			sb.append(mDataPref.getSupplierAddress());
			sb.append("\n");
			// The store phone is wrapped to WEIPOS_LINE_LEN, while the address just above is
			// appended without wrapping.
			weiposPrintLongText(sb, "" + mDataPref.getSupplierTel());
			sb.append("\n");
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				sb.append("");
			} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
				sb.append("");
			} else if (PRINT_TAKEOUT_DELIERY == printUser) {
				sb.append("");
			}
			sb.append("" + order.getOrderNo() + "\n");
			sb.append(LINE_WEIPOS);
			
			sb.append("" + StringUtils.formatData(order.getOrderTime()) + "\n");
			if (order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)))
				sb.append(mActivity.getString(R.string.take_meal_time) + StringUtils.formatData(order.getArriveTime()) + "\n");
			else
				sb.append("" + StringUtils.formatData(order.getArriveTime()) + "\n");
			sb.append(LINE_WEIPOS);
			List<Cuisine> cuisineList = order.getCuisineList();
			// Dish, remark and coupon blocks follow the same rules as the byte builder, but with
			// SDK-printer widths: appendCuisineInfo and weiposPrintText at WEIPOS_DISH_NAME_BITS.
			if (cuisineList != null && cuisineList.size() > 0) {
				sb.append("");
				for (int i = 0; i < cuisineList.size(); i++) {
					Cuisine cuisine = cuisineList.get(i);
					appendCuisineInfo(sb, cuisine, i, 1);
					String remark = cuisine.getRemark();
					if(remark != null && !"".equals(remark)){
						weiposPrintText(sb,"" + cuisine.getRemark().replace("", "\n").trim() + "" ,WEIPOS_DISH_NAME_BITS);
					}
					if (cuisine.getJardiniereList() != null && cuisine.getJardiniereList().size() > 0) {
						sb.append("\n");
					}
				}
				if (order.getCoupon_list() != null) {
					for (CRMCoupon crmCoupon : order.getCoupon_list()) {
						if (crmCoupon.getCoupon_type() == 2 && !TextUtils.isEmpty(crmCoupon.getSupplier_dish_num())) {
							appendCouponDish(sb, crmCoupon);
						}
					}
				}
			} else {
				sb.append("");
			}
			sb.append("");
			sb.append("" + StringUtils.formatPrice(order.getMealFee()) + "");
			sb.append("" + StringUtils.formatPrice(order.getPackageFee()) + "");
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)))
				sb.append("" + StringUtils.formatPrice(order.getDeliverCharge()) + "");
			// Coupon remainder line follows the same non-negative rule as the other takeout
			// receipts.
			if (order.getCoupon() >= order.calculateIntegralCouponMoney()) {
				sb.append("" + StringUtils.formatPrice(order.getCoupon() - order.calculateIntegralCouponMoney()) + "");
			}
			sb.append("");
			sb.append(StringUtils.formatPrice(order.calculateIntegralCouponMoney()) + "" + "\n");

			sb.append("");
			sb.append(StringUtils.formatPrice(order.getCustomerTotal()) + "" + "\n");
			// Take-meal fee only for non-pickup orders on merchant or rider copies.
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)) && (printUser == PRINT_TAKEOUT_MERCHANT || PRINT_TAKEOUT_DELIERY == printUser)) {
				sb.append("" + StringUtils.formatPrice(order.getTakeMealFee()) + "");
			}
			sb.append("" + order.getPayType() + "\n");
			if (order.isPaid()) {
				String has_paid = mActivity.getString(R.string.has_paid);
				sb.append("" + has_paid + "\n");
			} else {
				String not_paid = mActivity.getString(R.string.not_paid);
				sb.append("" + not_paid + "\n");
			}
			sb.append(mActivity.getString(R.string.order_status_for_p) + order.getOrderStatusStr(mActivity) + "\n");
			sb.append("" + order.getInvoice() + "\n");
			sb.append("" + order.getRemark() + "\n");
			sb.append("" + order.getPlatformName() + "\n");
			sb.append(LINE_WEIPOS);
			String name_info = "";
			sb.append("");
			sb.append("" + order.getDeliveryType() + "\n");
			if (order.getRecipient().endsWith("") || order.getRecipient().endsWith(""))
				name_info = order.getRecipient();
			else {

				if (order.getSex() == 0) {
					name_info = order.getRecipient() + "";
				} else if (order.getSex() == 1) {
					name_info = order.getRecipient() + "";
				} else {
					name_info = order.getRecipient();
				}
			}
			sb.append("" + name_info + "\n");
			// The phone line is passed through weiposPrintLongText including its trailing LF.
			weiposPrintLongText(sb, "" + order.getPhone() + "\n");
			
			if (!order.getDeliveryType().equals(mActivity.getString(R.string.takebyself)))
				sb.append("" + order.address + "\n");
			if (order.isEdsReceived()) {
				sb.append((""));
			}
			sb.append((""));
			sb.append((mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n"));
			// Trailing blank lines feed the paper before printWeipos appends the footer note and
			// cuts.
			sb.append("\n\n\n");

		} catch (Exception e) {
			LogUtils.e(e);
		}
		return sb.toString();
	}

	/**
	 * StringBuilder version of the dish writer for the SDK printer: Chinese characters count
	 * WEIPOS_BIT_PER and the running width is rounded before it is compared with
	 * WEIPOS_DISH_NAME_BITS.
	 */
	public void appendCuisineInfo(StringBuilder sb, Cuisine cuisine, int position, int type)
			throws UnsupportedEncodingException {
		Log.i("", "" + cuisine.getName().trim().length());
		String preStr = cuisine.getName().trim();
		// 判断规格不为空
		String specTmp = cuisine.getSpec();
		if (specTmp != null && !"".equals(specTmp)) {
			preStr = mActivity.getString(R.string.dish_name_spec, preStr, specTmp);
		} else if (cuisine.id != null && cuisine.id.equals("")) {
			preStr = mActivity.getString(R.string.dish_name_spec, preStr, "");
		}
		String afterStr = "";
		boolean isDo;
		do {
			isDo = true;
			// Tools.printWeiPosLength decides whether to split; the loop below picks the split
			// point.
			if (Tools.printWeiPosLength(preStr) > WEIPOS_DISH_NAME_BITS) {
				String re_cai = "";
				float length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += WEIPOS_BIT_PER;
					} else {
						length += 1;
					}
					// Example with limit 15 and Chinese text: after 8 characters the width is
					// 13.48 (rounds to 13), after 9 it is 15.16 (rounds to 15), so the split
					// happens at i = 8 and the piece holds 8 characters.
					if (Math.round(length) >= WEIPOS_DISH_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = preStr.substring(i);
						break;
					}
				}
				// fillWeiPosPrintTrim pads the piece to the column so quantity and price line up
				// on the last piece.
				sb.append(Tools.fillWeiPosPrintTrim(re_cai, WEIPOS_DISH_NAME_BITS));
				sb.append("\n");
				preStr = afterStr;
			} else {
				sb.append(Tools.fillWeiPosPrintTrim(preStr, WEIPOS_DISH_NAME_BITS));
				sb.append(cuisine.getNum() + "" + StringUtils.formatPrice(cuisine.getPrice()) + "" + "\n");
				isDo = false;
			}
		} while (isDo);
		List<Jardiniere> jardiniereList = cuisine.getJardiniereList();
		if (jardiniereList != null && jardiniereList.size() > 0) {
			for (int m = 0; m < jardiniereList.size(); m++) {
				Jardiniere jardiniere = jardiniereList.get(m);
				appendJardiniereInfo(sb, jardiniere, m);
			}
		}
	}

	/**
	 * StringBuilder version of the side-dish writer. Unlike the byte and Bluetooth versions it
	 * also merges the side dish's spec via dish_name_spec before appending the quantity.
	 */
	public void appendJardiniereInfo(StringBuilder sb, Jardiniere jardiniere, int position)
			throws UnsupportedEncodingException {
		boolean isDo;
		String preStr = (position + 1) + "" + jardiniere.getJardiniereName().trim();
		// 判断规格不为空
		String specTmp = jardiniere.getJardiniereSpec();
		// The spec is merged before the quantity is appended, so the quantity stays at the end of
		// the text.
		if (specTmp != null && !"".equals(specTmp)) {
			preStr = mActivity.getString(R.string.dish_name_spec, preStr, specTmp);
		}
		preStr = preStr + "" + jardiniere.getJardiniereNum();
		String afterStr = "";
		do {
			isDo = true;
			if (Tools.printWeiPosLength(preStr) > WEIPOS_JARDINIERE_NAME_BITS) {
				String re_cai = "";
				// 换行后的缩进
				String start_str = "";
				for (int i = 0; i <= preStr.indexOf(""); i++) {
					start_str = start_str + " ";
				}
				float length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += WEIPOS_BIT_PER;
					} else {
						length += 1;
					}
					// Rounded width against WEIPOS_JARDINIERE_NAME_BITS (16): ten Chinese
					// characters reach 16.85, which rounds to 17, but nine reach 15.16, which
					// rounds to 15, so a run of Chinese characters splits after nine.
					if (Math.round(length) >= WEIPOS_JARDINIERE_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = start_str + preStr.substring(i);
						break;
					}
				}
				sb.append(Tools.fillWeiPosPrintTrim(re_cai, WEIPOS_JARDINIERE_NAME_BITS));
				sb.append("\n");
				preStr = afterStr;
			} else {
				sb.append(Tools.fillWeiPosPrintTrim(preStr, WEIPOS_JARDINIERE_NAME_BITS));
				if (jardiniere.getJardinierePrice() == 0) {
					sb.append("\n");
				} else {
					sb.append("" + StringUtils.formatPrice(jardiniere.getJardiniereNum() * jardiniere.getJardinierePrice()) + "\n");
				}
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * WeiPOS堂食订单
	 * @param order
	 * @param printUser
	 * @return
	 */
	private String makeInsidePrinterInfoWeipos(InsideOrder order, int printUser) {
		// Dine-in text receipt for the SDK printer; same null and exception rules as the takeout
		// text builder.
		if (order == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			// 店名
			sb.append(mDataPref.getStoreName());
			sb.append("\n");
			sb.append(mDataPref.getSupplierAddress());
			sb.append("\n");
			weiposPrintLongText(sb, "" + mDataPref.getSupplierTel());
			sb.append("\n");
			if (PRINT_INSIDE_CUSTOMER == printUser) {
				sb.append("");
			} else {
				sb.append("");
			}
			sb.append("" + order.getOrderNo() + "\n");
			sb.append(LINE_WEIPOS);
			// Table number, then customer count, then order time, in that order on this receipt; a
			// customer count of 0 is replaced by a fixed text.
			sb.append("" + order.getTableNo() + "\n");
			sb.append("" + (order.getCustomerCount() == 0 ? "" : order.getCustomerCount()) + "\n");
			sb.append("" + StringUtils.formatData(order.getOrderTime()) + "\n");
			sb.append(LINE_WEIPOS);
			List<Cuisine> cuisineList = order.getCuisineList();
			if (cuisineList != null && cuisineList.size() > 0) {
				// The header item count includes coupon dishes through getCuisinesNum.
				sb.append("" + getCuisinesNum(order) + "");
				for (int i = 0; i < cuisineList.size(); i++) {
					Cuisine cuisine = cuisineList.get(i);
					appendCuisineInfo(sb, cuisine, i, 3);
					String remark = cuisine.getRemark();
					if(remark != null && !"".equals(remark)){
						weiposPrintText(sb,"" + cuisine.getRemark().replace("", "\n").trim() + "" ,WEIPOS_DISH_NAME_BITS);
					}
				}
				if (order.getIs_coupon() == 1 && order.getCoupon_list() != null) {
					for (CRMCoupon crmCoupon : order.getCoupon_list()) {
						if (crmCoupon.getCoupon_type() == 2 && !TextUtils.isEmpty(crmCoupon.getSupplier_dish_num())) {
							appendCouponDish(sb, crmCoupon);
						}
					}
				}
			} else {
				sb.append("");
			}
			sb.append("");
			sb.append("");
			sb.append(StringUtils.formatPrice(order.getCuisinesPrice()) + "" + "\n");
			sb.append("");
			sb.append(StringUtils.formatPrice(order.getPreferPrice()) + "" + "\n");
			sb.append("");
			sb.append(StringUtils.formatPrice(order.calculateIntegralCouponMoney()) + "" + "\n");
			sb.append("");
			sb.append(StringUtils.formatPrice(order.getPrice()) + "" + "\n");
			if (order.isIs_paid()) {
				sb.append("");
			} else {
				sb.append("");
			}
			sb.append(mActivity.getString(R.string.order_status_for_p) + order.getOrder_status() + "\n");
			sb.append("" + order.getOrderPlatform() + "\n");
			sb.append("" + order.getRemark() + "\n");
			sb.append(LINE_WEIPOS);
			sb.append("");
			sb.append("" + order.getName() + "\n");
			weiposPrintLongText(sb, "" + order.getPhone() + "\n");
			sb.append(LINE_WEIPOS);
			sb.append((mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n"));
			sb.append("\n\n\n");
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return sb.toString();
	}

	/**
	 * SDK-printer version of the coupon dish writer: the name is wrapped with rounded
	 * WEIPOS_BIT_PER widths, and the dish count follows the last piece.
	 */
	private void appendCouponDish(StringBuilder sb, CRMCoupon crmCoupon) throws UnsupportedEncodingException {
		Log.i("", "" + crmCoupon.getSupplier_dish_name().trim().length());
		boolean isDo;
		String preStr = crmCoupon.getSupplier_dish_name().trim();
		preStr = preStr + "";
		String afterStr = "";
		do {
			isDo = true;
			if (Tools.printWeiPosLength(preStr) > WEIPOS_DISH_NAME_BITS) {
				String re_cai = "";
				float length = 0;
				for (int i = 0; i < preStr.length(); i++) {
					char c = preStr.charAt(i);
					if (Tools.isChinese(c)) {
						length += WEIPOS_BIT_PER;
					} else {
						length += 1;
					}
					// Same rounding rule as appendCuisineInfo, so eight Chinese characters fit
					// before the split.
					if (Math.round(length) >= WEIPOS_DISH_NAME_BITS) {
						re_cai = preStr.substring(0, i);
						afterStr = preStr.substring(i);
						break;
					}
				}
				sb.append(Tools.fillWeiPosPrintTrim(re_cai, WEIPOS_DISH_NAME_BITS));
				sb.append("\n");
				preStr = afterStr;
			} else {
				sb.append(Tools.fillWeiPosPrintTrim(preStr, WEIPOS_DISH_NAME_BITS));
				sb.append(crmCoupon.getSupplier_dish_num() + "" + "" + "" + "\n");
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * WeiPOS预支付订单
	 * @param order
	 * @param printUser
	 * @return
	 */
	private String makePayPrinterInfoWeipos(PayOrder order, int printUser) {
		// Prepayment text receipt: order number and date, then price, payment, pay date, platform,
		// and the phone wrapped to WEIPOS_LINE_LEN.
		if (order == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(mDataPref.getStoreName());
			sb.append("\n");
			sb.append(mDataPref.getSupplierAddress());
			sb.append("\n");
			weiposPrintLongText(sb, "" + mDataPref.getSupplierTel());
			sb.append("\n");
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				sb.append("");
			} else {
				sb.append("");
			}
			sb.append("" + order.getOrderNo() + "\n");
			sb.append(LINE_WEIPOS);
			sb.append("" + StringUtils.formatData(order.getOrderDate()) + "\n");
			sb.append(LINE_WEIPOS);
			sb.append("");
			sb.append("" + StringUtils.formatPrice(order.getPrice()) + "\n");
			sb.append("" + order.getPayment() + "\n");
			sb.append("" + StringUtils.formatData(order.getPayDate()) + "\n");
			sb.append("" + order.getOrderPlatform() + "\n");
			sb.append(LINE_WEIPOS);
			sb.append("");
			weiposPrintLongText(sb, "" + order.getPhone() + "\n");
			sb.append(LINE_WEIPOS);
			sb.append((mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n"));
			sb.append("\n\n\n");
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return sb.toString();
	}

	/**
	 * Transaction-detail text: title, separator and the getPrintContent(2, …) lines, then four
	 * line feeds.
	 */
	private String makeTransactionDetailForWeipos(FinanceStatisticsOrder order) {
		if (order == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(mActivity.getString(R.string.transaction_detail));
			sb.append("\n");
			sb.append(LINE_WEIPOS);
			for (String buf : order.getPrintContent(2, mActivity)) {
				sb.append(buf);
			}
			sb.append("\n\n\n\n");
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return sb.toString();
	}

	/**
	 * Collection-receipt text for the SDK printer. Its layout changes with getPay_type(): the
	 * table number or the trade id, and then the mobile number or the payer from
	 * StringUtils.getPayUser.
	 */
	private String makeReceiptPrinterInfoWeipos(ReceiptOrder order, int printUser) {
		if (order == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(mDataPref.getStoreName());
			sb.append("\n");
			sb.append(mDataPref.getSupplierAddress());
			sb.append("\n");
			weiposPrintLongText(sb, "" + mDataPref.getSupplierTel());
			sb.append("\n");
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				sb.append("");
			} else {
				sb.append("");
			}
			sb.append("" + order.getOrder_id() + "\n");
			sb.append("" + order.getPay_type() + "\n");
			// The order and pay times are multiplied by the long literal 1000L, so the product is
			// computed in long arithmetic; a value such as 2,000,000,000 × 1000 would overflow
			// int.
			sb.append("" + DateUtils.formatOrderTime(order.getOrder_time() * 1000L) + "\n");
			sb.append(LINE_WEIPOS);
			sb.append("");
			sb.append("" + StringUtils.formatPrice(order.getAmount()) + "\n");
			sb.append("" + StringUtils.getOrderPayType(order.getPay_method()) + "\n");
			sb.append(("" + DateUtils.formatOrderTime(order.getPay_time() * 1000L) + "\n"));
			// When the pay type equals the literal, the table number is added only if it is
			// non-empty; otherwise the trade id is always added.
			if ("".equals(order.getPay_type())) {
				if (!TextUtils.isEmpty(order.getTable_no()))
					sb.append("" + order.getTable_no() + "\n");
			} else {
				sb.append("" + order.getTrade_id() + "\n");
			}
			// The same pay-type test picks the contact line: mobile number when it matches, the
			// getPayUser result otherwise, both wrapped to WEIPOS_LINE_LEN.
			if ("".equals(order.getPay_type())) {
				sb.append(LINE_WEIPOS);
				sb.append("");
				weiposPrintLongText(sb, "" + order.getMobile() + "\n");
			} else {
				sb.append(LINE_WEIPOS);
				sb.append("");
				weiposPrintLongText(sb, "" + StringUtils.getPayUser(order) + "\n");
			}
			sb.append(LINE_WEIPOS);
			sb.append((mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n"));
			sb.append("\n\n\n");
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return sb.toString();
	}

	/**
	 * Wraps a Bluetooth text line at BLUETOOTH_LINE_LEN: full pieces end with LF and the last
	 * piece is printed without a line end, so callers add the trailing newline.
	 */
	private void bluetoothPrintLongText(String buf) {
		boolean isDo;
		do {
			isDo = true;
			Log.i("", "" + Tools.printLength(buf));
			if (Tools.printLength(buf) > BLUETOOTH_LINE_LEN) {
				String onePart = "";
				String twoPart = "";
				int length = 0;
				for (int i = 0; i < buf.length(); i++) {
					char c = buf.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					// Example with fourteen Chinese characters: widths reach 28 at i = 13, so the
					// first line holds 13 characters (width 26) and the 14th starts the next pass.
					if (length >= BLUETOOTH_LINE_LEN) {
						onePart = buf.substring(0, i);
						twoPart = buf.substring(i);
						break;
					}
				}
				mPrinter.printText(onePart + "\n");
				Log.i("", onePart);
				buf = twoPart;
				Log.i("", buf);
			} else {
				mPrinter.printText(buf);
				isDo = false;
			}
		} while (isDo);
	}
	
	/**
	 * Text-builder counterpart of bluetoothPrintLongText. The decision uses printWeiPosLength and
	 * the split uses raw float widths against WEIPOS_LINE_LEN, without rounding.
	 */
	private void weiposPrintLongText(StringBuilder sb, String buf) {
		boolean isDo;
		do {
			isDo = true;
			Log.i("", "" + Tools.printLength(buf));
			if (Tools.printWeiPosLength(buf) > WEIPOS_LINE_LEN) {
				String onePart = "";
				String twoPart = "";
				float length = 0;
				for (int i = 0; i < buf.length(); i++) {
					char c = buf.charAt(i);
					if (Tools.isChinese(c)) {
						length += WEIPOS_BIT_PER;
					} else {
						length += 1;
					}
					// Example with Chinese text: 15 characters measure 25.27, 16 measure 26.95, so
					// the split happens at i = 15 and each full line holds 15 characters.
					if (length >= WEIPOS_LINE_LEN) {
						onePart = buf.substring(0, i);
						twoPart = buf.substring(i);
						break;
					}
				}
				sb.append(onePart + "\n");
				Log.i("", onePart);
				buf = twoPart;
				Log.i("", buf);
			} else {
				sb.append(buf);
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * Like bluetoothPrintLongText but with the width limit passed in; it is used for dish remarks
	 * at DISH_NAME_BITS.
	 */
	private void bluetoothPrintText(String buf, int len) {
		boolean isDo;
		do {
			isDo = true;
			Log.i("", "" + Tools.printLength(buf));
			if (Tools.printLength(buf) > len) {
				String onePart = "";
				String twoPart = "";
				int length = 0;
				for (int i = 0; i < buf.length(); i++) {
					char c = buf.charAt(i);
					if (Tools.isChinese(c)) {
						length += 2;
					} else {
						length += 1;
					}
					// With len 18 a run of Chinese characters splits after 8 characters (width
					// 16), since the 9th brings the total to 18.
					if (length >= len) {
						onePart = buf.substring(0, i);
						twoPart = buf.substring(i);
						break;
					}
				}
				mPrinter.printText(onePart + "\n");
				Log.i("", onePart);
				buf = twoPart;
				Log.i("", buf);
			} else {
				mPrinter.printText(buf);
				isDo = false;
			}
		} while (isDo);
	}
	
	/**
	 * Text-builder wrapper with a caller-chosen limit, used for dish remarks at
	 * WEIPOS_DISH_NAME_BITS. It compares raw float widths, so with 15 the split falls after 8
	 * Chinese characters (9 reach 15.16).
	 */
	private void weiposPrintText(StringBuilder sb, String buf, int len) {
		boolean isDo;
		do {
			isDo = true;
			Log.i("", "" + Tools.printWeiPosLength(buf));
			if (Tools.printWeiPosLength(buf) > len) {
				String onePart = "";
				String twoPart = "";
				float length = 0;
				for (int i = 0; i < buf.length(); i++) {
					char c = buf.charAt(i);
					if (Tools.isChinese(c)) {
						length += WEIPOS_BIT_PER;
					} else {
						length += 1;
					}
					if (length >= len) {
						onePart = buf.substring(0, i);
						twoPart = buf.substring(i);
						break;
					}
				}
				sb.append(onePart+ "\n");
				buf = twoPart;
			} else {
				sb.append(buf);
				isDo = false;
			}
		} while (isDo);
	}

	/**
	 * Item count for dine-in headers: the order's own count plus the dish counts of coupon types 2
	 * and 3, added only when is_coupon == 1. Example: 5 + "2" (type 2) + "1" (type 3) = 8.
	 */
	private int getCuisinesNum(InsideOrder insideOrder) {
		int result = 0;
		result = insideOrder.getCuisinesNum();
		if (insideOrder.getIs_coupon() == 1 && insideOrder.getCoupon_list() != null) {
			for (CRMCoupon crmCoupon : insideOrder.getCoupon_list()) {
				if ((crmCoupon.getCoupon_type() == 2 || crmCoupon.getCoupon_type() == 3)
						&& !TextUtils.isEmpty(crmCoupon.getSupplier_dish_num())) {
					// Integer.valueOf throws on a non-numeric count; the exception propagates to
					// the receipt builder, whose catch ends that receipt early.
					result += Integer.valueOf(crmCoupon.getSupplier_dish_num());
				}
			}
		}
		return result;
	}

	/**
	 * Socket-path wrapper for dish remarks: encodes each piece as GBK with an LF after full pieces
	 * and none after the last. Any exception, including an encoding failure, is swallowed, leaving
	 * the pieces already added.
	 */
	private void wifiPrintText(ArrayList<Byte> printInfos,String buf,int len){
		try {
			boolean isDo;
			do {
				isDo = true;
				Log.i("", "" + Tools.printLength(buf));
				if (Tools.printLength(buf) > len) {
					String onePart = "";
					String twoPart = "";
					int length = 0;
					for (int i = 0; i < buf.length(); i++) {
						char c = buf.charAt(i);
						if (Tools.isChinese(c)) {
							length += 2;
						} else {
							length += 1;
						}
						if (length >= len) {
							onePart = buf.substring(0, i);
							twoPart = buf.substring(i);
							break;
						}
					}
					
					Tools.addByteToList(printInfos, (onePart + "\n").getBytes("GBK"));
					Log.i("", onePart);
					buf = twoPart;
					Log.i("", buf);
				} else {
					Tools.addByteToList(printInfos, (buf).getBytes("GBK"));
					isDo = false;
				}
			} while (isDo);
		} catch (Exception e) {
		}
	
	}

	/** 小票备注的一行，没有备注时为空 */
	private static String noteLine(String note) {
		// Turns the configured header or footer note into one printed line; a null or empty note
		// contributes nothing, so receipts without notes are unchanged.
		return TextUtils.isEmpty(note) ? "" : note + "\n";
	}

	/**
	 * 打印条码图片数据
	 * @param handler
	 * @param bytes
	 */
	public void printBarCode(Handler handler, byte[] bytes) {
		// Sends a barcode image over the socket path through print(), so the copy count and the
		// header and footer notes apply to it as well.
		print(handler, Tools.convertByteListToByteArray(makeBarCode(bytes)));
	}
	
	/**
	 * WeiPOS打印条码图片
	 * @param handler
	 * @param bytes
	 */
	public void printBarCodeWeipos(Handler handler, byte[] bytes) {
		// Prints the image centred through the POS SDK printer directly, once, without the copy
		// loop or notes used by printWeipos.
		printer.printImage(bytes, IPrint.Gravity.CENTER);
	}
	
	/**
	 * The image bytes are appended after a fixed prefix and passed through unchanged.
	 */
	private ArrayList<Byte> makeBarCode(byte [] bytes) {
		ArrayList<Byte> printInfos = new ArrayList<Byte>();
		Tools.addByteToList(printInfos, new byte[] {});
		Tools.addByteToList(printInfos, bytes);
		return printInfos;
	}
	
	/**
	 * 打印收款信息
	 * @param handler
	 * @param order
	 */
	public void printReceiptInfo(Handler handler, ReceiptOrder order) {
		// printUser read here steers only the Bluetooth branch below.
		int printUser = mDataPref.getPrinterTakeout();
		// WIFI打印
		if (mDataPref.getWifiPrint()) {
			if (!getCurrentWifiPrintState()) {// wifi打印未连接
				handler.sendEmptyMessage(WIFI_PRINT_UNCON);
			} else {// wifi打印已经连接
				// The socket path always sends a customer copy and, 5 s later, a merchant copy,
				// whatever the stored audience setting is.
				print(handler, Tools.convertByteListToByteArray(makeReceiptPrinterInfo(order, PRINT_TAKEOUT_CUSTOMER)));
				SystemClock.sleep(5000);
				print(handler, Tools.convertByteListToByteArray(makeReceiptPrinterInfo(order, PRINT_TAKEOUT_MERCHANT)));
			}
		}
		// 蓝牙打印
		if (mDataPref.getBluetoothPrint()) {
			if (!getCurrentBluetoothPrintState()) {// 蓝牙打印未连接
				handler.sendEmptyMessage(BLUETOOTH_PRINT_UNCON);
			} else {// 蓝牙打印已经连接
				// Bluetooth collection receipts follow the takeout audience setting: customer,
				// merchant, or both with a 5 s pause; anything else reports PRINT_OPTION_NULL.
				if (PRINT_TAKEOUT_CUSTOMER == printUser) {
					bluetoothPrintReceiptInfo(order,PRINT_TAKEOUT_CUSTOMER);
				} else if (PRINT_TAKEOUT_MERCHANT == printUser) {
					bluetoothPrintReceiptInfo(order,PRINT_TAKEOUT_MERCHANT);
				} else if (PRINT_TAKEOUT_ALL == printUser) {
					bluetoothPrintReceiptInfo(order,PRINT_TAKEOUT_CUSTOMER);
					SystemClock.sleep(5000);
					bluetoothPrintReceiptInfo(order,PRINT_TAKEOUT_MERCHANT);
 				} else {
					handler.sendEmptyMessage(PRINT_OPTION_NULL);
				}
			}
		}
	}
	
	/**
	 * 蓝牙小票机打印收款信息
	 * @param order
	 * @param printUser
	 */
	private void bluetoothPrintReceiptInfo(ReceiptOrder order, int printUser) {
		// Copy loop for Bluetooth collection receipts; each copy is written in full by
		// bluetoothPrintReceiptCopy.
		for (int copy = 0; copy < mDataPref.getPrintOrderNum(); copy++) {
			bluetoothPrintReceiptCopy(order, printUser);
		}
	}

	/**
	 * Same framing and silent per-copy error handling as the other Bluetooth writers. The body is
	 * order id, pay type and time, amount, method, pay time, and then the pay-type-dependent
	 * lines.
	 */
	private void bluetoothPrintReceiptCopy(ReceiptOrder order, int printUser) {
		mPrinter.init();
		try {
			mPrinter.printText(noteLine(mDataPref.getPrintNoteHeader()));
			// 设置加粗
			mPrinter.setPrintModel(true, false, false, false);
			// 居中显示
			mPrinter.setPrinter(13, 1);
			// 设置放大
			mPrinter.setCharacterMultiple(1, 1);
			// 打印店名
			mPrinter.printText(mDataPref.getStoreName());
			mPrinter.printText("\n");
			// 取消设置的加粗
			mPrinter.setPrintModel(false, false, false, false);
			// 取消设置放大
			mPrinter.setCharacterMultiple(0, 0);
			// 取消居中显示
			mPrinter.setPrinter(13, 0);
			// 打印门店详细信息
			// 门店地址
			bluetoothPrintLongText(mDataPref.getSupplierAddress());
			mPrinter.printText("\n");
			// 门店电话
			bluetoothPrintLongText("" + mDataPref.getSupplierTel());
			mPrinter.printText("\n");
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				mPrinter.printText("");
			} else {
				mPrinter.printText("");
			}
			// 打印订单号
			mPrinter.printText("" + order.getOrder_id());
			mPrinter.printText("\n");
			mPrinter.printText("" + order.getPay_type());
			mPrinter.printText("\n");
			// Seconds are scaled to milliseconds with long arithmetic before formatting, as in the
			// text builder.
			mPrinter.printText("" + DateUtils.formatOrderTime(order.getOrder_time() * 1000L) + "\n");
			mPrinter.printText(LINE);
			mPrinter.printText("");
			mPrinter.printText("" + StringUtils.formatPrice(order.getAmount()) + "\n");
			mPrinter.printText("" + StringUtils.getOrderPayType(order.getPay_method()) + "\n");
			mPrinter.printText(("" + DateUtils.formatOrderTime(order.getPay_time() * 1000L) + "\n"));
			// The same pay-type test as the SDK-printer receipt chooses between the table number
			// and the trade id, and later between the mobile number and the payer.
			if ("".equals(order.getPay_type())) {
				if (!TextUtils.isEmpty(order.getTable_no()))
					mPrinter.printText("" + order.getTable_no() + "\n");
			} else {
				mPrinter.printText("" + order.getTrade_id() + "\n");
			}
			mPrinter.printText(LINE);
			mPrinter.printText("");
			if ("".equals(order.getPay_type())) {
				mPrinter.printText("" + order.getMobile() + "\n");
			} else {
				mPrinter.printText("" + StringUtils.getPayUser(order) + "\n");
			}
			mPrinter.printText(LINE);
			mPrinter.printText(mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\n");
			mPrinter.printText("\r\n\r\n");// 多发送两个换行符结束标记所有字符串
			mPrinter.printText(noteLine(mDataPref.getPrintNoteFooter()));
			mPrinter.cutPaper();
		} catch (Exception e) {}
	}
	
	/**
	 * 创建Wifi小票收款数据
	 * @param order
	 * @param printUser
	 * @return
	 */
	private ArrayList<Byte> makeReceiptPrinterInfo(ReceiptOrder order, int printUser) {
		// Byte version of the collection receipt; returns null for a null order and otherwise any
		// list built before an exception.
		if (order == null)
			return null;
		ArrayList<Byte> printInfos = new ArrayList<Byte>();
		try {
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			Tools.addByteToList(printInfos, new byte[] {});
			String name = mDataPref.getStoreName() + "\r\n";
			Tools.addByteToList(printInfos, name.getBytes("GBK"));
			Tools.addByteToList(printInfos, new byte[] {});
			// 取消倍高倍宽
			Tools.addByteToList(printInfos, new byte[] { 0x1D, 0x21, 0x00 });
			// 左对齐
			Tools.addByteToList(printInfos, new byte[] { 0x1B, 0x61, 0x00 });
			// 商家地址
			Tools.addByteToList(printInfos, (mDataPref.getSupplierAddress() + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + mDataPref.getSupplierTel() + "\r\n").getBytes("GBK"));
			if (PRINT_TAKEOUT_CUSTOMER == printUser) {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			} else {
				Tools.addByteToList(printInfos, "".getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, ("" + order.getOrder_id()+ "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + order.getPay_type()+ "\r\n").getBytes("GBK"));
			// The order and pay times are multiplied by 1000L in long arithmetic, so large second
			// counts do not overflow int.
			Tools.addByteToList(printInfos, ("" + DateUtils.formatOrderTime(order.getOrder_time() * 1000L) +"\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			Tools.addByteToList(printInfos, ("" + StringUtils.formatPrice(order.getAmount())+"\r\n").getBytes("GBK"));
			
			Tools.addByteToList(printInfos, ("" + StringUtils.getOrderPayType(order.getPay_method())+"\r\n").getBytes("GBK"));
			
			Tools.addByteToList(printInfos, ("" + DateUtils.formatOrderTime(order.getPay_time() * 1000L) + "\r\n").getBytes("GBK"));
			
			if ("".equals(order.getPay_type())) {
				if (!TextUtils.isEmpty(order.getTable_no()))
					Tools.addByteToList(printInfos,("" + order.getTable_no()+"\r\n").getBytes("GBK"));
			} else {
				Tools.addByteToList(printInfos,("" + order.getTrade_id()+"\r\n").getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, (LINE).getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			
			if ("".equals(order.getPay_type())) {
				Tools.addByteToList(printInfos,("" + order.getMobile()+"\r\n").getBytes("GBK"));
			} else {
				Tools.addByteToList(printInfos,("" + StringUtils.getPayUser(order)+"\r\n").getBytes("GBK"));
			}
			Tools.addByteToList(printInfos, LINE.getBytes("GBK"));
			
			Tools.addByteToList(printInfos, (mActivity.getString(R.string.print_time_for_p) + SystemUtils.getFormattedDateTime("") + "\r\n").getBytes("GBK"));
			Tools.addByteToList(printInfos, "".getBytes("GBK"));
			// The closing line feed ends the receipt, matching the other byte builders.
			printInfos.add((byte) 10);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return printInfos;
	}
}
