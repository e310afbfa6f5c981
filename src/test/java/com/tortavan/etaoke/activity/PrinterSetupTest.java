/*
 * Drives the printer settings screens under Robolectric by clicking their views, then checks what
 * the app keeps in DataPref and what the printers receive. Each test starts from setUp, which
 * resets the app's singletons, starts the test server and logs in before it takes the DataPref
 * instance. The static helpers pair a shadow Bluetooth device, connect it from its own screen, or
 * point the network screen at a local NetworkPrinter port. The last test uses all of them to check
 * that an accepted takeout order prints the kept number of copies, note and receipt choice on both
 * printers.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.printer.bluetooth.android.BluetoothPrinter;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.holder.DevicesHolder;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.serialize.DataPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import printer.NetworkPrinter;

/** Printer setup: Bluetooth and network printers, copies, receipt note and automatic printing. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupTest {

	/**
	 * The only bonded device that pairedPrinter creates; after a connect, getBluetoothPrintConnMac
	 * must return this address, and after a disconnect the empty string.
	 */
	static final String PRINTER_MAC = "00:11:22:33:44:55";

	/**
	 * Taken in setUp after the singletons are reset, so each test sees the instance of its own app
	 * run and not one kept from an earlier test.
	 */
	private DataPref pref;

	@Before
	public void setUp() throws Exception {
		// Must come first: the server, the login and the DataPref below would otherwise work on
		// singletons left by a previous test.
		TakeoutTest.freshSingletons();
		AppRun.server();
		AppRun.loggedIn();
		pref = DataPref.getInstance(app());
		// Both takeout first-run flags are cleared before any screen opens; the last test opens
		// the takeout list and detail.
		pref.setIsFirstTakeout(false);
		pref.setIsFirstTakeoutDetail(false);
	}

	/** The text of the screen's latest toast (the app's toasts carry a TextView in a layout). */
	static String toast() {
		// Lets queued work run first, so a toast posted after a click or a background answer is
		// shown before its text is read.
		AppRun.idle(10);
		return AppRun.toast();
	}

	/** Settings → printer. */
	private static PrinterSettingActivity openPrinterSettings() {
		SettingActivity settings = AppRun.start(SettingActivity.class);
		// Opening through the settings row means the printer screen is started by the app's own
		// intent, which next then returns.
		settings.findViewById(R.id.rl_setting_printer).performClick();
		return next(PrinterSettingActivity.class);
	}

	/** The Bluetooth adapter (Robolectric's) on, with the printer paired. */
	static BluetoothDevice pairedPrinter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter disabled the screen would list no bonded devices; the bonded set holds
		// exactly this one device, which is why the bonded list starts with one row.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(PRINTER_MAC);
		shadowOf(device).setName("T9 Printer");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** Clicks a row of one of the screen's device lists and returns its status text before the click. */
	private static String clickRow(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		// A null convertView makes the adapter build a fresh row, so the status text read belongs
		// to the current state.
		View row = a.getView(position, null, list);
		// The status is read before the click because the click itself changes the device's state
		// and the row's text.
		String status = ((TextView) row.findViewById(R.id.tv_bluetooth_statue)).getText().toString();
		// performItemClick goes through the ListView's item listener with the row's real position
		// and id, as a tap would.
		list.performItemClick(row, position, a.getItemId(position));
		return status;
	}

	/** Connects the paired Bluetooth printer from its settings screen. */
	static void connectBluetooth() {
		pairedPrinter();
		BluetoothPrinterSettingActivity bt = AppRun.start(BluetoothPrinterSettingActivity.class);
		// Row 0 is the paired printer because pairedPrinter leaves it as the only bonded device.
		clickRow((ListView) bt.findViewById(R.id.list_bluetooth_bonded), 0);
		AppRun.idle(50);
	}

	/** Sets the network printer stand-in's address on its settings screen and connects. */
	static void connectWifi(NetworkPrinter printer) {
		WifiPrinterSettingActivity wifi = AppRun.start(WifiPrinterSettingActivity.class);
		((EditText) wifi.findViewById(R.id.edt_ip_address)).setText("127.0.0.1");
		((EditText) wifi.findViewById(R.id.edt_ip_port)).setText(String.valueOf(printer.getPort()));
		// The screen finishes only after a connection succeeds;
		// setANetworkPrinterByAddressAndConnect shows it staying open after a failed one.
		wifi.findViewById(R.id.btn_save).performClick();
		until(wifi::isFinishing);
	}

	@Test
	public void pairConnectAndDisconnectABluetoothPrinter() {
		BluetoothDevice paired = pairedPrinter();
		PrinterSettingActivity settings = openPrinterSettings();
		settings.findViewById(R.id.relative_bluetooth_print).performClick();
		BluetoothPrinterSettingActivity bt = next(BluetoothPrinterSettingActivity.class);
		ListView bonded = (ListView) bt.findViewById(R.id.list_bluetooth_bonded);
		// One row from pairedPrinter, before any search.
		assertEquals(1, bonded.getAdapter().getCount());

		// a printer found nearby, then paired
		bt.findViewById(R.id.btn_search_bluetooth).performClick();
		AppRun.idle(50);
		// A second address the adapter has not bonded; the ACTION_FOUND broadcast below is what
		// puts it in the nearby list.
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		AppRun.idle(50);
		ListView near = (ListView) bt.findViewById(R.id.list_near_bluetooth);
		assertEquals(1, near.getAdapter().getCount());
		// Before the click, its row shows the screen's unbonded status text.
		assertEquals(bt.strUnBonded, clickRow(near, 0));
		// The bond is set on the shadow and then announced; the screen moves the device from the
		// nearby list to the bonded one, so the counts become 0 and 2.
		shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		AppRun.idle(50);
		assertEquals(0, near.getAdapter().getCount());
		assertEquals(2, bonded.getAdapter().getCount());

		// connect the first paired printer; a bond change moves its row before the printer answers
		assertEquals(bt.strBondedConn, clickRow(bonded, row(bonded, paired)));
		Intent moved = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, paired);
		// The bond change is delivered straight to the first receiver registered for it, with the
		// screen as context, while the printer connection is still pending; the list is rebuilt,
		// so the row is looked up again below.
		shadowOf(app()).getReceiversForIntent(moved).get(0).onReceive(bt, moved);
		AppRun.idle(50);
		assertEquals(PRINTER_MAC, pref.getBluetoothPrintConnMac());
		int row = row(bonded, paired);
		// A fresh settings screen reads the kept state and shows it as connected.
		assertEquals(app().getString(R.string.print_statue_connected),
				((TextView) AppRun.start(PrinterSettingActivity.class).findViewById(R.id.tv_bluetoothprint_state)).getText().toString());
		// A second click on the same row, which now shows the cancel-connection status,
		// disconnects: the stored address becomes empty and PrinterManager reports no Bluetooth
		// connection.
		assertEquals(bt.strBondedCancleConn, clickRow(bonded, row));
		AppRun.idle(50);
		assertEquals("", pref.getBluetoothPrintConnMac());
		assertFalse(PrinterManager.getInstance(bt).getCurrentBluetoothPrintState());

		// the screen lets go of its Bluetooth receiver when it is closed
		int receivers = shadowOf(app()).getRegisteredReceivers().size();
		Robolectric.buildActivity(BluetoothPrinterSettingActivity.class).setup().destroy();
		assertEquals(receivers, shadowOf(app()).getRegisteredReceivers().size());
	}

	/**
	 * Scans every row and keeps the last one whose device equals the given one, or -1 when none
	 * does; with rows [found, paired] it returns 1.
	 */
	private static int row(ListView list, BluetoothDevice device) {
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			row = ((DevicesHolder) list.getAdapter().getItem(i)).getDevice().equals(device) ? i : row;
		}
		return row;
	}

	@Test
	public void setANetworkPrinterByAddressAndConnect() throws Exception {
		// Listens before the screen opens; its port is the one a correct save must use.
		NetworkPrinter printer = NetworkPrinter.start();
		PrinterSettingActivity settings = openPrinterSettings();
		settings.findViewById(R.id.relative_wifi_print).performClick();
		WifiPrinterSettingActivity wifi = next(WifiPrinterSettingActivity.class);
		EditText ip = (EditText) wifi.findViewById(R.id.edt_ip_address);
		EditText port = (EditText) wifi.findViewById(R.id.edt_ip_port);

		// an empty address or port is caught on the screen
		wifi.findViewById(R.id.btn_save).performClick();
		// Saving with both fields empty reports the missing address first; once the address is
		// filled, the missing port.
		assertEquals(app().getString(R.string.ip_address_is_null), toast());
		ip.setText("127.0.0.1");
		wifi.findViewById(R.id.btn_save).performClick();
		assertEquals(app().getString(R.string.ip_port_is_null), toast());

		// a wrong address: nothing listens there
		NetworkPrinter gone = NetworkPrinter.start();
		gone.stop();
		port.setText(String.valueOf(gone.getPort()));
		wifi.findViewById(R.id.btn_save).performClick();
		// A failed connect shows the failure toast and leaves the screen open.
		until(() -> app().getString(R.string.print_fail_toast).equals(toast()));
		assertFalse(wifi.isFinishing());

		port.setText(String.valueOf(printer.getPort()));
		wifi.findViewById(R.id.btn_save).performClick();
		until(wifi::isFinishing);
		assertEquals(app().getString(R.string.print_success_toast), toast());
		// Waits for exactly the two bytes the app sends on connect, then checks their values.
		until(() -> printer.getReceived().length == 2);
		assertEquals("[27, 64]", java.util.Arrays.toString(printer.getReceived()));
		// The address and the port are both kept as strings, the port as typed.
		assertEquals("127.0.0.1", pref.getPrinterIp());
		assertEquals(String.valueOf(printer.getPort()), pref.getPrinterPort());
		assertEquals(app().getString(R.string.print_statue_connected),
				((TextView) AppRun.start(PrinterSettingActivity.class).findViewById(R.id.tv_wifiprint_state)).getText().toString());
	}

	@Test
	public void copiesAutomaticPrintingAndTheReceiptsToPrintAreKeptAndUsed() throws Exception {
		PrinterSettingActivity settings = openPrinterSettings();
		settings.findViewById(R.id.relative_setting_print_num).performClick();
		PrinterNumActivity copies = next(PrinterNumActivity.class);
		EditText number = (EditText) copies.findViewById(R.id.et_printer_num);
		// "0" and "-1" are each refused with their own toast and the screen stays open; "2" is
		// kept and closes it.
		number.setText("0");
		copies.findViewById(R.id.btn_save).performClick();
		assertEquals(app().getString(R.string.print_number_settings_retry), toast());
		number.setText("-1");
		copies.findViewById(R.id.btn_save).performClick();
		assertEquals(app().getString(R.string.print_number_settings), toast());
		number.setText("2");
		copies.findViewById(R.id.btn_save).performClick();
		assertTrue(copies.isFinishing());
		assertEquals(2, pref.getPrintOrderNum());

		// a fresh settings screen shows what is kept; change it and leave
		ActivityController<PrinterSettingActivity> again = Robolectric.buildActivity(PrinterSettingActivity.class).setup();
		PrinterSettingActivity s = again.get();
		// The copies setting shows as the number followed by a unit suffix.
		assertEquals("2份", ((TextView) s.findViewById(R.id.tv_print_num)).getText().toString());
		s.findViewById(R.id.relative_setting_print_content).performClick();
		PrintNoteSettingActivity note = next(PrintNoteSettingActivity.class);
		((EditText) note.findViewById(R.id.et_note_header)).setText("欢迎光临");
		((EditText) note.findViewById(R.id.et_note_footer)).setText("谢谢惠顾");
		note.findViewById(R.id.btn_save).performClick();
		assertTrue(note.isFinishing());
		// A new note screen reads the saved footer back.
		note = AppRun.start(PrintNoteSettingActivity.class);
		assertEquals("谢谢惠顾", ((EditText) note.findViewById(R.id.et_note_footer)).getText().toString());
		// The network and auto-print switches are toggled, and automatic printing of takeout
		// orders becomes off.
		s.findViewById(R.id.btn_wifi_switch).performClick();
		s.findViewById(R.id.btn_out_print_switch).performClick();
		assertFalse(pref.getPrintTakeoutAuto());
		((CheckBox) s.findViewById(R.id.chk_print_takeout_merchant)).setChecked(false);
		((CheckBox) s.findViewById(R.id.chk_print_takeout_customer)).setChecked(true);
		((CheckBox) s.findViewById(R.id.chk_print_takeout_delivery)).setChecked(false);
		s.findViewById(R.id.btn_bluetooth_switch).performClick();
		again.pause();
		// The Bluetooth print setting is checked only after the screen has been paused.
		assertTrue(pref.getBluetoothPrint());

		// accepting prints nothing now; the detail's print button prints the customer's receipt only,
		// twice, on each printer, between the note's header and footer
		connectBluetooth();
		NetworkPrinter wifi = NetworkPrinter.start();
		connectWifi(wifi);
		BluetoothPrinter printer = BluetoothPrinter.getLast();
		OrderTakeoutActivity list = TakeoutTest.openList();
		OrderTakeoutDetailActivity detail = TakeoutTest.openDetail(list, "W202612150001");
		detail.findViewById(R.id.view_edaisong_join_btn).performClick();
		detail.findViewById(R.id.operation_accept).performClick();
		TakeoutTest.confirm();
		until(detail::isFinishing);
		AppRun.idle(200);
		// With automatic printing off, accepting the order prints nothing on the Bluetooth
		// printer.
		assertEquals("", printer.getPrinted());
		// The accepted order is found on the accepted tab and printed from its detail.
		TakeoutTest.tab(list, R.id.tv_accept_status);
		TakeoutTest.print(TakeoutTest.openDetail(list, "W202612150001"));
		until(() -> printer.getPrinted().contains("W202612150001"));
		AppRun.idle(200);
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
		// occurrences: two copies that each hold the order number give 3 pieces, so 2.
		assertEquals(2, printer.getPrinted().split("W202612150001", -1).length - 1);
		// Three pieces around the footer mean it appears twice, once per copy.
		until(() -> wifi.getText().split("谢谢惠顾", -1).length == 3);
		// Splitting on the header gives the text before the first copy, then one piece per copy,
		// so receipts[1] and receipts[2] are the two copies; each must hold the order number, the
		// dish and the price, and end with the footer and a newline.
		String[] receipts = wifi.getText().split("欢迎光临", -1);
		assertEquals(3, receipts.length);
		for (String copy : new String[] { receipts[1], receipts[2] }) {
			assertTrue(copy, copy.contains("W202612150001") && copy.contains("宫保鸡丁") && copy.contains("38.00") && copy.endsWith("谢谢惠顾\n"));
		}
	}
}
