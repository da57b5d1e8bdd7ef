/*
 * Keeps its own copy of train suggestions and binds each one to a traininfo_item row that shows
 * the train number and its start-end dates. Clicking a row passes that row's TrainInfoData,
 * converted with toString, to the listener given to setListenner. With no listener set, the click
 * is ignored.
 */
package com.tallevel.dgfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.entity.traininfo.TrainInfoData;
import com.tallevel.dgfw.widget.Traincallbackintergace;

import java.util.ArrayList;
import java.util.List;

/**
 * 车次下拉提示列表：显示 updateData 给出的车次，点选一行时把去掉前缀的车次号交给回调
 */
public class TrainInfoAdapter extends BaseAdapter {
	private Context context;
	private List<TrainInfoData> mData = new ArrayList<TrainInfoData>();
	private Traincallbackintergace listenner;

	public TrainInfoAdapter(Context context) {
		this.context = context;
	}

	public void setListenner(Traincallbackintergace listenner) {
		this.listenner = listenner;
	}

	/**
	 * 复制一份数据后刷新（调用方会复用并清空它的列表）
	 */
	public void updateData(ArrayList<TrainInfoData> data) {
		// Copying means a later clear of the caller's list leaves the shown rows intact. A null
		// argument throws from the ArrayList constructor.
		mData = new ArrayList<TrainInfoData>(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across updateData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.traininfo_item, null);
		}
		// A new listener is attached on every bind, so a recycled row reports the item it
		// currently shows.
		final TrainInfoData data = mData.get(position);
		TextView trainNo = (TextView) convertView.findViewById(R.id.traininfo_no);
		trainNo.setText(data.getTrainNo() + "  " + data.getStartDate() + "-" + data.getEndDate());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenner != null) {
					listenner.callback(data.toString());
				}
			}
		});
		return convertView;
	}
}
