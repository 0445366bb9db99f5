/*
 * Shows a phone-and-password sign-in screen, pre-filled with the last stored phone number. Sign-in
 * takes two steps. HttpHelperByUser.loginUser returns a value that becomes an auth code, and
 * LoginBusiness.authCodeLogin then redeems it. Only when the second step succeeds are the
 * auto-login flag, phone and password saved and WifiMainActivity opened. Registration runs through
 * onActivityResult as a chain of request 777 and then request 999, whose results either sign in
 * directly with returned credentials or only fill the phone field.
 */
package com.inuker.bluetooth.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.NEWBLE.BlueWindowHint
import com.inuker.bluetooth.PermissionsActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.http.HttpHelperByUser
import util.GetPermissions

class MyLoginActivity: BaseActivity() {
    private lateinit var edPhone: EditText
    private lateinit var edPwd: EditText
    private lateinit var tvRegister: TextView
    private lateinit var tvForgotPwd: TextView
    private lateinit var btnLogin: Button
    private lateinit var img_left: ImageView

    /**
     * The login callbacks read these fields when they fire, not when the request is sent, so the
     * stored values are whatever the fields hold at that moment.
     */
    var strPhone = ""
    var strPwd = ""
    private var getPermissions: GetPermissions? = null


    private var REQUEST_CODE = 0 // 请求码

    private var permissionsDialog: BlueWindowHint? = null
    /**
     * Assigned in onCreate before GetPermissions is built; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var PERMISSIONS: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_my_login)
        edPhone = findViewById(R.id.edPhone)
        edPwd = findViewById(R.id.edPwd)
        tvRegister = findViewById(R.id.tvRegister)
        tvForgotPwd = findViewById(R.id.tvForgotPwd)
        btnLogin =findViewById(R.id.btnLogin)
        img_left = findViewById(R.id.img_left)

        // Either branch assigns coarse and fine location, so the array is the same on every SDK
        // level.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            PERMISSIONS = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        }else{
            PERMISSIONS = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )

        }

        getPermissions = GetPermissions(MyLoginActivity@this.application,PERMISSIONS)

        // Restores the phone saved after an earlier successful sign-in or registration.
        strPhone = getValueBySharedPreferences("SHARED_USER_PHONE")
        edPhone.setText(strPhone)


        tvRegister.setOnClickListener {
            val intentA = Intent(this, SelectCountryListActivity::class.java)
            // Code 777 is matched in onActivityResult, and only a 777 result continues into
            // MyRegisterActivity.
            startActivityForResult(intentA, 777)

        }
        tvForgotPwd.setOnClickListener {
            startActivity(Intent(mContext, ForgotPhoneActivity()::class.java))
        }

        btnLogin.setOnClickListener {
            strPhone = edPhone.text.toString()
            strPwd = edPwd.text.toString()
            // Only length is checked, so input of spaces alone passes and reaches the server.
            if(strPhone.length == 0 || strPwd.length == 0) {

                showToast(getString(R.string.zhanghao_mima_buneng_weikong))
                return@setOnClickListener
            }
            HttpHelperByUser.getInstance().loginUser(
                DemoApplication.getInstance().language,
                true,
                MyLoginActivity@this,
                strPhone, strPwd,
                object : HttpHelperByUser.HttpHelperCallBack {
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        // A null result becomes the text "null", which is then sent as the auth
                        // code.
                        val authCode = strResultInfo.toString()
                        // The loading dialog covers only the second step; every path of
                        // authCodeLogin dismisses it.
                        loadingDialog.showAndMsg(getString(R.string.zhengzai_yanzheng))

                        LoginBusiness.authCodeLogin(authCode, object : ILoginCallback{
                            override fun onLoginSuccess() {
                                loadingDialog.dismiss()
                                //save
                                DemoApplication.getInstance()
                                    .saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", true)
                                DemoApplication.getInstance()
                                    .saveValueBySharedPreferences("SHARED_USER_PHONE", strPhone)
                                DemoApplication.getInstance()
                                    .saveValueBySharedPreferences("SHARED_USER_PWD", strPwd)

                                val intent = Intent(mContext, WifiMainActivity::class.java)
                                startActivity(intent)

                               // Finishing removes the sign-in screen, so Back from
                               // WifiMainActivity does not return here.
                               finish()

                            }

                            override fun onLoginFailed(code: Int, str: String?) {
                                loadingDialog.dismiss()
                                Log.e("MyLoginActivity", "onLoginFailed,code: $code, str: $str")
                                // Shows the raw code and message from LoginBusiness instead of a
                                // localized string.
                                showToast("authCodeLogin,code: $code, str: $str")
                            }
                        })
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                        val noInternet: String = getString(R.string.wangluo_yichang)
                        // A null message falls back to the network-error resource, so code -1 with
                        // no message shows "-1:" followed by that resource text.
                        val msg = strErrorInfo ?: noInternet
                        showToast("$iCode:$msg")
                    }
                })
        }
        img_left.setOnClickListener {
            finish()
        }
    }

    private fun selectBLE() {

        // The hint is shown until the "location" preference equals "1", and either button sets it.
        if ("1" != getValueBySharedPreferences("location")) {
            permissionsDialog = BlueWindowHint(
                mContext,
                R.style.dialog_style,
                getString(R.string.xitong_tishi),
                object : BlueWindowHint.PeriodListener {
                    override fun confirmListener() {
                        saveValueBySharedPreferences("location", "1")

                    }

                    override fun cancelListener() {
                        DemoApplication.getInstance()
                            .saveValueBySharedPreferences("location", "1")
                    }
                }, getString(R.string.zhuce_dingwei_quanxian), false
            )

            // The isShowing check keeps a repeated call from showing the same dialog again.
            if (!permissionsDialog!!.isShowing()) permissionsDialog!!.show()

        }
    }

    private fun startPermissionsActivity() {

        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS.toString())

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 888 from registration signs in directly with the returned credentials, for
        // example strPhone "123" and strPwd "abc" are saved, then WifiMainActivity opens. Result
        // 999 only fills the phone field and leaves the user here to enter the password.
        if(requestCode == 999){
            if(resultCode == 888){
                strPhone = data!!.getStringExtra("strPhone").toString()
                strPwd = data!!.getStringExtra("strPwd").toString()
                //save
                DemoApplication.getInstance().saveBooleanBySharedPreferences("SHARED_AUTO_LOGIN", true)
                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PHONE", strPhone)
                DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_USER_PWD", strPwd)
                startActivity(Intent(mContext, WifiMainActivity::class.java))
                finish()
            }else if(resultCode == 999){
                strPhone = data!!.getStringExtra("strPhone").toString()
                edPhone.setText(strPhone)
            }
        }else if(requestCode == 777 && resultCode == 777){
            startActivityForResult(Intent(mContext, MyRegisterActivity()::class.java),999)
        }
    }

    private fun gotoLoginActivity() {
        // An existing LoginBusiness session skips the prompt and goes straight to
        // WifiMainActivity.
        if (LoginBusiness.isLogin()) {
            startActivity(Intent(this, WifiMainActivity::class.java))
            finish()
            // Passing 0 for both animations makes the switch to the main screen instant.
            overridePendingTransition(0, 0)
        } else {
            LoginBusiness.login(object : ILoginCallback {
                override fun onLoginSuccess() {
                    WifiMainActivity.start(mContext)
                    finish()
                    overridePendingTransition(0, 0)
                }

                // The failure text is the localized prefix followed directly by the message from
                // LoginBusiness.
                override fun onLoginFailed(code: Int, str: String) {
                    showToast(getString(R.string.denglu_shibai_qing_chongxin_denglu) + str)
                }
            })
        }
    }

    override fun onBackPressed() {
        // super finishes this activity first. SelectControlModeActivity is then started only when
        // its getInstance returns null.
        super.onBackPressed()
        if(SelectControlModeActivity.getInstance() == null){
            startActivity(Intent(mContext, SelectControlModeActivity()::class.java))
        }
    }
}
