/*
 * Lists names stored locally through Db_Name, lets the user edit or delete one through a per-row
 * menu, and returns the tapped name to the caller. The list field is shared by onCreate, the
 * adapter, delete, updatename and the item click, and every change to it is followed by
 * notifyDataSetChanged. Rows are loaded only when the application has user info; otherwise only
 * the empty text is shown.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Edit;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.db.Db_Name;
import com.evtetro.vch.db.NameInfo;

import java.util.ArrayList;
import java.util.List;

public class Activity_NameMessager extends Activity_Base {
	List<NameInfo> list = new ArrayList<NameInfo>();
	TextView show_nametv;
	ListView list_name;
	private JoyeeApplication application;
	NameAdapter adapter = null;
	Db_Name db;
	RelativeLayout layout;
	/**
	 * Menu entries for the row button: index 0 leads to update and index 1 to delete.
	 */
	final String[] items = { "编辑", "删除" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		application = JoyeeApplication.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_name_messager);
		layout = (RelativeLayout) findViewById(R.id.namemessager_layout);
		SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("常用姓名", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		db = new Db_Name(this);
		initView();
		// Rows come from db.select() and are not filtered by the user; a null result shows only
		// the empty text.
		if (application.get_userInfo() != null) {
			// Rows come from db.select(), not filtered by the user; a null result shows only the
			// empty text.
			List<NameInfo> temp_list = db.select();
			list = temp_list;
			if (temp_list != null) {
				if (temp_list.size() > 0) {
					list_name.setVisibility(View.VISIBLE);
					show_nametv.setVisibility(View.GONE);
					adapter = new NameAdapter(Activity_NameMessager.this);
					list_name.setAdapter(adapter);
					// The tap listener is only attached when there are rows to show.
					list_name.setOnItemClickListener(new OnItemClick());

				} else {
					list_name.setVisibility(View.GONE);
					show_nametv.setVisibility(View.VISIBLE);
				}

			} else {

				show_nametv.setVisibility(View.VISIBLE);
			}
		} else {
			show_nametv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除
	 * 
	 * @param position
	 */
	private void delete(final int position) {
		// Removes the row from the database by its name, then from memory, then refreshes; once
		// the last row is gone the empty text replaces the list.
		db.delete(list.get(position).name);
		list.remove(position);
		adapter.notifyDataSetChanged();
		if (list.size() == 0) {
			list_name.setVisibility(View.GONE);
			show_nametv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改
	 * 
	 * @param position
	 */
	private void update(final int position) {
		try {
			Dialog_Edit.Builder editDialog = new Dialog_Edit.Builder(Activity_NameMessager.this);
			editDialog.setTitle("编辑地址");
			// Not cancelable, so only the two buttons close the dialog.
			editDialog.setCancelable(false);
			editDialog.setMsg(list.get(position).name);
			editDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The trimmed text must be non-empty and at most 50 characters; either failure
					// shows a toast and leaves the dialog open.
					String reason = editDialog.edit_sum.getEditableText().toString().trim();
					if ("".equals(reason)) {
						Toast.makeText(Activity_NameMessager.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
					} else if (reason.length() > 50) {
						Toast.makeText(Activity_NameMessager.this, "您输入的姓名太长了，不能编辑", Toast.LENGTH_SHORT).show();
					} else {
						updatename(reason, list.get(position).id);
						dialog.dismiss();
					}
				}
			}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param name
	 *            要修改的收货人
	 * @param id
	 *            id号
	 */
	private void updatename(String name, int id) {
		System.out.println("======" + name + id);
		db.updates(name, id);
		list.clear();
		// The adapter reads this field, so the new result is what it shows next; a null result
		// gives a count of 0.
		list = db.select();
		adapter.notifyDataSetChanged();

	}

	private void initView() {
		show_nametv = (TextView)findViewById(R.id.show_nametv);
		list_name = (ListView)findViewById(R.id.list_name);
	}

	@Override
	public void TopLeftButtonClick() {
		this.finish();
		super.TopLeftButtonClick();
	}

	class NameAdapter extends BaseAdapter {

		private NameAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		private LayoutInflater mInflater;
		MyHolder holder;

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// Rows are reused: a new view stores its holder as the tag and later binds read it
			// back.
			if (view == null) {
				holder = new MyHolder();
				view = mInflater.inflate(R.layout.item_address, null);
				holder.item_name = (TextView) view.findViewById(R.id.item_addr);
				holder.img_del = (ImageView) view.findViewById(R.id.img_del);
				view.setTag(holder);
			} else {
				holder = (MyHolder) view.getTag();
			}
			holder.item_name.setText("    " + list.get(position).name);
			// The listener is rebuilt on each bind so the captured position matches the row
			// currently shown, including after a delete refresh.
			holder.img_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(Activity_NameMessager.this).setTitle("选择操作").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								update(position);
							} else if (item == 1) {
								delete(position);
							}
						}
					}).show();
				}
			});
			return view;
		}

		class MyHolder {
			TextView item_name;
			ImageView img_del;
		}
	}

	private class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Returns the tapped name under the key "name" with RESULT_OK and closes this screen.
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", list.get(position).name);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			Activity_NameMessager.this.finish();
		}
	}

}
