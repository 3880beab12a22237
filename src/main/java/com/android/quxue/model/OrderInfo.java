/*
 * Describes one order: number, type, status, amounts, course, teacher, course icon, course count,
 * contact phone and student name. The status is an int, while the amounts and the type stay
 * strings as received. Being Serializable, an order can be passed along whole.
 */
package com.android.quxue.model;

import java.io.Serializable;

/** One order (orderStatus 0..6, orderType 3001/3002). */
public class OrderInfo implements Serializable {
	/**
	 * Kept fixed so an order serialized by this class can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	private String orderNo;
	private String orderType;
	private int orderStatus;
	private String orderAmount;
	private String courseAmount;
	private String courseName;
	private String teacherName;
	private String courseIconUrl;
	private String courseNum;
	private String contactPhone;
	private String stuName;

	public String getOrderNo() { return orderNo; }
	public String getOrderType() { return orderType; }
	public int getOrderStatus() { return orderStatus; }
	public String getOrderAmount() { return orderAmount; }
	public String getCourseAmount() { return courseAmount; }
	public String getCourseName() { return courseName; }
	public String getTeacherName() { return teacherName; }
	public String getCourseIconUrl() { return courseIconUrl; }
	public String getCourseNum() { return courseNum; }
	public String getContactPhone() { return contactPhone; }
	public String getStuName() { return stuName; }
}
