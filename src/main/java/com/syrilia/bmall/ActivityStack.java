/*
 * Keeps a static, process-wide list of activities used as a back stack. addAct appends to it, back
 * drops the top entry, and backTo finishes and drops every entry above a given index.
 */
package com.syrilia.bmall;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	private static List<Activity> acts;
	private static ActivityStack INSTANCE = null;
	
	private ActivityStack(){
	    if(acts == null) acts = new ArrayList<Activity>();
	}
	
	public static ActivityStack mySingle(){
		// INSTANCE stays null, so each call builds a new object, but all of them share the one
		// static list.
		return INSTANCE == null ? new ActivityStack() : INSTANCE;
	}
	
	public void addAct(Activity act) {
		Log.i("添加前act--------------：",acts.size()+"");
		acts.add(act);
			 Log.i("添加后act--------------：",acts.size()+"");
	}
	
	public void back(){
		int len = acts.size()-1;
		for(int i=acts.size()-1; i>=0; i--){
			 // Only the last element is removed, and finish() is not called on it. An empty list
			 // gives len -1, and the loop does nothing.
			 if(i==len) acts.remove(i);		
		}
		Log.i("back后act--------------：",acts.size()+"");
	}
	
	public void backTo(int num){
		for(int i=acts.size()-1; i>=0; i--){
			// Example: with 4 entries and num 1, indices 3 and 2 are finished and removed, leaving
			// 0 and 1.
			if(i>num) {acts.get(i).finish();acts.remove(i); };	//num=0表示退到根
		}
	}
}
