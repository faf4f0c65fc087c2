package com.by.happydogup.bean;

/**
 * Only declares the dog's attributes. It has no accessors and nothing in it is read or written
 * here.
 */
public class Dog {//狗狗的全属性

    private int healthyRes;//抗病性

    private int hungerRes;//抗饿性

    private int moodResHu;//抗郁性

    private int moodResHe;//抗痛性

    private int diePoint;//死亡点

    private int growUp;//成长性

    private int mood;//情绪性

    private int healthy;//健康性

    private int hunger;//饥饿性

}
