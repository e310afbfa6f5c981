/*
 * Exercises the menu screen, MenuManagerActivity, end to end against the fake OpenApiServer.
 * Assertions cover both the views and the server's supplier JSON that the app writes to. openMenu
 * walks the real navigation from the dashboard, and the steps wait with until for the progress
 * dialog to hide, because list contents arrive asynchronously. Helpers read rows by building
 * adapter views, find the newest dialog with a positive button, and hand results between screens.
 * The server starts with takeout categories 热菜 and 主食 and two dine-in ones; dishes 101 宫保鸡丁 and
 * 102 鱼香肉丝 are on sale in 热菜, and 干锅花菜 there is off the shelf.
 */
package com.tortavan.etaoke.activity;

import static com.tortavan.etaoke.AppRun.toast;
import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.idle;
import static com.tortavan.etaoke.AppRun.next;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import openapi.OpenApiServer;

/** The menu: categories and dishes of takeout and dine-in, photos, the shelf, search. */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {

	/**
	 * The server's live supplier object, not a copy. Assertions read what the app wrote, and edits
	 * made before openMenu change what the app loads.
	 */
	private JsonObject supplier;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		supplier = OpenApiServer.state().getAsJsonArray("suppliers").get(0).getAsJsonObject();
	}

	/** Dashboard → my store → business management → takeout → upload dishes; its first category's dishes shown. */
	private MenuManagerActivity openMenu() {
		MainActivity main = AppRun.start(MainActivity.class);
		// Gives the dashboard's start-up work time to run before the navigation tap.
		idle(300);
		main.findViewById(R.id.iv_homepage_navigation).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_mystore).performClick();
		MyRestaurantNewActivity store = next(MyRestaurantNewActivity.class);
		// The store screen's progress dialog must be gone before the business management row is
		// tapped.
		until(() -> !store.progressDialog.isShowing());
		store.findViewById(R.id.ll_business_management).performClick();
		BusinessManagerActivity businesses = next(BusinessManagerActivity.class);
		ListView rows = (ListView) businesses.findViewById(R.id.lv_business_manager);
		until(() -> rows.getAdapter().getCount() > 0);
		// Clicks a freshly built view of the first business row instead of going through the
		// ListView's item click.
		rows.getAdapter().getView(0, null, rows).performClick();
		BusinessApplyActivity business = next(BusinessApplyActivity.class);
		business.findViewById(R.id.view_business_upload_takeout_dish_btn).performClick();
		MenuManagerActivity menu = next(MenuManagerActivity.class);
		// Returns only once the first category's dishes have loaded.
		until(() -> !busy(menu));
		return menu;
	}

	@Test
	public void categoriesAreAddedRenamedAndDeletedWithTheirCounts() {
		MenuManagerActivity menu = openMenu();
		menu.findViewById(R.id.operator_categor_manager).performClick();
		ListView list = (ListView) menu.findViewById(R.id.manager_category_lv);
		until(() -> !busy(menu));
		// Rows are labelled with their position, counted from 1, followed by the name.
		assertEquals("1.热菜", row(list, 0, R.id.manager_category_tv));
		assertEquals("(2道)", row(list, 0, R.id.manager_category_total_tv)); // the dishes on sale

		menu.findViewById(R.id.upload_Btn).performClick();
		((EditText) dialog().findViewById(R.id.category_name)).setText("凉菜");
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> list.getAdapter().getCount() == 4); // three categories and the add row
		// The new category is appended after 热菜 and 主食, so it sits at row 2 and is labelled 3.
		assertEquals("3.凉菜", row(list, 2, R.id.manager_category_tv));

		list.getAdapter().getView(2, null, list).findViewById(R.id.category_edit_iv).performClick();
		((EditText) dialog().findViewById(R.id.category_name)).setText("招牌凉菜");
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> "3.招牌凉菜".equals(row(list, 2, R.id.manager_category_tv)));

		// a category that holds dishes is kept; an empty one goes
		list.getAdapter().getView(0, null, list).findViewById(R.id.category_delete_iv).performClick();
		// Deleting a category that still holds dishes shows a toast at once, with no confirm
		// dialog. The empty new one at row 2 asks for confirmation first.
		assertEquals(app().getString(R.string.delete_category), toast());
		list.getAdapter().getView(2, null, list).findViewById(R.id.category_delete_iv).performClick();
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> list.getAdapter().getCount() == 3);
		// There are two takeout and two dine-in categories to start with, so a total of 4 shows
		// the added one was deleted on the server and nothing else was removed.
		assertEquals(4, supplier.getAsJsonArray("categories").size());
	}

	@Test
	public void aCategoryNameOfBlanksIsAskedForAgain() {
		MenuManagerActivity menu = openMenu();
		menu.findViewById(R.id.operator_categor_manager).performClick();
		until(() -> !busy(menu));
		menu.findViewById(R.id.upload_Btn).performClick();
		((EditText) dialog().findViewById(R.id.category_name)).setText("  ");
		dialog().findViewById(android.R.id.button1).performClick();
		// A name made only of spaces counts as empty and brings back the new-name prompt instead
		// of creating a category.
		assertEquals(menu.getString(R.string.category_new_name), toast());
	}

	/** Off the shelf, the category manager's type tabs count each category's dishes off the shelf. */
	@Test
	public void theCategoryManagersTypeTabsKeepTheShelfShown() {
		MenuManagerActivity menu = openMenu();
		// The menu is switched off the shelf before the category manager opens. Going to dine-in
		// and back must keep that mode, so 热菜's count covers its one off-shelf dish.
		menu.findViewById(R.id.operator_online2offline).performClick();
		until(() -> !busy(menu));
		menu.findViewById(R.id.operator_categor_manager).performClick();
		until(() -> !busy(menu));
		View categoryManager = menu.getMenuCategory();
		categoryManager.findViewById(R.id.cuisine_type_inside).performClick();
		until(() -> !busy(menu));
		categoryManager.findViewById(R.id.cuisine_type_takeout).performClick();
		ListView list = (ListView) categoryManager.findViewById(R.id.manager_category_lv);
		until(() -> !busy(menu) && "1.热菜".equals(row(list, 0, R.id.manager_category_tv)));
		assertEquals("(1道)", row(list, 0, R.id.manager_category_total_tv)); // 干锅花菜
	}

	@Test
	public void dishesAreListedByTypeCategoryAndShelfPageByPage() {
		JsonArray dishes = supplier.getAsJsonArray("dishes");
		// Adds 21 copies with ids 201 to 221 and names 面点1 to 面点21, so 主食 holds 22 dishes on sale.
		for (int i = 1; i <= 21; i++) {
			JsonObject d = dishes.get(2).getAsJsonObject().deepCopy(); // 米饭, in 主食
			d.addProperty("id", 200 + i);
			d.addProperty("name", "面点" + i);
			dishes.add(d);
		}
		MenuManagerActivity menu = openMenu();
		ListView categories = (ListView) menu.findViewById(R.id.dish_category);
		ListView list = (ListView) menu.findViewById(R.id.dishes);
		// Only the on-sale dishes of 热菜 are listed; 干锅花菜 is off the shelf.
		assertEquals("宫保鸡丁,鱼香肉丝", names(list));

		categories.performItemClick(null, 1, 1); // 主食: 22 dishes, 20 a page
		until(() -> !busy(menu));
		assertEquals(21, list.getAdapter().getCount()); // and the row that loads more
		// Building the load-more row's view at position 20 fetches the next page. The 20 rows plus
		// the remaining 2 give 22 rows with no load-more row. Row 21 is the last copy, after 米饭
		// and 面点1 to 面点20.
		list.getAdapter().getView(20, null, list);
		until(() -> list.getAdapter().getCount() == 22);
		assertEquals("面点21", row(list, 21, R.id.dish_name));

		menu.findViewById(R.id.operator_online2offline).performClick();
		until(() -> !busy(menu));
		// 主食 has no off-shelf dishes, so the off-shelf empty message shows.
		assertEquals(menu.getString(R.string.dish_has_no_data_offline), ((TextView) menu.findViewById(R.id.no_dish_data_txt)).getText().toString());
		categories.performItemClick(null, 0, 0);
		until(() -> !busy(menu) && "干锅花菜".equals(names(list)));

		menu.findViewById(R.id.cuisine_type_inside).performClick();
		until(() -> !busy(menu));
		// The dine-in tab loads the dine-in categories, starting with 堂食热菜.
		assertEquals("堂食热菜", ((TextView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.dish_category_name)).getText().toString());
	}

	@Test
	public void aDishIsAddedWithItsCategoryPhotoAndDetailsOnceNameAndPriceAreThere() throws Exception {
		// Marks external storage as mounted before the photo steps run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MenuManagerActivity menu = openMenu();
		menu.findViewById(R.id.operator_add_dish).performClick();
		// Validation runs in order: category first, then name, then price, and each failure shows
		// its own toast.
		assertEquals(menu.getString(R.string.dish_category_cannt_be_null), upload(menu));

		menu.findViewById(R.id.ll_select_category).performClick();
		Intent pick = AppRun.nextIntent();
		// The picker is asked for takeout categories, which are type 1.
		assertEquals(1, pick.getIntExtra("category_type", 0));
		SelectCatetoryActivity select = AppRun.start(SelectCatetoryActivity.class, pick);
		ListView categories = (ListView) select.findViewById(R.id.select_category_lv);
		until(() -> categories.getAdapter().getCount() == 2);
		categories.performItemClick(null, 1, 1); // 主食
		// Position 1 is 主食. returnTo hands the picker's result back to the menu because the test
		// started the picker itself.
		returnTo(menu, pick, select);
		assertEquals("主食", text(menu, R.id.tv_select_category));
		assertEquals(menu.getString(R.string.dish_name_is_null), upload(menu));
		((EditText) menu.findViewById(R.id.tv_dish_name)).setText("葱油饼");
		assertEquals(menu.getString(R.string.dish_price_is_null), upload(menu));
		((EditText) menu.findViewById(R.id.tv_dish_price)).setText("6.5");
		((EditText) menu.findViewById(R.id.tv_dish_package)).setText("0.5");
		((EditText) menu.findViewById(R.id.dish_description)).setText("现烙");
		((RadioButton) menu.findViewById(R.id.recommend_dish_rb)).setChecked(true);
		((RadioButton) menu.findViewById(R.id.vegetable_dish_rb)).setChecked(true);
		menu.findViewById(R.id.ll_hot_degree).performClick();
		ListView degrees = (ListView) dialog().findViewById(R.id.edit_dish_hot_style_lv);
		degrees.performItemClick(degrees.getAdapter().getView(1, null, degrees), 1, 1);
		dialog().findViewById(android.R.id.button1).performClick();
		// The chosen degree's text is read back from the form and compared later with the server's
		// hot_degree.
		String degree = text(menu, R.id.tv_hot_degree);

		// the photo from the gallery, cropped
		menu.findViewById(R.id.btn_pictures).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(menu).getNextStartedActivityForResult();
		shadowOf(menu).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		ShadowActivity.IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
		// No crop app runs, so the test writes the crop's output file itself: a 30 by 30 JPEG at
		// the Uri the screen passed as output. It then returns the crop result with no data.
		File file = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.MAGENTA);
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// Clears earlier toasts so until waits for the upload's own toast, not one left by the
		// validation taps above.
		ShadowToast.reset();
		menu.findViewById(R.id.upload).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(menu.getString(R.string.upload_dish_success), toast());
		JsonObject dish = last(supplier.getAsJsonArray("dishes"));
		assertEquals("葱油饼", dish.get("name").getAsString());
		// Category id 2 and dish_type 1 come from picking 主食 in the takeout type. Status 1 is the
		// on-shelf value that the shelf test restores.
		assertEquals(2, dish.get("category_id").getAsInt());
		assertEquals(1, dish.get("dish_type").getAsInt());
		assertEquals(6.5, dish.get("price").getAsDouble(), 0);
		assertEquals(0.5, dish.get("packing_price").getAsDouble(), 0);
		assertEquals(degree, dish.get("hot_degree").getAsString());
		assertEquals("现烙", dish.get("description").getAsString());
		assertEquals(true, dish.get("recommended").getAsBoolean());
		assertEquals(true, dish.get("vegetable").getAsBoolean());
		assertEquals(1, dish.get("status").getAsInt());
		// The photo must have been uploaded and served back as a JPEG at the dish's pic URL.
		HttpURLConnection served = (HttpURLConnection) new URL(dish.get("pic").getAsString()).openConnection();
		assertEquals("image/jpeg", served.getContentType());
		assertEquals("", text(menu, R.id.tv_dish_name)); // the form is ready for the next dish
	}

	@Test
	public void aDishIsEditedThenDeleted() {
		MenuManagerActivity menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id.dishes);
		list.performItemClick(null, 1, 1); // 鱼香肉丝
		until(() -> "鱼香肉丝".equals(text(menu, R.id.tv_dish_name)));
		assertEquals("热菜", text(menu, R.id.tv_select_category));
		((EditText) menu.findViewById(R.id.tv_dish_price)).setText("29");
		((EditText) menu.findViewById(R.id.dish_description)).setText("招牌");
		ShadowToast.reset();
		menu.findViewById(R.id.dish_save).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(menu.getString(R.string.save_dish_success), toast());
		JsonObject dish = dish(102);
		assertEquals(29, dish.get("price").getAsDouble(), 0);
		assertEquals("招牌", dish.get("description").getAsString());
		// The form never touched hot_degree, so saving keeps the dish's existing 中辣.
		assertEquals("中辣", dish.get("hot_degree").getAsString());

		// Waits for the list to reload with the edited dish before opening it again to delete it.
		until(() -> !busy(menu) && names(list).equals("宫保鸡丁,鱼香肉丝"));
		list.performItemClick(null, 1, 1);
		until(() -> "鱼香肉丝".equals(text(menu, R.id.tv_dish_name)) && !busy(menu));
		// On an open dish, dish_cancel deletes it from both the server and the list once the
		// dialog is confirmed.
		menu.findViewById(R.id.dish_cancel).performClick();
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> !busy(menu) && names(list).equals("宫保鸡丁"));
		assertEquals(null, dish(102));
	}

	@Test
	public void aPriceOfALonePointIsRefusedLikeZero() {
		MenuManagerActivity menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id.dishes);
		list.performItemClick(null, 1, 1); // 鱼香肉丝
		until(() -> "鱼香肉丝".equals(text(menu, R.id.tv_dish_name)) && !busy(menu));
		((EditText) menu.findViewById(R.id.tv_dish_price)).setText(".");
		ShadowToast.reset();
		menu.findViewById(R.id.dish_save).performClick();
		// A lone decimal point is treated like zero and refused with the zero-price toast, leaving
		// the server price at 26.
		assertEquals(menu.getString(R.string.dish_price_is_zero), toast());
		assertEquals(26, dish(102).get("price").getAsDouble(), 0);
	}

	/** The shelf switch sends only the dish and its new state; the server keeps the rest of the dish. */
	@Test
	public void takingADishOffTheShelfAndBackChangesOnlyItsState() {
		// A deep copy taken before the screen loads, used as the reference for everything except
		// status.
		JsonObject before = dish(101).deepCopy();
		MenuManagerActivity menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id.dishes);
		list.getAdapter().getView(0, null, list).findViewById(R.id.online2offline).performClick();
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> !busy(menu) && names(list).equals("鱼香肉丝"));
		JsonObject dish = dish(101);
		assertEquals(0, dish.get("status").getAsInt());
		// Setting status back to 1 on the server object must make it equal the snapshot, which
		// proves only status changed. It is then put back to 0 so the server matches what the app
		// left.
		dish.addProperty("status", 1);
		assertEquals(before, dish);
		dish.addProperty("status", 0);

		menu.findViewById(R.id.operator_online2offline).performClick();
		// The off-shelf view now lists the moved dish together with 干锅花菜.
		until(() -> !busy(menu) && names(list).equals("宫保鸡丁,干锅花菜"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.offline2online).performClick();
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> !busy(menu) && names(list).equals("干锅花菜"));
		assertEquals(before, dish(101));
	}

	@Test
	public void aDishIsFoundByKeywordAndOpened() {
		MenuManagerActivity menu = openMenu();
		menu.findViewById(R.id.titlebar_right).performClick();
		Intent search = AppRun.nextIntent();
		MenuSearchActivity searching = AppRun.start(MenuSearchActivity.class, search);
		((EditText) searching.findViewById(R.id.et_search)).setText("米");
		// The keyword 米 matches only 米饭.
		searching.findViewById(R.id.iv_search).performClick();
		ListView found = (ListView) searching.findViewById(R.id.lv_search_result);
		until(() -> found.getAdapter() != null);
		assertEquals("米饭", names(found));
		found.performItemClick(null, 0, 0);
		// The search screen returns its chosen dish, which opens in the edit form with its
		// category and the save button shown.
		returnTo(menu, search, searching);
		until(() -> "米饭".equals(text(menu, R.id.tv_dish_name)) && !busy(menu));
		assertEquals("主食", text(menu, R.id.tv_select_category));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.dish_save).getVisibility());

		// opened for another type, a search sends no dish request and so shows no loading
		MenuSearchActivity other = AppRun.start(MenuSearchActivity.class,
				new Intent(search).putExtra("type", MenuSearchActivity.TYPE_INSIDE));
		((EditText) other.findViewById(R.id.et_search)).setText("米");
		other.findViewById(R.id.iv_search).performClick();
		// progressDialog staying null shows that no dish request was made for TYPE_INSIDE.
		assertNull(other.progressDialog);
	}

	/** Taps the add form's upload button and returns the toast it shows. */
	private static String upload(MenuManagerActivity menu) {
		// Clears earlier toasts so the one returned belongs to this tap.
		ShadowToast.reset();
		menu.findViewById(R.id.upload).performClick();
		return toast();
	}

	/** The server's dish of the id, or null. */
	private JsonObject dish(int id) {
		// A linear scan of the server's dishes by id; it gives null once the dish has been
		// deleted.
		for (JsonElement e : supplier.getAsJsonArray("dishes")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject last(JsonArray array) {
		// Expects a non-empty array; used to read the item the server appended last.
		return array.get(array.size() - 1).getAsJsonObject();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void returnTo(Activity caller, Intent request, Activity finished) {
		// Passes the finished screen's own result code and intent to the caller's result handling.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The dishes the list shows, joined by commas. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		// Stops at the first position whose item is null, so rows from there on are left out of
		// the names.
		for (int i = 0; i < adapter.getCount() && adapter.getItem(i) != null; i++) {
			sb.append(i == 0 ? "" : ",").append(row(list, i, R.id.dish_name));
		}
		return sb.toString();
	}

	private static boolean busy(TortavanBaseActivity activity) {
		// A screen that has never created a progress dialog counts as idle.
		return activity.progressDialog != null && activity.progressDialog.isShowing();
	}

	/** A category name is unique within its type (takeout 1, dine-in 2); a dish's category comes from its type's list. */
	@Test
	public void categoriesBelongToTheirTypeAndDishesPickFromTheirTypesCategories() {
		MenuManagerActivity menu = openMenu();
		menu.findViewById(R.id.operator_categor_manager).performClick();
		until(() -> !busy(menu));
		menu.findViewById(R.id.upload_Btn).performClick();
		((EditText) dialog().findViewById(R.id.category_name)).setText("主食");
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> !busy(menu));
		// A second 主食 in the takeout type is refused with the server's duplicate-name message.
		assertEquals("分类名称已存在", toast());

		View categoryManager = menu.getMenuCategory();
		categoryManager.findViewById(R.id.cuisine_type_inside).performClick();
		ListView list = (ListView) categoryManager.findViewById(R.id.manager_category_lv);
		// Dine-in starts with 堂食热菜. The name 主食 is accepted there, so the list grows to 3
		// categories plus the add row.
		until(() -> !busy(menu) && "1.堂食热菜".equals(row(list, 0, R.id.manager_category_tv)));
		categoryManager.findViewById(R.id.upload_Btn).performClick();
		((EditText) dialog().findViewById(R.id.category_name)).setText("主食");
		dialog().findViewById(android.R.id.button1).performClick();
		until(() -> !busy(menu) && list.getAdapter().getCount() == 4);
		assertEquals(2, last(supplier.getAsJsonArray("categories")).get("category_type").getAsInt());

		menu.findViewById(R.id.operator_add_dish).performClick();
		// Opened after the dine-in tab, the add form has its takeout option disabled, and the
		// picker asks for type 2.
		assertEquals(false, menu.findViewById(R.id.rad_cuisine_type_takeout).isEnabled());
		menu.findViewById(R.id.ll_select_category).performClick();
		Intent pick = AppRun.nextIntent();
		assertEquals(2, pick.getIntExtra("category_type", 0));
		SelectCatetoryActivity select = AppRun.start(SelectCatetoryActivity.class, pick);
		ListView categories = (ListView) select.findViewById(R.id.select_category_lv);
		until(() -> categories.getAdapter().getCount() == 3);
		// The new dine-in 主食 is the third of the picker's three rows.
		assertEquals("主食", ((TextView) categories.getAdapter().getView(2, null, categories)
				.findViewById(R.id.select_category_tv)).getText().toString());
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view with no convertView and reads one TextView from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The newest showing dialog with a visible positive button. */
	private static Dialog dialog() {
		// Scans shown dialogs from newest to oldest, skipping closed ones and those without a
		// visible positive button; returns null when none match.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing() && d.findViewById(android.R.id.button1) != null
					&& d.findViewById(android.R.id.button1).getVisibility() == View.VISIBLE) {
				return d;
			}
		}
		return null;
	}

}
