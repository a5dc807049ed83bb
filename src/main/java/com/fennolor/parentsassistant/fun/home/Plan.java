/*
 * Serializable holder for one plan's id, name and status strings and two string lists for control
 * times and control days. Each field has a plain getter and setter with no checks, and each field
 * stays null until its setter runs. The setters keep the lists they are given by reference.
 */
package com.fennolor.parentsassistant.fun.home;

import java.io.Serializable;
import java.util.List;

public class Plan implements Serializable{

	private String plan_id;
	private String plan_name;
	private String plan_status;
	private List<String> controler_time;
	private List<String> controler_day;
	public void setPlan_id( String plan_id ){
		this.plan_id = plan_id;
	}
	public void setPlan_name( String plan_name ){
		this.plan_name = plan_name;
	}
	public void setPlan_status( String plan_status ){
		this.plan_status = plan_status;
	}
	public void setControler_time( List<String> controler_time ){
		this.controler_time = controler_time;
	}
	public void setControler_day( List<String> controler_day ){
		this.controler_day = controler_day;
	}

	public String getPlan_id(){
		return plan_id;
	}
	public String getPlan_name(){
		return plan_name;
	}
	public String getPlan_status(){
		return plan_status;
	}
	public List<String> getControler_time(){
		return controler_time;
	}
	public List<String> getControler_day(){
		return controler_day;
	}
}
