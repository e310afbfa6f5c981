/*
 * Shows wait-staff members as rows of name and staff number, and opens StaffEditActivity for the
 * tapped member. The number column is sized to fit eight characters, and longer numbers are split
 * onto two lines at that width.
 */
package com.tortavan.etaoke.activity.restaurant.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.restaurant.StaffEditActivity;
import com.tortavan.etaoke.adapter.ETKBaseAdapter;
import com.tortavan.etaoke.model.WaitStaffInfo;
import com.tortavan.etaoke.utils.ViewHolderUtil;

public class WaitStaffMemberAdapter extends ETKBaseAdapter {

	int padding = mContext.getResources().getDimensionPixelSize(R.dimen.default_middle_margin);

	public WaitStaffMemberAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_staff_member,
					null);
		}
		TextView name = (TextView) ViewHolderUtil.get(convertView,
				R.id.view_staff_name_tv);
		TextView number = (TextView) ViewHolderUtil.get(convertView,
				R.id.view_staff_number_tv);
		final WaitStaffInfo item = (WaitStaffInfo) getItem(position);
		if (item != null) {
			name.setText(item.getWaitstaff_name());
			// The width comes from measuring eight 'G' characters with the TextView's own paint,
			// so the column lines up across rows at any text size.
			float width = number.getPaint().measureText("GGGGGGGG");
			ViewGroup.LayoutParams lp = number.getLayoutParams();
			lp.width = (int) width;
			number.setLayoutParams(lp);
			String numberText;
			// Numbers longer than eight characters break after the eighth: "1234567890" becomes
			// "12345678" with "90" on the next line. Numbers of eight characters or fewer are
			// shown unchanged.
			if (item.getWaitstaff_number().length() > 8) {
				numberText = String.valueOf(item.getWaitstaff_number().substring(0, 8))
						+ "\n" + item.getWaitstaff_number().substring(8);
			} else {
				numberText = item.getWaitstaff_number();
			}
			number.setText(numberText);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							StaffEditActivity.class);
					intent.putExtra("data", item);
					// Request code 101 lets the hosting activity recognise the edit result in
					// onActivityResult.
					mContext.startActivityForResult(intent, 101);
				}
			});
		}
		return convertView;
	}

}
