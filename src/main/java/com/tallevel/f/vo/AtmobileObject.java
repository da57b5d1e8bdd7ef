package com.tallevel.f.vo;

/**
 * A row object of AtmobileDao, identified by its _ID.
 */
public class AtmobileObject {
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
