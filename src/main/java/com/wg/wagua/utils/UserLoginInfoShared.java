/*
 * Persists location details and the logged-in user's profile in two private SharedPreferences
 * files: "latlong" holds coordinates, address, city and a selected-city snapshot, and "loginInfo"
 * holds the profile, two signature strings and a per-user count. Every method reopens its file
 * from the given Context and stores it in the static shared field, so that field only reflects the
 * latest call and carries no state between calls. Writes use commit, which saves to disk before
 * returning. Missing keys read back as empty strings, false or 0.0, except the count, which reads
 * back as 1.
 */
package com.wg.wagua.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wg.wagua.domain.UserInfo;

public class UserLoginInfoShared {
	public static String USER_ADDRESS_DETAIL = "address_key";
	private static SharedPreferences shared;
	public static final String NAME_SHARED = "loginInfo";
	public static final String NAME_LATITUDE = "latlong";

	/**
	 * 当前经纬度
	 */
	public static void setLatLng(Context context, double longitude,
			double latitude) {
		// Doubles are narrowed to float because only floats are stored, so digits beyond about
		// seven significant figures are lost and a value read back may differ slightly from the
		// one passed in.
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		ed.putFloat("Longitude", (float) longitude);
		ed.putFloat("Latitude", (float) latitude);
		ed.commit();
	}

	public static float[] getLatLng(Context context) {
		float[] latlng = new float[2];
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		// Index 0 is longitude and index 1 latitude; both are 0.0 when never set or after
		// clearLatLong, so a real 0,0 position looks the same as no position.
		latlng[0] = shared.getFloat("Longitude", 0.0f);
		latlng[1] = shared.getFloat("Latitude", 0.0f);
		return latlng;
	}

	public static void setAddress(Context context, String address) {
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		ed.putString("address", address);
		ed.commit();
	}

	public static String getAddress(Context context) {
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		return shared.getString("address", "");
	}
	public static void setCity(Context context, String city) {
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		ed.putString("city", city);
		ed.commit();
	}

	
	public static String getCity(Context context) {
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		return shared.getString("city", "");
	}
	/**
	 * 登陆用户信息
	 */
	public static void setLoginInfo(Context context, UserInfo userInfo) {
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Each UserInfo field is saved under its own key, and getUserInfo must read the same key
		// names for a save-and-load round trip to work.
		ed.putString("id", userInfo.Id);
		ed.putString("nick", userInfo.nick);
		ed.putString("icon", userInfo.icon);
		ed.putString("phone", userInfo.phone);
		ed.putBoolean("sex", userInfo.sex);
		ed.putString("pubGuaNum", userInfo.pubGuaNum);
		ed.putString("waGuaNum", userInfo.waGuaNum);
		ed.putString("pubAtyNum", userInfo.pubAtyNum);
		ed.putString("keepGuaNum", userInfo.keepGuaNum);
		ed.putString("keepAtyNum", userInfo.keepAtyNum);
		ed.putString("point", userInfo.point);
		ed.putBoolean("hasFouce", userInfo.hasFouce);
		ed.putString("sign", userInfo.sign);
		ed.putString("type", userInfo.type);
		ed.putString("AddTime", userInfo.AddTime);
		ed.putString("UpdateTime", userInfo.UpdateTime);
		ed.commit();
	}

	public static UserInfo getUserInfo(Context context) {
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		// A new UserInfo is returned even when nothing was saved; its fields then hold empty
		// strings and false, so an empty Id marks that case.
		UserInfo userInfo = new UserInfo();
		userInfo.Id = shared.getString("id", "");
		userInfo.nick = shared.getString("nick", "");
		userInfo.icon = shared.getString("icon", "");
		userInfo.phone = shared.getString("phone", "");
		userInfo.sex = shared.getBoolean("sex", false);
		userInfo.pubGuaNum = shared.getString("pubGuaNum", "");
		userInfo.waGuaNum = shared.getString("waGuaNum", "");
		userInfo.pubAtyNum = shared.getString("pubAtyNum", "");
		userInfo.keepGuaNum = shared.getString("keepGuaNum", "");
		userInfo.keepAtyNum = shared.getString("keepAtyNum", "");
		userInfo.point =  shared.getString("point", "");
		userInfo.hasFouce = shared.getBoolean("hasFouce", false);
		userInfo.sign = shared.getString("sign", "");
		userInfo.type = shared.getString("type", "");
		userInfo.AddTime = shared.getString("AddTime", "");
		userInfo.UpdateTime = shared.getString("UpdateTime", "");
		return userInfo;
	}

	public static void clearLoginInfo(Context context) {
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Clearing wipes the whole loginInfo file, which also removes the sig, javasig and count
		// entries, not only the profile.
		ed.clear();
		ed.commit();
	}

	public static void clearLatLong(Context context) {
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Zeros are written instead of removing the keys, so getLatLng afterwards returns the same
		// as before any location was set.
		ed.putFloat("Longitude", 0.0f);
		ed.putFloat("Latitude", 0.0f);
		ed.commit();
	}

	public static void clearSelectCity(Context context) {
		shared = context.getSharedPreferences(NAME_LATITUDE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// The current coordinates and city are read through getLatLng and getCity before this
		// editor commits, so the select_ keys receive the last committed values and any earlier
		// selection is overwritten.
		float[] latLng = getLatLng(context);
		ed.putFloat("select_longitude", latLng[0]);
		ed.putFloat("select_latitude", latLng[1]);
		ed.putString("select_city", getCity(context));
		ed.commit();
	}
	
	public static void clearAllData(Context context) {
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Same effect as clearLoginInfo: everything in loginInfo is removed, while the latlong
		// file is left untouched.
		ed.clear();
		ed.commit();
	}

	public static void setSig(Context context,String sigStr){
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		ed.putString("sig", sigStr);
		ed.commit();
	
	}
	public static void setJavaSig(Context context,String javaSig){
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		ed.putString("javasig", javaSig);
		ed.commit();
	
	}
	public static String getSig(Context context) {
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		return shared.getString("sig", "");
	}
	public static String getJavaSig(Context context) {
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		return shared.getString("javasig", "");
	}
	
	public static void setCount(Context context,String uid,int count){
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shared.edit();
		// Uid and count are stored together so a reader can tell which user the count belongs to.
		ed.putString("uidForCount", uid);
		ed.putInt("count", count);
		ed.commit();
	
	}
	public static String[] getCount(Context context){
		shared = context.getSharedPreferences(NAME_SHARED, Context.MODE_PRIVATE);
		String uid = shared.getString("uidForCount", "");
		// Defaults to 1, not 0, when never set; for example, a fresh install returns {"", "1"},
		// with the count turned into a string.
		int count = shared.getInt("count", 1);
		String[] count_info = {uid,count+""};
		return count_info;
	
	}
}
