/*
 * A plain holder with no parsing: every field is filled through its setters and starts as null or
 * false.
 */
package com.priravan.pictalk.data;

/**
 * One phone-book contact (phone table row): the contact id, its display name and its number in
 * international digits without '+', and whether that number is a cellphone.
 */
public class ContactData {

	private String id;
	private String userName;
	private String phoneNumber;
	private boolean cellphone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * A contact built without setCellphone reads as not a cellphone.
	 */
	public boolean isCellphone() {
		return cellphone;
	}

	public void setCellphone(boolean cellphone) {
		this.cellphone = cellphone;
	}
}
