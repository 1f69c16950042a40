/*
 * A view that shows a name and holds an address, and acts on its own clicks. The constructor used
 * decides what a click does. A click either resets the owning ViewFileActivity's browsing state to
 * that address and reloads it, or asks a CheckFolderDialog to navigate there.
 */
package com.smart.p2p.superfile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.activity.ViewFileActivity;
import com.smart.p2p.superfile.dialog.CheckFolderDialog;

public class AddressButton extends LinearLayout implements View.OnClickListener{

	/**
	 * category is stored as active and copied into the activity's categoryMode on click; listener
	 * stays null, so clicks take the activity branch.
	 */
	public AddressButton(ViewFileActivity activity , String address , String name ,boolean category) {
		super(activity);
		this.activity = activity;
		LayoutInflater.from(activity).inflate(R.layout.view_address_btn, this);
		((TextView)findViewById(R.id.address)).setText(name);
		this.address = address;
		this.active = category;
		this.setOnClickListener(this);
	}
	
	/**
	 * activity is left null, so onClick falls through to the dialog branch; active keeps its
	 * default false and is not read on this path.
	 */
	public AddressButton(Context context , CheckFolderDialog dialog , String address , String name) {
		super(context);
		this.listener = dialog;
		LayoutInflater.from(context).inflate(R.layout.view_address_btn, this);
		((TextView)findViewById(R.id.address)).setText(name);
		this.address = address;
		this.setOnClickListener(this);
	}

	String address;
	
	boolean active;
	
	ViewFileActivity activity;
	CheckFolderDialog listener;

	@Override
	public void onClick(View v) {
		// Fields are set one by one and the screen is then refreshed by calling onResume directly,
		// so every field must be assigned before that call; with neither activity nor listener
		// set, a click does nothing.
		if(activity!=null){
			//改变categoryMode
			activity.categoryMode = active;
			//用户选中了文件类型：
			activity.currentPath = address;
	        //清楚搜索条件
	        activity.searchKeyword = null;
	        activity.searchAll = false;
	        //重设文件类型，以防是路径的情况
			activity.fileType = 6;
	        //刷新activity
	        activity.onResume();
		}else if(listener!=null){
			listener.navigateTo(address);
		}
	}

}
