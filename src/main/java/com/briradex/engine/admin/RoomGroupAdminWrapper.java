/*
 * Holds one room group's admin fields as public data; the constructor starts the text fields,
 * except wallName, as empty rather than null.
 */
package com.briradex.engine.admin;

public class RoomGroupAdminWrapper {
	public int id;
	public int roomTypeId;
	public String name;
	public String description;
	public String roomTypeName;
	public String imagePath;
	public String wallName;
	public boolean hidden;
	public boolean permanentSpotlight;
	
	
	public RoomGroupAdminWrapper() {
		this.name = "";
		this.roomTypeName = "";
		this.description = "";
		this.imagePath = "";
	}

}
