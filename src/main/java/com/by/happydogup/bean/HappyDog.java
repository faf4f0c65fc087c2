/*
 * Mutable entity for one dog record. Its thirteen fields map one-to-one onto the columns of the
 * "Dog" table that HappyDogDao creates, and HappyDogDao fills instances either through the
 * all-fields constructor or through the setters. No value is range-checked or clamped here, so
 * callers must enforce any limits on hunger, health or mood.
 */
package com.by.happydogup.bean;

public class HappyDog {//狗狗的全属性

    /**
     * Stored as the table's _id column; after an insert HappyDogDao writes the returned row id
     * back here.
     */
    private long id;

    /**
     * The only fractional stat; it is persisted as a REAL column and read back with getFloat.
     */
    private float growUp;//成长性

    private int hunger;//饥饿性

    private int health;//健康性

    private int mood;//情绪性

    private long birthTime;

    /**
     * Persisted as integer 1 or 0, and any nonzero stored value reads back as true.
     */
    private boolean isLife;//是否还活着

    private long time;//狗狗当前时间

    private int hungerRes;//抗饿性

    private int healthyRes;//抗病性

    private int moodResHu;//抗郁性

    private int moodResHe;//抗痛性

    private int diePoint;//死亡点

    /**
     * Parameter order matches the cursor offsets 0 to 12 used by HappyDogDao.readEntity, so
     * reordering parameters means changing that call too.
     */
    public HappyDog(long id, float growUp, int hunger, int health, int mood,
                    long birthTime, boolean isLife, long time, int hungerRes,
                    int healthyRes, int moodResHu, int moodResHe, int diePoint) {
        this.id = id;
        this.growUp = growUp;
        this.hunger = hunger;
        this.health = health;
        this.mood = mood;
        this.birthTime = birthTime;
        this.isLife = isLife;
        this.time = time;
        this.hungerRes = hungerRes;
        this.healthyRes = healthyRes;
        this.moodResHu = moodResHu;
        this.moodResHe = moodResHe;
        this.diePoint = diePoint;
    }

    /**
     * Leaves every number at zero and isLife false until the setters or HappyDogDao's in-place
     * readEntity fill them.
     */
    public HappyDog() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getGrowUp() {
        return growUp;
    }

    public void setGrowUp(float growUp) {
        this.growUp = growUp;
    }

    public int getHunger() {
        return hunger;
    }

    public void setHunger(int hunger) {
        this.hunger = hunger;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Named getIsLife rather than isLife; HappyDogDao uses this name when binding values.
     */
    public boolean getIsLife() {
        return isLife;
    }

    public void setIsLife(boolean isLife) {
        this.isLife = isLife;
    }

    public int getHungerRes() {
        return hungerRes;
    }

    public void setHungerRes(int hungerRes) {
        this.hungerRes = hungerRes;
    }

    public int getHealthyRes() {
        return healthyRes;
    }

    public void setHealthyRes(int healthyRes) {
        this.healthyRes = healthyRes;
    }

    public int getMoodResHu() {
        return moodResHu;
    }

    public void setMoodResHu(int moodResHu) {
        this.moodResHu = moodResHu;
    }

    public int getMoodResHe() {
        return moodResHe;
    }

    public void setMoodResHe(int moodResHe) {
        this.moodResHe = moodResHe;
    }

    public int getDiePoint() {
        return diePoint;
    }

    public void setDiePoint(int diePoint) {
        this.diePoint = diePoint;
    }

    public long getBirthTime() {
        return birthTime;
    }

    public void setBirthTime(long birthTime) {
        this.birthTime = birthTime;
    }
}
