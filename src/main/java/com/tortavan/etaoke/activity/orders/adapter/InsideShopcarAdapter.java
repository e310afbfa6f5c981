/*
 * Keeps the in-store order cart as one list of DishInfo, shown in a single section whose header
 * totals the price and the portion count. Entries change directly through addDish, multDish and
 * removeDish, and each of these refreshes the list. The per-row plus and minus buttons only
 * forward taps to the IShopCarDishChangeListener. Holding a button starts a KeyLongDownTimer
 * thread that steps the number shown in that row through a LongDownHandler, and releasing it
 * writes that number back into the dish. Running timers are tracked by row position, so a new
 * press or onDestory can stop them.
 */
package com.tortavan.etaoke.activity.orders.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.ViewHolderUtil;
import com.tortavan.etaoke.utils.ViewUtils;
import com.tortavan.etaoke.widget.FatListViewAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店内点单中购物车菜品列表适配器
 */
public class InsideShopcarAdapter extends FatListViewAdapter {
	
	/** 购物车菜品缓存数据变化监听器 */
	public static interface IShopCarDishChangeListener{
		
		/**
		 * 向购物车中添加菜品, 反馈菜品添加进购物车的结果，true,购物车已存在该对象，数量加1;false,购物车未存在该对象，添加进购物车中
		 * @param info	菜品对象
		 * @param isNeedAddToHead	是否需要将菜品添加进头部
		 */
		public void addDishToShopcar(DishInfo info, boolean isNeedAddToHead);
		
		/**
		 * 向购物车中减少{@param info}对象数量，如果购物车中该对象数量已为0，需要从购物车删除该商品
		 * @param info
		 */
		public void multDishWithShopcar(DishInfo info);
	}
	
	private static final int MSG_KEY_DOWNEDING = 1000;
	/** 长按加数量 */
	private static final int MSG_KEY_DOWNED_ADDING = 1001;
	/** 长按减数量 */
	private static final int MSG_KEY_DOWNED_SUBING = 1002;

	private BaseActivity mContext;
	/**
	 * Holds the cart entries in display order, with index 0 as the head where new dishes are
	 * inserted. getData returns this same list, so callers that change it change the cart.
	 */
	private ArrayList<DishInfo> mData;
	/** 购物车菜品缓存数据变化监听器 */
	private IShopCarDishChangeListener mListener;
	/**
	 * Read in getItemView to choose between the values 15 and 45 passed to
	 * ViewUtils.getAnglerSelectorDrawable for the category badge backgrounds.
	 */
	private DataPref mDataPref;
	
	/**
	 * Category badge colors are picked by categoryId modulo the ten entries, so category 13 uses
	 * index 3, which is #F7B855.
	 */
	private final String[] CATEGORY_COLOR_SET =  {"#35E0B0", "#F7555B", "#C07EEC", "#F7B855", "#35B2E0", "#E035BA", "#F7ED55", "#EC817E", "#6C55F7", "#7FF755"};
	
	/**
	 * Holds long-press timers keyed by row position through soft references. A row's entry is
	 * replaced on each press and removed on release or in onDestory.
	 */
	private java.util.HashMap<Integer, SoftReference<KeyLongDownTimer>> mKeyLongDownTimerTaskList;
	
	public InsideShopcarAdapter(BaseActivity context) {
		mContext = context;
		mData = new ArrayList<DishInfo>();
		mDataPref = DataPref.getInstance(mContext);	
		mKeyLongDownTimerTaskList = new HashMap<Integer, SoftReference<KeyLongDownTimer>>(); 
	}
	
	/**
	 * 设置购物车菜品缓存数据变化监听器
	 * @param listener
	 */
	public void setShopcarDishChangeListener(IShopCarDishChangeListener listener){
		mListener = listener;
	}
	
	/**
	 * 获得菜品缓存信息 数据
	 * @return
	 */
	public ArrayList<DishInfo> getData(){
		return mData;
	}
	
	/**
	 * Matches by dish id only, so a dish is found whatever its quantity or other fields; an empty
	 * cart gives false.
	 */
	public boolean isExisted(DishInfo info){
		boolean isExisted = false;
		if(mData != null && mData.size() != 0){
			for(DishInfo item : mData){
				if(item.getDishId() == info.getDishId()){
					isExisted = true;
					break;
				}
			}
		}
		return isExisted;
	}
	
	/**
	 * 获得购物车中商品的JSON串
	 * @return
	 */
	public String getShopcarDishListString(){
		// Builds one object per entry with the keys id, name, price and number, in list order.
		// Items are read through section 0 because the cart has a single section.
		JSONArray jsonArray =new JSONArray();
		DishInfo item = null;
		for (int i = 0; i < getCount(); i ++) {
			item = getItem(0, i);
			try {
				JSONObject json = new JSONObject();
				json.put("id", item.getDishId());
				json.put("name", item.getDishName());
				json.put("price", item.getPrice());	
				json.put("number", item.getNumber());
				jsonArray.put(i, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonArray.toString();
	}
	
	/**
	 * 设置购物车数据
	 * @param list
	 */
	public void setData(List<DishInfo> list){
		// The list is cleared before copying, so a null argument empties the cart.
		mData.clear();
		if(list != null){
			mData.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public DishInfo getItem(int section, int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		// There is exactly one section, which is why getItem and getCountForSection ignore their
		// section argument.
		return 1;
	}

	@Override
	public int getCountForSection(int section) {
		return mData.size();
	}
	
	/**
	 * Call this when the screen is torn down. It flags every timer that is still reachable to
	 * stop, which ends its loop at its next check, and then forgets all entries.
	 */
	public void onDestory(){
		//停止所有长按计时线程
		if(mKeyLongDownTimerTaskList != null){
			Set<Integer> keys = mKeyLongDownTimerTaskList.keySet();
			for (Integer key : keys) {
				SoftReference<KeyLongDownTimer> item = mKeyLongDownTimerTaskList.get(key);
				if(item != null){
					KeyLongDownTimer timer = item.get();
					if(timer != null){
						timer.setRunning(false);						
					}
				}
			}
		}
		
		mKeyLongDownTimerTaskList.clear();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getItemView(int section, final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_inside_shop_car_dish, null);
		}
		
		TextView item_dish_name_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_dish_name_tv);
		View item_dish_category_color_fill_ll = ViewHolderUtil.get(convertView, R.id.item_dish_category_color_fill_ll);
		TextView item_dish_category_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_dish_category_tv);
		
		TextView item_dish_price_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_dish_price_tv);
		final TextView item_dish_number_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_dish_number_tv);
		
		ImageView item_dish_mult_iv = (ImageView)ViewHolderUtil.get(convertView, R.id.item_dish_mult_iv);
		ImageView item_dish_add_iv = (ImageView)ViewHolderUtil.get(convertView, R.id.item_dish_add_iv);
		
		// A new handler is made on each bind and tied to this row's number view. It is created on
		// the thread that calls getItemView, so that thread's looper runs handleMessage.
		final LongDownHandler item_option_handler = new LongDownHandler(item_dish_number_tv);
		
		final DishInfo info = (DishInfo)getItem(section, position);
		if(info != null){
			String item_dish_name_tv_value = "";
			// Names longer than 7 characters are cut to 7 plus an ellipsis, so a 9-character name
			// shows its first 7; category names are cut the same way at 6.
			if(info.getDishName().length() > 7){
				item_dish_name_tv_value = info.getDishName().substring(0, 7) + "…" ;
			}else{
				item_dish_name_tv_value = info.getDishName();
			}
			
			String item_dish_category_tv_value = "";
			if(info.getCategoryName().length() > 6){
				item_dish_category_tv_value = info.getCategoryName().substring(0, 6) + "…" ;
			}else{
				item_dish_category_tv_value = info.getCategoryName();
			}
	
			item_dish_name_tv.setText(item_dish_name_tv_value);
			item_dish_category_tv.setText(item_dish_category_tv_value);
			item_dish_category_tv.setTextColor(Color.parseColor(CATEGORY_COLOR_SET[info.getCategoryId() % CATEGORY_COLOR_SET.length]));
			if(mDataPref.getIsWeipos()){
				item_dish_category_color_fill_ll.setBackgroundDrawable(ViewUtils.getAnglerSelectorDrawable(15, CATEGORY_COLOR_SET[info.getCategoryId() % CATEGORY_COLOR_SET.length]));
				item_dish_category_tv.setBackgroundDrawable(ViewUtils.getAnglerSelectorDrawable(15, "#FFFFFF"));
			}else{
				item_dish_category_color_fill_ll.setBackgroundDrawable(ViewUtils.getAnglerSelectorDrawable(45, CATEGORY_COLOR_SET[info.getCategoryId() % CATEGORY_COLOR_SET.length]));
				item_dish_category_tv.setBackgroundDrawable(ViewUtils.getAnglerSelectorDrawable(45, "#FFFFFF"));
			}
		   	
			item_dish_price_tv.setText("￥"+Tools.formatPrice(info.getPrice()));
			item_dish_number_tv.setText(info.getNumber()+"");
			
			// Taps only notify the listener, and this adapter does not change mData on a tap
			// itself.
			item_dish_mult_iv.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.multDishWithShopcar(info);
					}
				}
			});

			item_dish_add_iv.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.addDishToShopcar(info, false);
					}
				}
			});
			
			// Both buttons of the row share one listener instance, so mLongDownTimer holds the
			// timer of whichever button was pressed last.
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				private KeyLongDownTimer mLongDownTimer;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(mLongDownTimer != null){
							mLongDownTimer.setRunning(false);
							mLongDownTimer = null;
						}	
						
						// Stops any timer still registered for this position, including one
						// started from an earlier bind of the same row, before a new one starts.
						SoftReference<KeyLongDownTimer> temp = mKeyLongDownTimerTaskList.remove(position);
						if(temp != null){
							KeyLongDownTimer timer = temp.get();
							if(timer != null){
								timer.setRunning(false);
							}
						}
						
						if(v.getId() == R.id.item_dish_mult_iv){
							mLongDownTimer = new KeyLongDownTimer(item_option_handler);
							mLongDownTimer.setAddFlag(false);
							mLongDownTimer.start();
							mKeyLongDownTimerTaskList.put(position, new SoftReference<KeyLongDownTimer>(mLongDownTimer));
						}else if(v.getId() == R.id.item_dish_add_iv){
							mLongDownTimer = new KeyLongDownTimer(item_option_handler);
							mLongDownTimer.setAddFlag(true);
							mLongDownTimer.start();
							mKeyLongDownTimerTaskList.put(position, new SoftReference<KeyLongDownTimer>(mLongDownTimer));
						}
						break;
					case MotionEvent.ACTION_MOVE:
						
						break;
					// Every action other than down and move, such as up or cancel, ends the long
					// press.
					default:
						if(mLongDownTimer != null){
							mLongDownTimer.setRunning(false);
							mLongDownTimer = null;
						}	
						
						SoftReference<KeyLongDownTimer> temp2 = mKeyLongDownTimerTaskList.remove(position);
						if(temp2 != null){
							KeyLongDownTimer timer2 = temp2.get();
							if(timer2 != null){
								timer2.setRunning(false);
							}
						}
						
						// 抬起时把显示的数量写回菜品
						int number = 0;
						try{
							number = Integer.parseInt(item_dish_number_tv.getText().toString().trim());
						}catch (Exception e) {
							
						}		
						// Text that fails to parse leaves number at 0, and that 0 is stored in the
						// dish.
						info.setNumber(number);
						break;
					}
					// Returning false leaves the event to the button itself, so a short tap still
					// reaches its click listener.
					return false;
				}
			};
			
			item_dish_add_iv.setOnTouchListener(touchListener);
			item_dish_mult_iv.setOnTouchListener(touchListener);
		}
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_inside_shop_car_title, null);
		}
		
		TextView item_inside_shopcar_title_price_tv = (TextView)convertView.findViewById(R.id.item_inside_shopcar_title_price_tv);		
		TextView item_inside_shopcar_title_number_tv = (TextView)convertView.findViewById(R.id.item_inside_shopcar_title_number_tv);
		
		// Both totals are recomputed from mData each time the header is bound.
		item_inside_shopcar_title_price_tv.setText(calcShopCarPrice()+"元");
		item_inside_shopcar_title_number_tv.setText(calcShopCarNumber()+"份");
		
		return convertView;
	}

	/**
	 * 统计购物车中总东西数量
	 * @return
	 */
	public int calcShopCarNumber() {
		// Sums the quantities of all entries, so dishes with 2 and 3 portions give 5; an empty
		// cart gives 0.
		int number = 0;
		if(mData != null && mData.size() != 0){
			for(DishInfo info : mData){
				number += info.getNumber();
			}
		}
		return number;
	}
	
	private String calcShopCarPrice(){
		// Sums price times quantity as a double before Tools.formatPrice turns it into text; for
		// example, 2 × 12.5 plus 1 × 8 gives 33.0.
		double price = 0.0;
		if(mData != null && mData.size() != 0){
			for(DishInfo info : mData){
				price += info.getPrice() * info.getNumber();
			}		
		}
		return Tools.formatPrice(price);
	}
	
	/**
	 * 直接向购物车中添加菜品
	 * @param info	
	 * @param isNeedAddToHead	是否需要将菜品添加至头部
	 */
	public void addDish(DishInfo info, boolean isNeedAddToHead){
		if(info != null){
			// A dish that arrives with quantity 0 is stored as 1.
			if(info.getNumber() == 0){
				info.setNumber(1);
			}
			
			if(mData.size() != 0){
				boolean finded = false;
				DishInfo handlerItem = null;
				for (DishInfo item : mData) {
					if(item.getDishId() == info.getDishId()){
						finded = true;
						int number = item.getNumber();
						// For a dish already in the cart, only the stored entry grows by one,
						// capped at 99, and the quantity passed in is not added; at 99 it stays
						// 99.
						if(number < 99){
							number ++;
						}
						item.setNumber(number);
						handlerItem = item;
						break;
					}
				}
				// A dish whose id is absent is inserted at the head, whatever isNeedAddToHead
				// says.
				if(!finded){
					//not find and add it
					mData.add(0, info);
				}else{
					// isNeedAddToHead only moves an entry that already exists to index 0.
					if(isNeedAddToHead){
						mData.remove(handlerItem);
						mData.add(0, handlerItem);
					}
				}
			}else{
				// An empty cart takes the dish as its only entry.
				mData.add(info);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 直接向购物车中减少{@param info}菜品
	 * @param info	
	 */
	public void multDish(DishInfo info){
		multDish(info.getDishId());
	}
	
	/**
	 * 直接从购物车中减少指定菜品的数量，数量为0时删除该菜品
	 * @param dishId	菜品ID
	 */
	public void multDish(int dishId){
		if(mData.size() != 0){
			
			DishInfo dish = null;
			for (DishInfo item : mData) {
				if(item.getDishId() == dishId){
					// The first entry with this id drops by one and is kept at 0 or above. At 0 it
					// is removed, so a quantity of 1 makes the row disappear.
					item.setNumber(item.getNumber() - 1);
					//数量不能为负数
					if(item.getNumber() < 0){
						item.setNumber(0);
					}
					dish = item;
					break;
				}
			}
			if(dish != null && dish.getNumber() <= 0){
				mData.remove(dish);
			}
			// The list refreshes whenever the cart is non-empty, even if no entry had the id.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 直接从购物车中删除菜品
	 * @param dishId
	 */
	public void removeDish(int dishId){
		if(mData.size() != 0){
			
			DishInfo dish = null;
			for (DishInfo item : mData) {
				if(item.getDishId() == dishId){
					dish = item;
					break;
				}
			}
			// The first entry with this id is removed whatever its quantity.
			if(dish != null){
				mData.remove(dish);
			}
			notifyDataSetChanged();
		}
	}
	
	class LongDownHandler extends Handler {

		private TextView mTv;
		
		public LongDownHandler(TextView tv) {
			mTv = tv;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Unparsable text counts as 0. Subtracting never goes below 1 and adding never goes
			// above 99, and any other message code leaves the text unchanged.
			int number = 0;
			try{
				number = Integer.parseInt(mTv.getText().toString().trim());
			}catch (Exception e) {
				
			}
			if (msg.what == MSG_KEY_DOWNED_SUBING) {
				if (number > 1) {
					mTv.setText(String.valueOf(number - 1));
				}
			} else if (msg.what == MSG_KEY_DOWNED_ADDING) {
				if (number < 99) {
					mTv.setText(String.valueOf(number + 1));
				}
			}
			
		}
		
	}
	
	/**
	 * Sends one step message after a first 1 s delay and then about every 150 ms until
	 * setRunning(false). Holding add for about 1.6 s sends roughly five steps, taking a shown 3 to
	 * 8.
	 */
	class KeyLongDownTimer extends Thread {

		private Handler mHandler;
		private boolean isAddOption;
		private boolean isRuning ;

		public KeyLongDownTimer(Handler handler) {
			mHandler = handler;
			isAddOption = true;
			isRuning = true;
		}

		public void setAddFlag(boolean optionFlag) {
			this.isAddOption = optionFlag;
		}

		public void setRunning(boolean isRunning){
			this.isRuning = isRunning;
		}
		
		@Override
		public void run() {
			try {
				sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// The flag is checked before each send, so a stop made during a sleep takes effect
			// when that sleep ends, with no further step.
			while (isRuning) {
				Message msg = mHandler.obtainMessage();
				if (isAddOption) {	
					msg.what = MSG_KEY_DOWNED_ADDING;
				} else {
					msg.what = MSG_KEY_DOWNED_SUBING;
				}
				msg.sendToTarget();

				try {
					sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
