/*
 * Lists the logged-in user's saved addresses from Db_Address, filtered by the "type" extra, and
 * returns the tapped one to the caller. The list field is shared: onCreate fills it,
 * AddressAdapter renders it, and delete and updateAddress change it and then notify the adapter.
 * Each row's icon opens an edit/delete choice; tapping a row sends its addr, lat and lon back with
 * RESULT_OK.
 */
package com.evtetro.vch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Edit;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.db.AddressInfo;
import com.evtetro.vch.db.Db_Address;

import java.util.ArrayList;
import java.util.List;

public class Activity_AddressMessager extends Activity_Base {
	LinearLayout layout;
	TextView show_tv;
	ListView list_addr;
	/**
	 * Backing data for the adapter; only entries passing the type filter are kept, so positions
	 * here match row positions.
	 */
	List<AddressInfo> list = new ArrayList<AddressInfo>();
	Db_Address db;
	AddressAdapter adapter = null;
	String type;
	/**
	 * Choice labels; in the row dialog index 0 leads to update and index 1 to delete.
	 */
	final String[] items = {"编辑","删除"};
	private JoyeeApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		application = JoyeeApplication.getInstance();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_addressmessager);
		layout = (LinearLayout) this.findViewById(R.id.layout);
		this.SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("常用地址", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		db = new Db_Address(this);
		
		try {
			type = this.getIntent().getStringExtra("type");
		} catch (Exception e) {
			e.printStackTrace();
		}

		initView();
		// Without a logged-in user nothing is queried and only the empty-state text is shown.
		if (application.get_userInfo() != null) {
			String uid = String.valueOf(application.get_userInfo().id);
			List<AddressInfo> temp_list = db.select(uid);
			// Type "0" keeps entries whose lat is the string "0", type "1" keeps the rest; any
			// other type, including a missing extra, keeps none. E.g. lats "0" and "31.2" give the
			// first for "0" and the second for "1".
			if ("0".equals(type)) {
				for (int i = 0; i < temp_list.size(); i++) {
					if ("0".equals(temp_list.get(i).lat)) {
						AddressInfo info = temp_list.get(i);
						list.add(info);
					}
				}
			}else if ("1".equals(type)) {
				for (int i = 0; i < temp_list.size(); i++) {
					if (!"0".equals(temp_list.get(i).lat)) {
						AddressInfo info = temp_list.get(i);
						list.add(info);
					}
				}
			}
			
			if (list != null) {
				if (list.size() > 0) {
					list_addr.setVisibility(View.VISIBLE);
					show_tv.setVisibility(View.GONE);
					
					// The adapter and click listener are set up only when there is at least one
					// row, so delete and update, which are reached from rows, find the adapter
					// set.
					adapter = new AddressAdapter(this);
					list_addr.setAdapter(adapter);
					
					list_addr.setOnItemClickListener(new OnItemClick());
				}else {
					list_addr.setVisibility(View.GONE);
					show_tv.setVisibility(View.VISIBLE);
				}
			}else {
				show_tv.setVisibility(View.VISIBLE);
			}
		}else {
			show_tv.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
		show_tv = (TextView) findViewById(R.id.show_tv);
		list_addr = (ListView) findViewById(R.id.list_addr);
	}

	class AddressAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		MyHolder holder;

		private AddressAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return (list == null ? null : list.get(position));
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and its views cached in a MyHolder tag only
			// when convertView is null; otherwise the cached views are reused.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = mInflater.inflate(R.layout.item_address, null);
				holder.item_addr = (TextView) convertView
						.findViewById(R.id.item_addr);
				holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else
				holder = (MyHolder) convertView.getTag();
			holder.item_addr.setText("    "+list.get(position).addr);
			// The listener is reset on every bind so the captured position matches the row being
			// shown, not the one it was recycled from.
			holder.img_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						new AlertDialog.Builder(Activity_AddressMessager.this).setTitle("选择操作").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								update(position);
							}else if (item == 1) {
								delete(position);
							}
						}
					}).show();
				}
			});
			return convertView;
		}
		
		class MyHolder {
			TextView  item_addr;
			ImageView img_del;
		}

	}
	
	
	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}
	
	private void delete(int position){
		// Deletes by the entry's database id first, then drops it from the list; the empty-state
		// text returns when the last one is removed.
		db.delete(list.get(position).id);
		list.remove(position);
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			list_addr.setVisibility(View.GONE);
			show_tv.setVisibility(View.VISIBLE);
		}
	}
	
	private void update(final int position){
		try {
			final Dialog_Edit.Builder editDialog = new Dialog_Edit.Builder(
					this);
			editDialog.setTitle("编辑地址");
			editDialog.setCancelable(false);
			editDialog.setMsg(list.get(position).addr);
			editDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The edited text is trimmed and must be non-empty and at most 50
							// characters; on failure a toast is shown and dismiss is skipped.
							String reason = editDialog.edit_sum.getEditableText().toString().trim();
							if ("".equals(reason)) {
								Toast.makeText(
										Activity_AddressMessager.this,
										"地址不能为空", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							if (reason.length() > 50) {
								Toast.makeText(
										Activity_AddressMessager.this,
										"您输入的地址太长了，不能编辑", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							updateAddress(reason, list.get(position).id);
							dialog.dismiss();
						}
					})
					.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateAddress(String address,int id){
		
		System.out.println("======"+address+id);
		// Writes the new text by id, then requeries rather than editing the list entry in place.
		db.updates(address, id);
		String uid = String.valueOf(application.get_userInfo().id);
		list.clear();
		// Refills list from a fresh query with the same type "0"/"1" filter as onCreate; the
		// adapter reads the field, so it displays the new list.
		for (AddressInfo info : db.select(uid)) {
			if ("0".equals(type) ? "0".equals(info.lat) : "1".equals(type) && !"0".equals(info.lat)) {
				list.add(info);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class OnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// Returns the chosen entry's addr, lat and lon as strings in the result bundle and
			// closes, so the caller receives them in its activity result.
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("addr", list.get(index).addr);
			mBundle.putString("lat", list.get(index).lat);
			mBundle.putString("lon", list.get(index).lon);
			mIntent.putExtras(mBundle);
			Activity_AddressMessager.this.setResult(RESULT_OK, mIntent);
			finish();
		}
		
	}
}
