// Plain stand-in for the Umeng share SDK (com.umeng.socialize), a share/sign-in service that no
// registry serves. Only the platform names the app passes around.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN
}
