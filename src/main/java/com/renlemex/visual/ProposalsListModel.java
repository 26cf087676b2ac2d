/*
 * Holds one proposal's fields as a plain Serializable bean with a getter and setter per field. It
 * is carried through a Bundle from the list adapter to ProposalDlg.
 */
package com.renlemex.visual;

import java.io.Serializable;
import java.util.Date;

public class ProposalsListModel implements Serializable {

	private int _id;
	private long _idApi;
	private int _type;
	/**
	 * Defaults to the moment the object is created, until setDate replaces it.
	 */
	private Date _date = new Date();
	/**
	 * Compared against the fixed and marked priorities; any other value gets no highlight.
	 */
	private int _priority;
	private String _currency;
	private float _rate;
	/**
	 * Stored as a float; the list and the dialog round it to a whole number for display.
	 */
	private float _amount;
	private String _city;
	private String _phone;
	private String _comment;
	private String _region;
	/**
	 * These are Boolean objects and start as null. Callers unbox them directly, so both must be
	 * set before the model reaches the adapter or the dialog.
	 */
	private Boolean _new;
	private Boolean _visible;
	/**
	 * Each of these three is compared with its "yes" constant from Cons; any other value hides the
	 * matching icon.
	 */
	private int _arrive;
	private int _parts;
	private int _trust;

	public void setId(int id) {
		_id = id;
	}

	public int getId() {
		return _id;
	}
	
	public void setIdApi(long id) {
		_idApi = id;
	}
	
	public long getIdApi() {
		return _idApi;
	}

	public void setType(int type) {
		_type = type;
	}

	public int getType() {
		return _type;
	}
	
	public void setDate(Date date) {
		_date = date;
	}
	
	public Date getDate() {
		return _date;
	}
	
	public void setPriority(int p) {
		_priority = p;
	}

	public int getPriority() {
		return _priority;
	}
	
	public void setCurrency(String c) {
		_currency = c;
	}

	public String getCurrency() {
		return _currency;
	}
	
	public void setRate(float r) {
		_rate = r;
	}
	
	public float getRate() {
		return _rate;
	}

	public void setAmount(float a) {
		_amount = a;
	}

	public float getAmount() {
		return _amount;
	}
	
	public void setCity(String s) {
		_city = s;
	}

	public String getCity() {
		return _city;
	}

	public void setPhone(String p) {
		_phone = p;
	}

	public String getPhone() {
		return _phone;
	}

	public void setComment(String c) {
		_comment = c;
	}

	public String getComment() {
		return _comment;
	}

	public void setRegion(String c) {
		_region = c;
	}

	public String getRegion() {
		return _region;
	}

	public void setNew(Boolean n) {
		_new = n;
	}
	
	public Boolean getNew() {
		return _new;
	}
	
	public void setVisible(Boolean v) {
		_visible = v;
	}
	
	public Boolean getVisible() {
		return _visible;
	}

	public void setArrive(int _arrive) {
		this._arrive = _arrive;
	}
	
	public int getArrive() {
		return _arrive;
	}

	public void setParts(int _parts) {
		this._parts = _parts;
	}
	
	public int getParts() {
		return _parts;
	}
	
	public void setTrust(int _trust) {
		this._trust = _trust;
	}
	
	public int getTrust() {
		return _trust;
	}
}
