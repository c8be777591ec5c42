/*
 * Wraps a WallResponse for an admin list with per-reason flag counts, trust and likes-over-flags
 * fields, and independent selected and hidden states, starting unselected, not hidden and zeroed.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.WallResponse;

public class WallResponseAdmin {
	
	Color color;
	public WallResponse wallResponse;
	public int flags_pic;
	public int flags_expl;
	public int flags_rude;
	public int flags_all;
	public int flags_copyright;
	public int flags_spam;
	public int flags_underage;
	public int flagCount;
	public int uniqueFlagCount;
	public String create_time;
	public int trust;
	public float likesOverFlags;
	
	boolean isSelected;
	private boolean hidden;
	
	public WallResponseAdmin(WallResponse responsePost) {
		this.wallResponse = responsePost;
		initAdmin();
	}
	
	/**
	 * Resets the seven per-reason counts and selection only; flagCount, uniqueFlagCount, trust and
	 * hidden are left as they are.
	 */
	public void initAdmin() {
		isSelected = false;
		flags_pic = 0;
		flags_expl = 0;
		flags_rude = 0;
		flags_all = 0;
		flags_copyright = 0;
		flags_spam = 0;
		flags_underage = 0;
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
