/*
 * Stand-in for the Aliyun IoT SDK's sign-in: result of LoginBusiness.authCodeLogin / login, called
 * on the main looper. The message is never null.
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
