/*
 * Plain data holder for one shop's code, name, category, status, remarks, FPS id and name and
 * coordinates, each a String with a getter and setter and no checks, so any value, including null,
 * is stored as given.
 */
package nic.fps.scm;

public class ShopDetails {

	private String code;
	private String name;
	private String category;
	private String status;
	private String remarks;
	private String fpsId;
	private String fpsName;
	/**
	 * Coordinates are kept as text; nothing here parses them, so a caller needing numbers must
	 * convert them itself.
	 */
	private String latitude;
	private String longitude;
	
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFpsId() {
		return fpsId;
	}
	public void setFpsId(String fpsId) {
		this.fpsId = fpsId;
	}
	public String getFpsName() {
		return fpsName;
	}
	public void setFpsName(String fpsName) {
		this.fpsName = fpsName;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	
}
