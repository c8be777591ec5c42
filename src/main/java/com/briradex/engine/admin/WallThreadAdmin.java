/*
 * Wraps a WallThread for an admin list with flag counts, trust figures for the thread and its
 * creator, selected and hidden states, and a display colour. The colour is parsed from the
 * thread's hex string on first request and cached afterwards.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.WallThread;

public class WallThreadAdmin {

	Color color;
	public WallThread wallThread;
	public int flags_pic;
	public int flags_expl;
	public int flags_rude;
	public int flags_all;
	public int flags_copyright;
	public int flags_spam;
	public int flags_underage;
	public int unique_flags;
	public int flagCount;
	public int uniqueFlagCount;
	public String create_time;
	public int trust;
	public String creator_username;
	public int trust_creator;
	public float likesOverFlags;
	
	boolean isSelected;
	private boolean hidden;
	
	public WallThreadAdmin(WallThread wallThread) {
		this.wallThread = wallThread;
		initAdmin();
	}
	
	/**
	 * First call parses wallThread.getColorHex() with Color.valueOf and caches it; later calls
	 * return that same Color, so a later change to the thread's hex is not picked up.
	 */
	public Color getColor() {
		
		if (this.color != null) {
			return color;
		}
		
		this.color = Color.valueOf(wallThread.getColorHex());
		return color;
	}
	
	/**
	 * Besides zeroing the seven per-reason counts and selection, sets create_time and
	 * creator_username to empty text; hidden, trust and the other counts are unchanged.
	 */
	public void initAdmin() {
		isSelected = false;
		flags_pic = 0;
		flags_expl = 0;
		flags_rude = 0;
		flags_all = 0;
		flags_copyright = 0;
		flags_underage = 0;
		flags_spam = 0;
		create_time = "";
		creator_username = "";
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}
	
}
