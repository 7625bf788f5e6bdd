/*
 * Exposes the signed-in user's account values only through getters; with no setters or constructor
 * arguments, instances get their values by field-level filling such as JSON parsing, and unfilled
 * numbers stay 0 and booleans false.
 */
package evnotec.suno.udio.ai.service.vo;

import androidx.annotation.Keep;

/**
 * The signed-in user as /user/userinfo sends it; cached as JSON by UserHelper. expireTime is in
 * epoch milliseconds.
 */
@Keep
public class UserInfoBean {
    private String userid;
    /**
     * Point balance; UserInfoBeanKt.getUserPoint turns it into badge text.
     */
    private int point;
    private int templatePoint;
    private int separatePoint;
    private long expireTime;
    /**
     * vip, forever and infinitePoint are separate flags; no getter combines them.
     */
    private boolean vip;
    private boolean forever;
    private boolean infinitePoint;
    private String nickname;
    private String headImageUrl;

    public String getUserid() {
        return userid;
    }

    public int getPoint() {
        return point;
    }

    public int getTemplatePoint() {
        return templatePoint;
    }

    public int getSeparatePoint() {
        return separatePoint;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isForever() {
        return forever;
    }

    public boolean isInfinitePoint() {
        return infinitePoint;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }
}
