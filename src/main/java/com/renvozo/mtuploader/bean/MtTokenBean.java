/*
 * Holds token data for two upload services as two MtTokenItem entries, plus a list of strings in
 * order, with TYPE_QINIU and TYPE_MEITU as the two type names.
 */
package com.renvozo.mtuploader.bean;

import java.util.List;

public class MtTokenBean{
    public static final String TYPE_QINIU = "qiniu";
    public static final String TYPE_MEITU = "mtyun";
    /**
     * Stored as given: nothing here checks that its entries match the type constants or that
     * either item is set.
     */
    private List<String> order;
    private MtTokenItem qiniu;
    private MtTokenItem mtyun;
    public List<String> getOrder() {
        return order;
    }

    public void setOrder(List<String> order) {
        this.order = order;
    }

    public MtTokenItem getQiniu() {
        return qiniu;
    }

    public void setQiniu(MtTokenItem qiniu) {
        this.qiniu = qiniu;
    }

    public MtTokenItem getMtyun() {
        return mtyun;
    }

    public void setMtyun(MtTokenItem mtyun) {
        this.mtyun = mtyun;
    }

}
