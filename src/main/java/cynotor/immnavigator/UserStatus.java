/*
 * Plain status holder: visibility, title and date are fixed by the constructor, while the other
 * fields are set afterward.
 */
package cynotor.immnavigator;

import java.util.Calendar;

public final class UserStatus{
	/**
	 * count starts at 0, and label, detail, code and extra stay null until their setters run.
	 */
	private int count;
	private boolean visible = true;
	private String label = null;
	private String detail = null;
	private Calendar date = null;
	private String title = null;
	private String code = null;
	private String extra = null;
	
	/**
	 * These three fields have no setters, and date keeps the given Calendar reference.
	 */
	public UserStatus(boolean visible, String title, Calendar date){
		this.visible = visible;
		this.title = title;
		this.date = date;
	}

	//Getters and Setters
	public void setCount(int count){
		this.count = count;
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	public boolean isVisible(){
		return this.visible;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setDetail(String detail){
		this.detail = detail;
	}
	
	public String getDetail(){
		return this.detail;
	}
	
	public Calendar getDate(){
		return this.date;
	}
	
	public void setCode(String code){
		this.code = code;
	}
	
	public String getLabel(){
		return this.label;
	}
	
	public void setExtra(String extra){
		this.extra = extra;
	}
	
	public int getCount(){
		return this.count;
	}
	
	public String getCode(){
		return this.code;
	}
	
	public String getExtra(){
		return this.extra;
	}
}
