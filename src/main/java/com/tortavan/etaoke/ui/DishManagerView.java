/*
 * Provides the form for adding one dish to a menu or editing or deleting an existing one, inside
 * the menu manager activity. show() picks add or edit mode from the flag given to setShowFlag;
 * edit mode shows whatever setData last loaded, so setData must run first. The upload and save
 * buttons run checkAndCompose, which fills the shared uploadDishParams map. If a new picture is
 * pending, the image upload goes first, and its reply on innerHandler adds the returned url and
 * starts the add or edit request. Pictures come from the Photograph object passed to setPhotoInit
 * or from activity results passed to onActivityResult, and both paths go through getPickFile,
 * which checks the file size and shows the bitmap.
 */
package com.tortavan.etaoke.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.Photograph;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.activity.SelectCatetoryActivity;
import com.tortavan.etaoke.adapter.HotDegreeAdapter;
import com.tortavan.etaoke.model.DishCategory;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.net.protocol.AddDishInfoProtocol;
import com.tortavan.etaoke.net.protocol.DeleteDishProtocol;
import com.tortavan.etaoke.net.protocol.EditDishInfoProtocol;
import com.tortavan.etaoke.net.protocol.UploadImageProtocol;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StorageUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.SelectPicDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishManagerView extends LinearLayout implements View.OnClickListener, IMenuManangerView {

    /**
     * show() compares only against SHOW_FLAG_ADD, so SHOW_FLAG_EDIT, the initial -1 and any other
     * value all open the edit view.
     */
    public static final int SHOW_FLAG_ADD = 1;
    public static final int SHOW_FLAG_EDIT = 2;
    /**
     * mHandler is the activity's default handler and receives the delete request's reply and the
     * delayed scroll; add, edit and image-upload replies go to innerHandler instead.
     */
    private MenuManagerActivity mActivity;
    private Handler mHandler;
    private View mDishManager;
    private ImageView mDishPic;
    private Button mSave;
    private Drawable imageDrawable;
    private TextView hotDegreeTV;
    private TextView selectCategoryTV;
    private EditText dishNameTV;
    private EditText dishPriceTV;
    private RadioGroup mCuisineType;
    private RadioButton mTakeoutType;
    private RadioButton mInsideType;
    private EditText dishPackageTV;
    private EditText dishDescriptionTV;
    private RadioGroup mRecommendRad;
    private RadioGroup mVegetableRad;
    private Button mUploadBtn;
    private LinearLayout editDishLL;

    /**
     * Stays -1 until setShowFlag is called, which makes show() open the edit view.
     */
    private int mShowFlag = -1;
    /**
     * Request code used when opening the category selection activity; this class's
     * onActivityResult does not handle it.
     */
    public static final int SELECT_CATEGORY = 100;
    /**
     * setDishType maps 1 to the takeout button and 2 to the inside button, and the category click
     * in onClick sets it from the takeout button: 1 if it is checked, otherwise 2.
     */
    private int mCategoryType;
    private List<DishCategory> mDishCategories;
    private boolean isShowing = false;
    /**
     * Holds the row last tapped in the hot degree dialog; it reaches hotDegreeTV only when that
     * dialog's positive button is pressed, and it keeps the last tap across dialogs.
     */
    private String selectHotStr = getResources().getString(R.string.not_hot);
    /**
     * The one request body shared by checkAndCompose, the image-upload reply and the add and edit
     * protocols; it is cleared on entering add or edit view and after a successful add.
     */
    private HashMap<String, String> uploadDishParams = new HashMap<String, String>();
    /**
     * 0 means no category is chosen: the cuisine-type listener resets it to 0, setData loads it
     * from the dish, and checkAndCompose rejects the form while it is 0.
     */
    public int categoryID;
    private DishInfo mDishInfo;
    private Uri imageUri;
    private SelectPicDialog menuDialog;
    private Photograph mPhotograph;
    /**
     * Set to true when getPickFile accepts a picture, and set back to false just before the upload
     * or save button starts uploadDishPic, so each accepted picture triggers one image upload.
     */
    private boolean uploadFlag;
    private DataPref mDataPref;
    /**
     * Filled once in the constructor; the picture-source dialog gets half of its second entry plus
     * the whole array.
     */
    private int[] resolutionArr;
    /**
     * Image path sent as "url": taken from the existing picture URL in setData, or from the
     * image-upload reply; reset to null when the add or edit view opens.
     */
    private String imageUrl;
    /**
     * Created during construction, so it is bound to the looper of the thread that builds this
     * view, and every reply below runs there.
     */
    private Handler innerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Edit succeeded: the activity is sent back to its main menu view using its own
                // mStatuFlag.
                case 8217:
                    mActivity.dismissProgressDialog();
                    mActivity.showCenterToast(mActivity.getResources().getString(R.string.save_dish_success), Toast.LENGTH_LONG);
                    mActivity.showMenuManagerMain(mActivity.mStatuFlag);
                    break;
                // Edit failed: the reply's msg.obj, when present, replaces the default failure
                // text in the toast.
                case 8218:                    
                    mActivity.dismissProgressDialog();
                    String eidtDishFail = mActivity.getResources().getString(R.string.save_dish_fail);
                    if(msg.obj != null) {
                        eidtDishFail = (String)msg.obj; 
                    }
                    mActivity.showCenterToast(eidtDishFail, Toast.LENGTH_LONG);
                    break;
                // Add succeeded: the view stays in add mode but gets a blank DishInfo and an empty
                // map, so the next dish starts from a clear form.
                case 8229:
                    mActivity.dismissProgressDialog();
                    mActivity.showCenterToast(mActivity.getResources().getString(R.string.upload_dish_success), Toast.LENGTH_LONG);
                    mDishInfo = new DishInfo();
                    imageUrl = null;
                    uploadDishParams.clear();
                    setData(mDishInfo);
                    break;
                // Add failed: same message choice as the edit failure above; the form keeps its
                // values for another try.
                case 8230:
                    mActivity.dismissProgressDialog();
                    String uploadDishFail = mActivity.getResources().getString(R.string.upload_dish_fail);
                    if(msg.obj != null) {
                        uploadDishFail = (String)msg.obj;
                    }
                    mActivity.showCenterToast(uploadDishFail, Toast.LENGTH_LONG);
                    break;
                // Image upload returned a path. This branch leaves the progress dialog open
                // because the add or edit call that follows shows it again, and that request's
                // reply dismisses it. A visible edit row means edit mode, so the edit request
                // runs; otherwise the add request runs.
                case 8227:
                    imageUrl = (String)msg.obj;
                    uploadDishParams.put("url", imageUrl);
                    if (editDishLL.getVisibility() == View.VISIBLE) {
                        uploadDishInfo();
                    } else {
                        addDishInfo();
                    }
                    break;
                // Image upload failed: no add or edit request is sent.
                case 8228:
                    mActivity.dismissProgressDialog();
                    mActivity.showCenterToast(mActivity.getResources().getString(R.string.upload_pic_fail), Toast.LENGTH_LONG);
                    break;
            }
        };
    };

    /**
     * mHandler and mActivity are set before initView because initView inflates through mActivity
     * and scrollviewTop posts to mHandler.
     */
    public DishManagerView(MenuManagerActivity activity, DataPref mDataPref) {
        super(activity);
        this.mHandler = activity.getDefaultHandler();
        this.mActivity = activity;
        resolutionArr = SystemUtils.getResolution(mActivity);
        this.mDataPref = mDataPref;
        // itemsOnClick is a field initializer, so it is already set by the time initView hands it
        // to the buttons and the picture dialog.
        initView();
    }

    public int getShowFlag() {
        return mShowFlag;
    }

    public int getCategoryType() {
        return mCategoryType;
    }

    public void setShowFlag(int showFlag) {
        mShowFlag = showFlag;
    }

    public void setDishCategories(List<DishCategory> dishCategories) {
        this.mDishCategories = dishCategories;
    }

    /**
     * Type 1 checks takeout and disables inside; type 2 does the reverse; any other value leaves
     * both buttons as they are. Checking a button here can fire the cuisine-type listener, which
     * clears categoryID and the category text.
     */
    public void setDishType(int categoryType) {
        this.mCategoryType = categoryType;
        if (categoryType == 1) {
            mTakeoutType.setChecked(true);
            mInsideType.setChecked(false);
            mInsideType.setEnabled(false);
        } else if (categoryType == 2) {
            mTakeoutType.setChecked(false);
            mTakeoutType.setEnabled(false);
            mInsideType.setChecked(true);
        }
    }

    /**
     * Copies mDishInfo into the widgets. A price of 0.0 leaves the field empty with hint "0", and
     * the focus listeners in initView remove that hint.
     */
    private void refueshUI() {
        if (mDishInfo != null) {
            dishNameTV.setText(mDishInfo.getDishName());
            if (0.0 != mDishInfo.getPrice()) {
                dishPriceTV.setText(StringUtils.formatPrice(mDishInfo.getPrice()));
            } else {
                dishPriceTV.setText("");
                dishPriceTV.setHint("0");
            }
            // Runs before the category text is set below, so clearing by the cuisine-type listener
            // is overwritten with the dish's own category name.
            setDishType(mDishInfo.getDishType());

            if (0.0 != mDishInfo.getPrice()) {
                dishPackageTV.setText(StringUtils.formatPrice(mDishInfo.getPackPrice()));
            } else {
                dishPackageTV.setText("");
                dishPackageTV.setHint("0");
            }
            dishDescriptionTV.setText(mDishInfo.getDescription());
            selectCategoryTV.setText(mDishInfo.getCategoryName());
            hotDegreeTV.setText(mDishInfo.getHotDegree());
            if (mDishInfo.isRecommend()) {
                mRecommendRad.check(R.id.recommend_dish_rb);
            } else {
                mRecommendRad.check(R.id.not_recommend_dish_rb);
            }
            if (!mDishInfo.isVegetable()) {
                mVegetableRad.check(R.id.not_vegetable_dish_rb);
            } else {
                mVegetableRad.check(R.id.vegetable_dish_rb);
            }
            // The old picture and imageDrawable are cleared before the asynchronous load, so until
            // the load completes, or for good if it fails, tapping the picture shows the
            // no-picture toast.
            mDishPic.setImageDrawable(null);
            imageDrawable = null;
            if (mDishInfo.getPictureUrl() != null) {
                ImageLoader.getInstance().loadImage(mDishInfo.getPictureUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // setDishPic recycles whatever bitmap mDishPic holds when the load
                        // finishes.
                        setDishPic(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    /**
     * Two click listeners are wired: this view handles the picture and category rows, and
     * itemsOnClick handles the buttons, the hot degree row and the picture-source dialog's
     * buttons.
     */
    private void initView() {
        mDishManager = mActivity.inflate(R.layout.dish_manager);

        addViewSV = (ScrollView) mDishManager.findViewById(R.id.add_view_sv);
        // 设置滚动焦点设置最上方控件
        scrollviewTop();

        mDishPic = (ImageView) mDishManager.findViewById(R.id.dish_pic);

        Button takePictureBtn = (Button) mDishManager.findViewById(R.id.btn_pictures);
        takePictureBtn.setOnClickListener(itemsOnClick);

        Button dishCancelBtn = (Button) mDishManager.findViewById(R.id.dish_cancel);
        dishCancelBtn.setOnClickListener(itemsOnClick);

        mSave = (Button) mDishManager.findViewById(R.id.dish_save);
        mSave.setOnClickListener(itemsOnClick);

        RelativeLayout hotLL = (RelativeLayout) mDishManager.findViewById(R.id.ll_hot_degree);
        RelativeLayout selectCategoryLL = (RelativeLayout) mDishManager.findViewById(R.id.ll_select_category);

        hotDegreeTV = (TextView) mDishManager.findViewById(R.id.tv_hot_degree);
        selectCategoryTV = (TextView) mDishManager.findViewById(R.id.tv_select_category);
        dishNameTV = (EditText) mDishManager.findViewById(R.id.tv_dish_name);
        dishPriceTV = (EditText) mDishManager.findViewById(R.id.tv_dish_price);
        mCuisineType = (RadioGroup) mDishManager.findViewById(R.id.rad_cuisine_type);
        mTakeoutType = (RadioButton) mDishManager.findViewById(R.id.rad_cuisine_type_takeout);
        mInsideType = (RadioButton) mDishManager.findViewById(R.id.rad_cuisine_type_inside);
        // The category selection activity is opened with a category type, so a category picked
        // under the other type no longer applies; it is cleared and checkAndCompose refuses the
        // form until one is chosen again.
        mCuisineType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                categoryID = 0;
                selectCategoryTV.setText("");
            }
        });
        // Clears the "0" hint that refueshUI puts on an empty price once the user starts typing.
        dishPriceTV.setOnFocusChangeListener(new OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dishPriceTV.setHint("");
                }
            }});
        dishPackageTV = (EditText) mDishManager.findViewById(R.id.tv_dish_package);
        dishPackageTV.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dishPackageTV.setHint("");
                }
            }
        });
        dishDescriptionTV = (EditText) mDishManager.findViewById(R.id.dish_description);
        mRecommendRad = (RadioGroup) mDishManager.findViewById(R.id.recommend_dish_rg);
        mVegetableRad = (RadioGroup) mDishManager.findViewById(R.id.vegetable_dish_rg);

        mUploadBtn = (Button) mDishManager.findViewById(R.id.upload);
        mUploadBtn.setOnClickListener(itemsOnClick);
        mDishPic.setOnClickListener(this);

        editDishLL = (LinearLayout) mDishManager.findViewById(R.id.edit_dish_ll);


        hotLL.setOnClickListener(itemsOnClick);

        selectCategoryLL.setOnClickListener(this);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The dialog gets itemsOnClick, so its take-photo and pick-photo buttons arrive in that
        // listener's switch.
        menuDialog = new SelectPicDialog(mActivity, itemsOnClick, mDataPref);
        // The inflated layout fills this view in both directions.
        addView(mDishManager, lp);
    }

    private ScrollView addViewSV;

    /** 方法描述：设置滚动焦点设置最上方的控件 */
    private void scrollviewTop() {
        // The scroll is posted to mHandler with a 5 ms delay instead of running at once, so it
        // happens after the current call has returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addViewSV.pageScroll(ScrollView.FOCUS_UP);
            }
        }, 5);
    }

    /**
     * Add mode: the edit row holding delete and save is hidden and the upload button shown. The
     * dish is blank, and imageUrl and the map are emptied so an earlier dish's url or fields are
     * not sent. The cuisine type comes from the activity.
     */
    public void showAddDishView() {
        mActivity.setTitleText(mActivity.getString(R.string.add_dish));
        editDishLL.setVisibility(View.GONE);
        mUploadBtn.setVisibility(View.VISIBLE);
        mDishInfo = new DishInfo();
        if (uploadDishParams != null) {
            imageUrl = null;
            uploadDishParams.clear();
        }
        setDishType(mActivity.getCurrentDishType());
        refueshUI();
    }

    /**
     * Edit mode does not refresh the fields; it shows what setData loaded. It also empties
     * imageUrl and the map, so an unchanged picture is not sent as "url" unless setData runs after
     * this.
     */
    public void showEditDishView() {
        mActivity.setTitleText(mActivity.getString(R.string.edit_dish_detail));
        editDishLL.setVisibility(View.VISIBLE);
        mUploadBtn.setVisibility(View.GONE);
        if (uploadDishParams != null) {
            imageUrl = null;
            uploadDishParams.clear();
        }

        scrollviewTop();
    }

    public TextView getTextView(){
        return selectCategoryTV;
    }

    /**
     * dishInfo must not be null. The picture URL is split on the text ".com", and the second piece
     * becomes imageUrl: for a URL like X.com/a/b.jpg it is "/a/b.jpg". A URL without ".com" leaves
     * imageUrl unchanged.
     */
    public void setData(DishInfo dishInfo) {
        mDishInfo = dishInfo;
        if(null != mDishInfo.getPictureUrl() && mDishInfo.getPictureUrl().length() > 0) {
            // keep only the path after the host
            String[] imgUrl = mDishInfo.getPictureUrl().split("\\.com");
            if(imgUrl.length > 1) {
                imageUrl = imgUrl[1];
            }
        }
        refueshUI();
        // Assigned after refueshUI because setDishType inside it can fire the cuisine-type
        // listener, which resets categoryID to 0.
        categoryID = dishInfo.getCategoryId();
    }

    /**
     * The reply goes to the activity's handler, not innerHandler, so this view neither dismisses
     * the progress dialog nor reacts to the result.
     */
    public void deleteDish() {
        mActivity.showProgressDialog(R.string.loading);
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("dish_id", String.valueOf(mDishInfo.getDishId()));
        bodyParams.put("dish_type", String.valueOf(mDishInfo.getDishType()));
        DeleteDishProtocol protocol = new DeleteDishProtocol(mActivity, mHandler);
        protocol.setInput(bodyParams);
        protocol.request();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Recycles the bitmap behind imageDrawable and detaches it from the ImageView so it is not
     * drawn after recycling; nothing happens when no picture was set.
     */
    public void onDestory() {
        if (imageDrawable != null) {
            if (imageDrawable instanceof BitmapDrawable) {
                Bitmap map = ((BitmapDrawable) imageDrawable).getBitmap();
                map.recycle();
            }

            if (mDishPic != null) {
                mDishPic.setImageDrawable(null);
            }
        }
    }
    /**
     * A null bitmap is ignored. Otherwise the bitmap currently shown is recycled before the new
     * one replaces it, and imageDrawable keeps the new one for the full-screen preview.
     */
    public void setDishPic(Bitmap bitmap) {
        if(bitmap != null) {
            final Drawable localDrawable = mDishPic.getDrawable();
            if (localDrawable instanceof BitmapDrawable) {
                Bitmap map = ((BitmapDrawable) localDrawable).getBitmap();
                map.recycle();
            }
            imageDrawable = new BitmapDrawable(bitmap);
            BitmapDrawable bd = (BitmapDrawable) imageDrawable;
            mDishPic.setImageBitmap(bd.getBitmap());
        }
    }

    /**
     * Sends uploadDishParams as it stands, so checkAndCompose must have filled it; the reply goes
     * to innerHandler.
     */
    private void addDishInfo() {
        mActivity.showProgressDialog(R.string.loading);
        AddDishInfoProtocol protocol = new AddDishInfoProtocol(mActivity, innerHandler);
        protocol.setInput(uploadDishParams);
        protocol.request();
    }

    /**
     * 方法描述：编辑菜之后更新菜品信息
     */
    private void uploadDishInfo() {
        mActivity.showProgressDialog(R.string.loading);
        // Like addDishInfo, but with the edit protocol; the map must hold the dish_id that
        // checkAndCompose adds for transferId 1.
        EditDishInfoProtocol protocol = new EditDishInfoProtocol(mActivity, innerHandler);
        protocol.setInput(uploadDishParams);
        protocol.request();
    }

    /**
     * Checks the form and fills bodyParams. transferId 1 adds dish_id for an edit; any other value
     * marks a new dish with dish_status "1". It stops at the first invalid field with a toast and
     * returns false. Keys put before that stay in the map, which only showAddDishView,
     * showEditDishView and a successful add clear.
     */
    private boolean checkAndCompose(Map<String, String> bodyParams, int transferId) {
        boolean b = true;
        if (transferId == 1) {
            bodyParams.put("dish_id", String.valueOf(mDishInfo.getDishId()));
        } else {
            bodyParams.put("dish_status", "1");
        }
        String category = selectCategoryTV.getText().toString();
        // Both the visible category text and a nonzero categoryID are needed; text loaded by
        // setData with a category id of 0 still fails here.
        if (category == null || "".equals(category.trim()) || categoryID == 0) {
            mActivity.showCenterToast(mActivity.getString(R.string.dish_category_cannt_be_null), Toast.LENGTH_LONG);
            return false;
        }
        bodyParams.put("dish_category_id", String.valueOf(categoryID));

        boolean takeoutChecked = mTakeoutType.isChecked();
        boolean insideChecked = mInsideType.isChecked();
        // dish_type is 0 for both buttons checked, 1 for takeout only and 2 for inside only; with
        // neither checked the form is refused.
        if (takeoutChecked && insideChecked) {
            bodyParams.put("dish_type", "0");
        } else if (takeoutChecked && !insideChecked) {
            bodyParams.put("dish_type", "1");
        } else if (!takeoutChecked && insideChecked) {
            bodyParams.put("dish_type", "2");
        } else {
            // 至少要有一个
            mActivity.showCenterToast(mActivity.getString(R.string.dish_property_toast), Toast.LENGTH_LONG);
            return false;
        }

        String dishName = dishNameTV.getText().toString();
        if (dishName == null || "".equals(dishName.trim())) {
            mActivity.showCenterToast(mActivity.getString(R.string.dish_name_is_null), Toast.LENGTH_LONG);
            return false;
        } else if (dishName.trim().substring(0, 1).matches("\\p{Punct}")) {
            mActivity.showCenterToast(mActivity.getString(R.string.category_new_name_first), Toast.LENGTH_LONG);
            return false;
        }
        bodyParams.put("dish_name", dishName.trim());

        // Text that is not a number parses to 0.0 and gets the zero-price toast. The upper bound
        // is inclusive: "10000" passes and "10000.01" is refused. The price is sent as typed, so
        // "12.50" stays "12.50".
        String dishPrice = dishPriceTV.getText().toString();
        if (dishPrice == null || "".equals(dishPrice.trim())) {
            mActivity.showCenterToast(mActivity.getString(R.string.dish_price_is_null), Toast.LENGTH_LONG);
            return false;
        } else if (0.0 == parsePrice(dishPrice)) {
            mActivity.showCenterToast(mActivity.getString(R.string.dish_price_is_zero), Toast.LENGTH_LONG);
            return false;
        } else if (10000.0 < Double.parseDouble(dishPrice)) {
            mActivity.showCenterToast(mActivity.getString(R.string.dish_price_is_overflow), Toast.LENGTH_LONG);
            return false;
        }

        bodyParams.put("dish_price", dishPrice);

        // The package price is only checked for emptiness; it is not parsed, so any non-blank text
        // is sent.
        String packagePrice = dishPackageTV.getText().toString();
        if (packagePrice == null || "".equals(packagePrice.trim())) {
            mActivity.showCenterToast(mActivity.getString(R.string.dish_package_price_is_zero), Toast.LENGTH_LONG);
            return false;
        }
        bodyParams.put("dish_packing_price", packagePrice);
        
        // The hot degree comes from the label text, which setData fills from the dish and the hot
        // degree dialog overwrites on confirm.
        String hotDegree = hotDegreeTV.getText().toString();
        if (hotDegree == null || "".equals(hotDegree.trim())) {
            mActivity.showCenterToast(mActivity.getString(R.string.hot_degree_is_null), Toast.LENGTH_LONG);
            return false;
        }
        bodyParams.put("dish_hot_degree", hotDegree);

        // Each flag is sent as the string "true" or "false" from the checked button; any other
        // selection, including none, sends "false".
        if (mRecommendRad.getCheckedRadioButtonId() == R.id.recommend_dish_rb) {
            bodyParams.put("dish_recommend", String.valueOf(true));
        } else {
            bodyParams.put("dish_recommend", String.valueOf(false));
        }

        if (mVegetableRad.getCheckedRadioButtonId() == R.id.vegetable_dish_rb) {
            bodyParams.put("dish_vegetable", String.valueOf(true));
        } else {
            bodyParams.put("dish_vegetable", String.valueOf(false));
        }

        String desc = dishDescriptionTV.getText().toString();
        if (desc == null) {
            desc = "";
        }
        bodyParams.put("dish_description", desc);
        // When imageUrl is null, no "url" key is added here; one can still come from the
        // image-upload reply.
        if(null != imageUrl) {
            bodyParams.put("url", imageUrl);
        }
        return b;
    }

    /**
     * Returns 0.0 for text that is not a number, so callers treat bad input the same as a zero
     * price.
     */
    private static double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * 上传菜品图片
     */
    private void uploadDishPic() {
        // Uploads the temp file at ImageTools.TEMP_PATH plus SelectPicDialog.uploadFileName, the
        // same path the photo callbacks write to and getPickFile measures; the reply reaches
        // innerHandler, and an exception here is only printed.
        try {
            mActivity.showProgressDialog(R.string.loading);
            UploadImageProtocol protocol = new UploadImageProtocol(mActivity, innerHandler);
            protocol.setFilePath(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
            protocol.request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a full-screen preview of imageDrawable's bitmap; a tap on the image or outside
            // it closes the dialog.
            case R.id.dish_pic:
                if (imageDrawable != null) {
                    View imgEntryView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_photo_entry, null); // 加载自定义的布局文件
                    final Dialog dialog = new Dialog(mActivity, R.style.FullScreenDialog);
                    ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                    BitmapDrawable bd = (BitmapDrawable) imageDrawable;
                    img.setImageBitmap(bd.getBitmap());
                    dialog.setContentView(imgEntryView);
                    dialog.show();
                    // 点击图片消失
                    imgEntryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    // 点击预览图可取消
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                } else {
                    mActivity.showCenterToast(R.string.no_cuisine_pic, Toast.LENGTH_SHORT);
                }
                break;
            // Needs a non-empty list from setDishCategories. The type sent to the selection screen
            // is 1 when takeout is checked and 2 otherwise, even if neither button is checked.
            case R.id.ll_select_category:
                if (mDishCategories != null && mDishCategories.size() > 0) {
                    if (mTakeoutType.isChecked()) {
                        mCategoryType = 1;
                    } else {
                        mCategoryType = 2;
                    }
                    Intent intent = new Intent(mActivity, SelectCatetoryActivity.class);
                    intent.putExtra("category_type", mCategoryType);
                    mActivity.startActivityForResult(intent, SELECT_CATEGORY);
                } else {
                    mActivity.showCenterToast(mActivity.getString(R.string.dish_category_is_null), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        private Intent intent;

        public void onClick(View v) {
            switch (v.getId()) {
                // Add mode. With a pending picture, the image is uploaded first and innerHandler
                // then starts the add request; without one, the add request starts right away.
                case R.id.upload:
                    if (checkAndCompose(uploadDishParams, 0)) {
                        if(uploadFlag) {
                            uploadFlag = false;
                            uploadDishPic();
                        } else {
                            addDishInfo();
                        }
                        
                    }
                    break;
                case R.id.dish_cancel:
                    deleteDishDialog();
                    break;
                // Edit mode, with transferId 1 so dish_id is included; the picture handling is the
                // same as for upload.
                case R.id.dish_save:
                    if (checkAndCompose(uploadDishParams, 1)) {
                        if(uploadFlag) {
                            uploadFlag = false;
                            uploadDishPic();
                        } else {
                            uploadDishInfo();
                        }
                    }
                    break;
                // 三种选择时弹出的菜单效果设置
                case R.id.btn_pictures:
                    menuDialog.showDialog(0, resolutionArr[1]/2, resolutionArr);
                    break;
                // With storage available but getIsWeipos false, the dialog closes and nothing else
                // happens; the picker branch below behaves the same way.
                case R.id.btn_take_photo:
                    menuDialog.dismiss();
                    if (StorageUtils.isSDCardAvailable()) {
                        if(mDataPref.getIsWeipos()) {
                            takeWeiPOSPhoto(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
                        }
                    } else {
                        mActivity.showCenterToast(R.string.have_not_SD_card, Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.btn_pick_photo:
                    menuDialog.dismiss();
                    if(StorageUtils.isSDCardAvailable()) {
                        if (mDataPref.getIsWeipos()) {
                            pickWeiPOSFile(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
                        }
                    } else {
                        mActivity.showCenterToast(R.string.have_not_SD_card, Toast.LENGTH_LONG);
                    }
                    break; 
                // Builds the hot degree picker. A row tap stores that row's text and switches its
                // icon to checked and the other visible rows to unchecked; confirm copies the
                // stored text into hotDegreeTV and cancel changes nothing.
                case R.id.ll_hot_degree:
                    EtaokeDialog.Builder builder = new EtaokeDialog.Builder(mActivity);  
                    builder.setTitle(mActivity.getResources().getString(R.string.edit_dish_hot));
                    builder.setTitleColor(mActivity.getResources().getColor(R.color.white));
                    View view = View.inflate(mActivity, R.layout.hot_degree, null);
                    ListView hotDegreeLv = (ListView) view.findViewById(R.id.edit_dish_hot_style_lv);
                    hotDegreeLv.setAdapter(new HotDegreeAdapter(mActivity));
                    hotDegreeLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ImageView hotDegreeLv = (ImageView) view.findViewById(R.id.hot_degree_iv);
                            TextView selectHotTV = (TextView) view.findViewById(R.id.hot_degree_tv);
                            selectHotStr = selectHotTV.getText().toString();
                            // getChildCount covers only the rows currently laid out, so the loop
                            // compares the list position with child indexes.
                            for (int i = 0; i < parent.getChildCount(); i++) {
                                if (i == position) {
                                    hotDegreeLv.setBackgroundResource(R.drawable.rad_checked);
                                } else {
                                    View viewItem = parent.getChildAt(i);
                                    viewItem.findViewById(R.id.hot_degree_iv).setBackgroundResource(R.drawable.rad_unchecked);
                                }
                            }
                        }});
                    builder.setContentView(view);
                    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            hotDegreeTV.setText(selectHotStr);
                        }
                    });
                    builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                    break;
            }
        }
    };

    /**
     * Asks for confirmation; only the positive button calls deleteDish, and the negative button
     * just closes the dialog.
     */
    private void deleteDishDialog() {
        EtaokeDialog.Builder builder = new EtaokeDialog.Builder(mActivity);
        builder.setTitle(mActivity.getResources().getString(R.string.notice_category));
        builder.setTextContent(mActivity.getResources().getString(R.string.delete_dish));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteDish();
            }
        });
        builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Request codes 3021 to 3023 are passed to the picture dialog, which returns the bitmap or
     * null; any other code is ignored here.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3021:
            case 3022:
            case 3023:
            	Bitmap bitmap = menuDialog.onActivityResult(mActivity, requestCode, resultCode, data, 200);
            	if(null != bitmap){
            	    getPickFile(bitmap);
            	}
                break;
        }
    }

    public SelectPicDialog getDialog() {
        return menuDialog;
    }

    /**
     * picSize is read from the temp file, not from the bitmap. For example, 5000 is accepted:
     * uploadFlag is set and the picture shown. 12000 gets the size toast and leaves uploadFlag
     * unchanged. A size of 0 or less is ignored silently.
     */
    public void getPickFile(Bitmap bitmap) {
        if(null != bitmap){

            float picSize = ImageTools.getBitmapFilesize(ImageTools.TEMP_PATH + SelectPicDialog.uploadFileName);
            if (picSize > 0) {
                if(picSize < 10240.0F) {
                    uploadFlag = true;
                    setDishPic(bitmap);
                } else {
                    mActivity.showCenterToast(getResources().getString(R.string.check_picture_size_hint), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Must be called before the take or pick buttons are used; without it both methods show the
     * storage toast instead.
     */
    public void setPhotoInit(Photograph mPhotograph) {
        this.mPhotograph = mPhotograph;
    }

    /**
     * Each call replaces the result listener. A nonzero result with data is decoded, saved as JPEG
     * to path and passed to getPickFile. A result of 0 toasts err. Toasts here are posted to this
     * view's message queue.
     */
    public void takeWeiPOSPhoto(final String path) {
        if (mPhotograph != null) {
            mPhotograph.setResultListener(new Photograph.OnResultListener() {
                
                @Override
                public void onResult(int result, final byte[] data, final String err) {
                    try {
                        if(data != null && result != 0) {
                            Bitmap image =  BitmapFactory.decodeByteArray(data, 0, data.length);
                            if(image != null) {
                                ImageTools.saveJPGE(image, path);
                                getPickFile(image);
                            } else {
                                post(new Runnable() {
                                    public void run() {
                                        mActivity.showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        } else if(result == 0) {
                            post(new Runnable() {
                                public void run() {
                                    mActivity.showCenterToast(err, Toast.LENGTH_LONG);
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            });
            mPhotograph.takePicture(true);
        } else {
            mActivity.showCenterToast(R.string.have_not_SD_card, Toast.LENGTH_LONG);  
        }
    }

    /**
     * Unlike takeWeiPOSPhoto, this ignores result and only checks for data: null data does
     * nothing, and the toasts are shown directly instead of posted.
     */
    public void pickWeiPOSFile(final String path) {
        if (mPhotograph != null) {
            mPhotograph.setResultListener(new Photograph.OnResultListener() {
                
                @Override
                public void onResult(int result, byte[] data, String err) {
                    if(data != null) {
                        try {
                            Bitmap image =  BitmapFactory.decodeByteArray(data, 0, data.length);
                            if(image != null) {
                                ImageTools.saveJPGE(image, path);
                                getPickFile(image);
                            } else {
                                mActivity.showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                            mActivity.showCenterToast(R.string.check_min_picture_size_hint, Toast.LENGTH_LONG);
                        }
                    }
                }
            });
            mPhotograph.pickImage(true);
        } else {
            mActivity.showCenterToast(R.string.have_not_SD_card, Toast.LENGTH_LONG);   
        }
    }

    /**
     * Marks the view visible, then opens add mode only for SHOW_FLAG_ADD and edit mode for any
     * other flag.
     */
    @Override
    public void show() {
        isShowing = true;
        setVisibility(VISIBLE);
        if (SHOW_FLAG_ADD == mShowFlag) {
            showAddDishView();
        } else {
            showEditDishView();
        }
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Only hides the view and clears the flag; the form fields and the parameter map keep their
     * contents until the next show.
     */
    @Override
    public void hide() {
        isShowing = false;
        setVisibility(GONE);
    }
}
