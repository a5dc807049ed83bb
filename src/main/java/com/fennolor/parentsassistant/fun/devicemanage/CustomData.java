/*
 * Holds one client's image string and name, set once in the constructor and only readable
 * afterwards.
 */
package com.fennolor.parentsassistant.fun.devicemanage;

public class CustomData {

	private String clientimage;
	private String clientname;

	public CustomData(String clientimage, String clientname) {
		this.clientimage = clientimage;
		this.clientname = clientname;
	}

	public String getClientImage() {
		return clientimage;
	}

	public String getClientName() {
		return clientname;
	}
}
