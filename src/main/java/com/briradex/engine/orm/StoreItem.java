/*
 * Plain description of one store entry: name, image region and SKU, plus an item type set through
 * init.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;

public class StoreItem {

	private String name;
	private TextureRegion image;
	private String SKU;
	StoreItemType type;
	EngineController game;
	
	public StoreItem (EngineController engine){
		this.game = engine;
	}
	
	public TextureRegion getImage() {
		return image;
	}

	public String getName() {
		return name;
	}
	
	public String getSKU() {
		return SKU;
	}
	
	public void init (StoreItemType type){
		this.type = type;
	}

	public void setImage(TextureRegion image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSKU(String sKU) {
		SKU = sKU;
	}

	


	/**
	 * Kinds of store item passed to init.
	 */
	public static enum StoreItemType{
		AD_FREE,
		ADD_SOUNDS
	}
}
