/*
 * Plain record of a user's tracking, moderation and device fields, filled and read by outside
 * code. Its one behavior is calculateMuteTime, which derives mutedForHours from the later of the
 * two mute expiry timestamps.
 */
package com.briradex.engine.orm;

import java.math.BigDecimal;
import java.util.List;

public class UserTrackerWrapper {
	
	public String id;
	public int uniqueFlagCount;
	public int trust;
	public int trust_content;
	public int loginDays;
	public String email;
	public String username;
	public String locale;
	public String ip;
	public String fingerprint;
	public String serial; 
	public String gsf_id;
	public String imei;
	public int age;
	public String lastAppName;
	public float lastAppVersion;
	public long full_mute_exp;
	public long soft_mute_exp;
	public String facebook_id;
	
	/**
	 * Set by calculateMuteTime: hours left on the mute, rounded to two decimals, or 0 when neither
	 * expiry is positive.
	 */
	public float mutedForHours;
	
	public int blockedByCount;
	public int blockedByCountTemp;
	public int flagCount;
	public int friendsCount;
	public int likes;
	public float likesOverFlags;
	public int friendedByCount;  
	
	//ios device tracker
	public boolean ios_token_active;
	public boolean ios_token_banned;
	public boolean ios_token_bit0;
	public boolean ios_token_bit1;
	public int ios_http_code;
	public String ios_http_message;
	public String last_platform;
	
	public String regAppName;
	public float regAppVersion;
	
	public String last_login;
	public String create_time;          
	
	public String deviceModel;          
	public String deviceEmail;          
	public String last_ios_device_token;
	
	public String last_ios_device_token_short;
	
	public String uuid;
	
	public String reportinUsernamesPretty;
	
	public List<String> reportingUserNames;
	
	/**
	 * Takes the later of full_mute_exp and soft_mute_exp, as millisecond timestamps compared with
	 * System.currentTimeMillis, and converts the time left to hours. For example, 90 minutes left
	 * is 5400000 ms, which gives 1.5. An expiry that has already passed gives a negative value.
	 */
	public void calculateMuteTime() {
		mutedForHours = 0;
		if (full_mute_exp > 0 || soft_mute_exp > 0) {
			if (full_mute_exp > soft_mute_exp) {
				mutedForHours = (full_mute_exp-System.currentTimeMillis()) / 1000f / 60f / 60f;
			} else {
				mutedForHours = (soft_mute_exp-System.currentTimeMillis()) / 1000f / 60f / 60f;
			}
			// Rounds half up to two places through BigDecimal, so 1.23456 becomes 1.23.
			mutedForHours = new BigDecimal(mutedForHours).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
		}
	}
}
