/*
 * Backs a list of shop categories. Each row shows a ShoptypeInfo's val text, and tapping the row
 * opens Activity_JingPingGou with that entry's tid and val as extras. Rows use the view-holder
 * pattern, so a row view is inflated once and then rebound to new positions as it is recycled.
 */
package com.evtetro.vch.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.Activity_JingPingGou;
import com.evtetro.vch.R;
import com.evtetro.vch.model.ShoptypeInfo;

import java.util.Vector;

public class MyShoptypeListviewAdapter extends BaseAdapter {
	private Vector<ShoptypeInfo> infos;
	private LayoutInflater _mInflater;
	private Context context;
	/**
	 * The adapter keeps the caller's Vector itself, so later changes to that Vector are what
	 * getCount and getView read.
	 */
	public MyShoptypeListviewAdapter(Context context,Vector<ShoptypeInfo> infos){
		_mInflater = LayoutInflater.from(context);
		this.context = context;
		this.infos = infos;
	}
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This is final so that the click listener created below captures this row's entry rather
		// than reading the list at click time.
		final ShoptypeInfo info;
		if(infos == null){
			info = new ShoptypeInfo();
		}else{
			info = infos.get(position);
		}
		
		MyHolder holder;
		// Inflate and look up the child views only when there is no view to reuse, and keep them
		// in the tag for later binds.
		if(convertView == null){
			holder = new MyHolder();
			convertView = _mInflater.inflate(R.layout.myshoptypelistitem, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_sousuotype);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_sousuotype);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		
		// 每次绑定当前位置的数据，复用的视图也跳转到对应分类
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(context, Activity_JingPingGou.class);
				in.putExtra("tid", info.tid);
				in.putExtra("val", info.val);
				context.startActivity(in);
			}
		});
		
		// A null val empties the text, so a recycled row does not keep the item it showed before.
		if(info.val != null){
			holder.tv_content.setText(info.val);
		}else{
			holder.tv_content.setText("");
		}
		
		return convertView;
	}
	class MyHolder{
		public TextView tv_content;
		public RelativeLayout layout;
	}
}
