/*
 * Holds a String date with twelve numeric readings: an m_ group, an s_ group, rem and rhr, each
 * with a getter and setter, plus a toString that lists all thirteen fields. No arithmetic or
 * checking is done, so units and ranges are whatever the supplier of the values used.
 */
package com.torsarex.ehealth.bean;

import java.io.Serializable;

public class Trends implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable across builds while the fields stay
	 * compatible; change it only when they are not.
	 */
	private static final long serialVersionUID = 3895451267221927576L;

	/**
	 * Kept as text; no date format is parsed or enforced.
	 */
	private String date; 
	/**
	 * Numeric fields default to 0, so an absent reading looks the same as a zero one.
	 */
	private int m_steps; 
	/**
	 * Only m_calories and m_distance are double; the other ten readings are int.
	 */
	private double m_calories; 
	private int m_active_time; 
	private double m_distance;
	private int s_awakenings; 
	private int s_bedtime; 
	private int s_sound; 
	private int s_light; 
	private int s_duration;
	private int rem; 
	private int s_awake; 
	private int rhr;
	
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getM_steps() {
		return m_steps;
	}
	public void setM_steps(int m_steps) {
		this.m_steps = m_steps;
	}
	public double getM_calories() {
		return m_calories;
	}
	public void setM_calories(double m_calories) {
		this.m_calories = m_calories;
	}
	public int getM_active_time() {
		return m_active_time;
	}
	public void setM_active_time(int m_active_time) {
		this.m_active_time = m_active_time;
	}
	public double getM_distance() {
		return m_distance;
	}
	public void setM_distance(double m_distance) {
		this.m_distance = m_distance;
	}
	public int getS_awakenings() {
		return s_awakenings;
	}
	public void setS_awakenings(int s_awakenings) {
		this.s_awakenings = s_awakenings;
	}
	public int getS_bedtime() {
		return s_bedtime;
	}
	public void setS_bedtime(int s_bedtime) {
		this.s_bedtime = s_bedtime;
	}
	public int getS_sound() {
		return s_sound;
	}
	public void setS_sound(int s_sound) {
		this.s_sound = s_sound;
	}
	public int getS_light() {
		return s_light;
	}
	public void setS_light(int s_light) {
		this.s_light = s_light;
	}
	public int getS_duration() {
		return s_duration;
	}
	public void setS_duration(int s_duration) {
		this.s_duration = s_duration;
	}
	public int getRem() {
		return rem;
	}
	public void setRem(int rem) {
		this.rem = rem;
	}
	public int getS_awake() {
		return s_awake;
	}
	public void setS_awake(int s_awake) {
		this.s_awake = s_awake;
	}
	public int getRhr() {
		return rhr;
	}
	public void setRhr(int rhr) {
		this.rhr = rhr;
	}
	@Override
	public String toString() {
		return "Trends [date=" + date + ", m_steps=" + m_steps
				+ ", m_calories=" + m_calories + ", m_active_time="
				+ m_active_time + ", m_distance=" + m_distance
				+ ", s_awakenings=" + s_awakenings + ", s_bedtime=" + s_bedtime
				+ ", s_sound=" + s_sound + ", s_light=" + s_light
				+ ", s_duration=" + s_duration + ", rem=" + rem + ", s_awake="
				+ s_awake + ", rhr=" + rhr + "]";
	}
	
	
	
	
}
