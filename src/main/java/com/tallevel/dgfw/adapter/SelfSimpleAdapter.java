/*
 * Binds SelfInfo entries to rows of a menu list, showing each entry's drawable resource and label.
 * The label text decides the extras: "我的订单", "意见反馈" and "客服电话" show the linear_gone block, and the
 * phone row hides textView_gone inside it. Only the phone row swaps its right arrow for a tel view
 * that opens the dialer with a fixed number.
 */
package com.tallevel.dgfw.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevel.dgfw.R;

public class SelfSimpleAdapter extends BaseListAdapter<SelfInfo>
{
	private Context context;

	public SelfSimpleAdapter(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// Inflates a row only when there is none to recycle and keeps its views in a ViewHolder
		// tag for later binds.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.selflist, null);
			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.leftIcon);
			holder.mtext = (TextView) convertView.findViewById(R.id.mtext);
			holder.mtextView_gone = (TextView) convertView.findViewById(R.id.textView_gone);
			holder.linear_gone = (LinearLayout) convertView.findViewById(R.id.linear_gone);
			holder.right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final SelfInfo data = list.get(position);
		holder.mImg.setImageDrawable(context.getResources().getDrawable(data.getmImgId()));
		holder.mtext.setText(data.getmStr());

		// Matching is by exact label text, so renaming one of these labels drops its special
		// layout.
		if (data.getmStr().equals("我的订单") || data.getmStr().equals("意见反馈")|| data.getmStr().equals("客服电话"))
		{
			holder.linear_gone.setVisibility(View.VISIBLE);
        
			// Both branches here and below set visibility because a recycled row may come from an
			// entry with the other layout.
			if (data.getmStr().equals("客服电话")) {
        	holder.mtextView_gone.setVisibility(View.GONE);
			} else {
				holder.mtextView_gone.setVisibility(View.VISIBLE);
			}
			
		}
		else
		{
			holder.linear_gone.setVisibility(View.GONE);
		}
		//客服电话
		if (data.getmStr().equals("客服电话")) {
			holder.right_arrow.setVisibility(View.GONE);
			holder.tel.setVisibility(View.VISIBLE);
			holder.tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String phoneNo = "400-000-0000";
					if (phoneNo == null || " ".equals(phoneNo.trim()))
					{
						Toast.makeText(context, "没有电话号码", Toast.LENGTH_LONG).show();
					}
					else
					{
						// ACTION_DIAL opens the dialer with the number: a direct call would need the
						// CALL_PHONE permission granted at run time, which the app never asks for.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
						context.startActivity(intent);
					}
				}
			});

		}else {
			// A row reused from the phone entry keeps its tel listener, but the tel view is hidden
			// here and the arrow shown again.
			holder.tel.setVisibility(View.GONE);
			holder.right_arrow.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder
	{
		ImageView mImg;
		TextView mtext;
		TextView mtextView_gone;
		LinearLayout linear_gone;
		ImageView right_arrow;
		TextView tel;
	}

}
