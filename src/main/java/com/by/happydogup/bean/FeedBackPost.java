/*
 * Public mutable fields carry feedback content, contact details, city and device info.
 */
package com.by.happydogup.bean;

public class FeedBackPost {

    public String content;
    public String email;
    public String phone;
    public String city;
    public String os_version;
    public String device;
}
