/*
 * Wraps a UserCG with moderation data for an admin view: per-reason flag counts, VIP details, a
 * selection state and moderator-action trackers. The constructor blanks the text fields and then
 * calls initAdmin; getActionTracker hands out a tracker and remembers it as the last focused one.
 */
package com.briradex.engine.admin;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserTrackerWrapper;

import java.sql.Timestamp;
import java.util.Date;

public class UserCGAdmin {
	
	public UserCG user;
	public UserTrackerWrapper userTracker;
	
	/*
	 * Admin
	 */
	public int flags_pic;
	public int flags_expl;
	public int flags_rude;
	public int flags_spam;
	public int flags_copy;
	public int flags_underage;
	public int flags_all;
	public int unique_flags;
	public boolean has_vip;
	public String gift_expiration;
	public boolean gifted_vip;
	public Timestamp latest_vip_acquisition;
	public String gp_purchase_id;
	public boolean subscription_vip;
	public boolean admin_gifted_vip;
	public int vip_days_count;
	public int vip_tier_addon_id;
	public int vip_tier_id;
	public String vip_tier_addon_notes;
	public String vip_tier_name;
	
	public ModUserActionTracker lastFocusedAction;
	
	public UserCGAdmin(UserCG user) {
		this.user = user;
		this.vip_tier_addon_notes = "";
		this.vip_tier_name = "";
		this.gift_expiration = "";
		initAdmin();
	}
	
	/**
	 * Each call builds a new, empty tracker and makes it lastFocusedAction, replacing the earlier
	 * one; actionId plays no part in the result.
	 */
	public ModUserActionTracker getActionTracker(long actionId) {
		ModUserActionTracker tracker = new ModUserActionTracker();
		lastFocusedAction = tracker;
		return tracker;
	}
	
	boolean isSelected;
	
	/**
	 * Clears selection and the pic, expl, rude and all counts; the other flag counts and VIP
	 * fields keep their current values.
	 */
	public void initAdmin() {
		isSelected = false;
		flags_pic = 0;
		flags_expl = 0;
		flags_rude = 0;
		flags_all = 0;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * Selecting calls doWobble on the user's avatar, so user and user.avatar must be non-null
	 * then; deselecting makes no call.
	 */
	public void setSelected(boolean selected) {
		isSelected = selected;
		
		if (isSelected) {
			user.avatar.doWobble();
		}
	}
	
	/**
	 * Non-static inner class, so each instance belongs to a UserCGAdmin, as getActionTracker
	 * creates it.
	 */
	public class ModUserActionTracker {
		public int user_id_mod;
		public int user_id_target;
		public String action;
		public String mod_comments;
		public long action_time;
		public String pretty_action_time;
		public int value;
		public String pretty_mute_time_left;
		
		/**
		 * Keeps the epoch milliseconds and a Date.toString text of them, rendered in the JVM's
		 * default time zone.
		 */
		public void setActionTime(long action_time) {
			this.action_time = action_time;
			Date date = new Date(action_time);
			this.pretty_action_time = date.toString();
		}
	}
	
}
