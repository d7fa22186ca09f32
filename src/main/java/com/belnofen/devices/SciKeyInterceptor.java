/*
 * Carries two boolean settings, both false until set, through plain getters and setters, beside a
 * key calculation method calKey that takes an index string.
 */
package com.belnofen.devices;

/*
密钥计算拦截器，此处未进行实现
* */

public class SciKeyInterceptor {

    /** 是否是所有卡都是国密 */
    boolean allCard;
    /** 是否是所有的国密算法 */
    boolean allCardMth;

    public String calKey(String index) {
        return "";
    }

    public boolean isAllCard() {
        return allCard;
    }

    public void setAllCard(boolean allCard) {
        this.allCard = allCard;
    }

    public boolean isAllCardMth() {
        return allCardMth;
    }

    public void setAllCardMth(boolean allCardMth) {
        this.allCardMth = allCardMth;
    }
}
