/*
 * Serializable holder for one place, which PlaceHandler passes as an Intent extra.
 */
package cynotor.immnavigator;

import java.io.Serializable;

public final  class PlaceData implements Serializable {
	/**
	 * Every field starts non-null except photo: empty strings, zero coordinates and an id of -1.
	 */
	private String name="";
	private String address="";
	private String phone="";
	private String photo=null;
	private Double longitude=0d;
	private Double latitude=0d;
	private Long id=new Long(-1);
	public String getName() {
		return name;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setId(Long id){this.id=id;}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	/**
	 * setAddress and setPhone ignore null, so those two values stay non-null; setName accepts
	 * null.
	 */
	public void setAddress(String address) {
		if(address!=null)
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		if(phone!=null){
		this.phone = phone;
		}
	}
	public String getPhoto() {
		return photo;
	}
	/**
	 * The photo is Base64 text, which PlaceHandler decodes to bytes before storing it.
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public Double getLongitude() {
		return longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public Long getId() {
		return id;
	}

	
	
}
