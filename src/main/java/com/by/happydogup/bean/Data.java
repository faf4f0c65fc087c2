/*
 * Plain holder for five list-typed fields, each with a matching setter and getter that have no
 * checks or side effects. The implicit constructor leaves every field null, so a getter returns
 * null until its setter has run. Each setter simply replaces the stored reference.
 */
package com.by.happydogup.bean;

public class Data {
    //诗歌
    private ShigeList shigeList;

    public void setShigeList(ShigeList shigeList) {
        this.shigeList = shigeList;
    }

    public ShigeList getShigeList() {
        return shigeList;
    }

    //儿歌
    private ErgeList  ergeList;

    public void setErgeList(ErgeList ergeList) {
        this.ergeList = ergeList;
    }

    public ErgeList getErgeList() {
        return ergeList;
    }

    //相声
    private XiangshengList xiangshengList;

    public void setXiangshengList(XiangshengList xiangshengList) {
        this.xiangshengList = xiangshengList;
    }

    public XiangshengList getXiangshengList() {
        return xiangshengList;
    }

    //童谣
    private TongyaoList tongyaoList;

    public void setTongyaoList(TongyaoList tongyaoList) {
        this.tongyaoList = tongyaoList;
    }

    public TongyaoList getTongyaoList() {
        return tongyaoList;
    }

    //节日
    private JieriList jieriList;

    public void setJieriList(JieriList jieriList) {
        this.jieriList = jieriList;
    }

    public JieriList getJieriList() {
        return jieriList;
    }
}
