package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.idle;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortavan.etaoke.AppRun;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.restaurant.BusinessApplyActivity;
import com.tortavan.etaoke.activity.restaurant.BusinessManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import openapi.OpenApiServer;

/** The menu (issue 18): categories and dishes of takeout and dine-in, photos, the shelf, search. */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {

	private JsonObject supplier;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		supplier = OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	/** Dashboard → my store → business management → the business's row → upload dishes; its first category's dishes shown. */
	private MenuManagerActivity openMenu(int businessRow, int uploadButton) {
		MainActivity main = AppRun.start(MainActivity.class);
		idle(300);
		main.findViewById(R.id.iv_homepage_navigation).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_mystore).performClick();
		MyRestaurantNewActivity store = next(MyRestaurantNewActivity.class);
		until(() -> ((TextView) store.findViewById(R.id.tv_restaurant_status)).getText().length() == 0);
		store.findViewById(R.id.ll_business_management).performClick();
		BusinessManagerActivity businesses = next(BusinessManagerActivity.class);
		ListView rows = (ListView) businesses.findViewById(R.id.lv_business_manager);
		until(() -> rows.getAdapter().getCount() > 0);
		rows.getAdapter().getView(businessRow, null, rows).performClick();
		BusinessApplyActivity business = next(BusinessApplyActivity.class);
		business.findViewById(uploadButton).performClick();
		MenuManagerActivity menu = next(MenuManagerActivity.class);
		until(() -> !busy(menu));
		return menu;
	}

	@Test
	public void categoriesAreAddedRenamedAndDeletedWithTheirCounts() {
		MenuManagerActivity menu = openMenu(0, R.id.view_business_upload_takeout_dish_btn);
		menu.findViewById(R.id.operator_categor_manager).performClick();
		ListView list = (ListView) menu.findViewById(R.id.manager_category_lv);
		until(() -> !busy(menu));
		assertEquals("1.热菜", row(list, 0, R.id.manager_category_tv));
		assertEquals("(2道)", row(list, 0, R.id.manager_category_total_tv)); // the dishes on sale

		menu.findViewById(R.id.upload_Btn).performClick();
		((EditText) dialog().findViewById(R.id.category_name)).setText("凉菜");
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> list.getAdapter().getCount() == 4); // three categories and the add row
		assertEquals("3.凉菜", row(list, 2, R.id.manager_category_tv));

		list.getAdapter().getView(2, null, list).findViewById(R.id.category_edit_iv).performClick();
		((EditText) dialog().findViewById(R.id.category_name)).setText("招牌凉菜");
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> "3.招牌凉菜".equals(row(list, 2, R.id.manager_category_tv)));

		// a category that holds dishes is kept; an empty one goes
		list.getAdapter().getView(0, null, list).findViewById(R.id.category_delete_iv).performClick();
		assertEquals(app().getString(R.string.delete_category), toast());
		list.getAdapter().getView(2, null, list).findViewById(R.id.category_delete_iv).performClick();
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals(4, supplier.getAsJsonArray("categories").size());
	}

	private static boolean busy(TortavanBaseActivity activity) {
		return activity.progressDialog != null && activity.progressDialog.isShowing();
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The newest showing dialog with a visible positive button. */
	private static Dialog dialog() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing() && d.findViewById(android.R.id.button1) != null
					&& d.findViewById(android.R.id.button1).getVisibility() == View.VISIBLE) {
				return d;
			}
		}
		return null;
	}

	private static String toast() {
		return ((TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}
}
