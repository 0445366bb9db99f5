/*
 * Keeps the logged-in user's profile: avatar text, mobile number, display name, remark, push
 * permission and a cached avatar bitmap. It also holds the user-type constants. The avatar,
 * display name and remark getters turn null into an empty string. clearData puts every field back
 * to its starting value.
 */
package com.inuker.bluetooth.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.inuker.bluetooth.base.DemoApplication;
import com.inuker.bluetooth.bulltron.R;

/**
 * 当前登录用户的基本信息
 */
public class UserInfo {
    public static final int USER_TYPE_HOME = 0;
    public static final int USER_TYPE_ADMIN = 1;                             //管理员权限
    public static final int USER_TYPE_INSTALL = 2;                         //安装工权限
    public static final int USER_TYPE_SCHOOL_ADMIN = 3;
    public static final int USER_TYPE_SCHOOL_HOLD = 4;
    public static final int USER_TYPE_RUN_HOLD = 5;


    private String Avatar = "";//用户头像(头像信息)
    private String Mobile = "";
    private String DisplayName = "";//用户昵称(用户昵称)
    private String Remark = "";//用户备注
    private Boolean AllowPush = false;//是否允许推送

    private Bitmap bitmap = null;//头像

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Lazily decodes the bundled default user image when no bitmap has been set, then caches it so
     * later calls return the same Bitmap. The application instance must already exist for the
     * resource lookup to work.
     */
    public Bitmap getImageBitmap() {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(DemoApplication.getInstance().getResources(), R.drawable.user_logo);
        }
        return bitmap;
    }

    public String getAvatar() {
        // Null-safe: a null set through setAvatar reads back as "". The mobile getter has no such
        // guard.
        return Avatar == null ? "" : Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getDisplayName() {
        return DisplayName == null ? "" : DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getRemark() {
        return Remark == null ? "" : Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    /**
     * Also drops the cached bitmap, so the next getImageBitmap call decodes the default image
     * again.
     */
    public void clearData() {
        Avatar = "";
        Mobile = "";
        DisplayName = "";
        Remark = "";
        bitmap = null;
        AllowPush = false;
    }

    /**
     * Boxed value; it starts false but reads back as null if setAllowPush was given null.
     */
    public Boolean getAllowPush() {
        return AllowPush;
    }

    public void setAllowPush(Boolean allowPush) {
        AllowPush = allowPush;
    }
}
