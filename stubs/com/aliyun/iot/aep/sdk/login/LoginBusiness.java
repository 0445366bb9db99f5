/*
 * Stand-in for the Aliyun IoT SDK's sign-in: signs in to the in-process IoT cloud stand-in with an
 * auth code that the account server stand-in registered there (IoTCloudStandIn.acceptAuthCode).
 */
package com.aliyun.iot.aep.sdk.login;

import standin.IoTCloudStandIn;

public final class LoginBusiness {

    /** The signed-in user; every field is null when nobody is signed in. */
    public static class UserInfo {
        public String userEmail;
        public String userPhone;
        public String userNick;
    }

    private LoginBusiness() {
    }

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        IoTCloudStandIn.onMain(() -> {
            if (IoTCloudStandIn.get().login(authCode)) {
                callback.onLoginSuccess();
            } else {
                callback.onLoginFailed(401, "auth code not accepted");
            }
        }, 0);
    }

    /** There is no sign-in page: this succeeds only when a session already exists. */
    public static void login(ILoginCallback callback) {
        IoTCloudStandIn.onMain(() -> {
            if (isLogin()) {
                callback.onLoginSuccess();
            } else {
                callback.onLoginFailed(401, "not signed in");
            }
        }, 0);
    }

    public static boolean isLogin() {
        return IoTCloudStandIn.get().getLoggedInAccount() != null;
    }

    public static UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        IoTCloudStandIn.Account account = IoTCloudStandIn.get().getLoggedInAccount();
        if (account != null) {
            info.userEmail = account.email;
            info.userPhone = account.phone;
            info.userNick = account.nick;
        }
        return info;
    }
}
