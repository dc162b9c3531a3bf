package com.ixvara.tumblelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The Facebook user's birthday and gender, kept in their own preferences file.
 */
public class FacebookUserInfo {
	private static final String PREFS_FILE = "facebook_user_info";

	private String _birthday;
	private String _gender;

	public static FacebookUserInfo restore(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		FacebookUserInfo info = new FacebookUserInfo();
		info.setBirthday(pref.getString("birthday", null));
		info.setGender(pref.getString("gender", null));
		return info;
	}

	public void save(Context context) {
		context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
				.putString("birthday", _birthday)
				.putString("gender", _gender)
				.commit();
	}

	public boolean isHaveInfo() {
		return !TextUtils.isEmpty(_birthday) || !TextUtils.isEmpty(_gender);
	}

	public void setBirthday(String birthday) {
		_birthday = birthday;
	}

	public void setGender(String gender) {
		_gender = gender;
	}
}
