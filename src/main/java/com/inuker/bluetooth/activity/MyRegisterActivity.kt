/*
 * Registration screen that takes an account, a password and an SMS code, checks them on the
 * device, then sends them to HttpHelperByUser.registerNewUser. A successful registration leads
 * into autoLogin, which calls loginUser and then LoginBusiness.authCodeLogin, and finishes with a
 * result code for the caller. Requesting a code starts a countdown that runnableGetCode runs on
 * mHandler, and tvGetCode stays unclickable until iTimeOut reaches zero. Each field's TextWatcher
 * hides that field's error label on any edit. autoLogin reads strPhone and strPwd, so it relies on
 * the confirm handler having filled them first.
 */
package com.inuker.bluetooth.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.http.HttpHelperByUser

class MyRegisterActivity : BaseActivity() {


    private lateinit var edPhone: EditText
    private lateinit var edPwd: EditText
    private lateinit var edCode: EditText
    private lateinit var imgBack: ImageView
    private lateinit var tvGetCode: TextView
    private lateinit var btnConfirm: Button

    private lateinit var tvPhoneError: TextView
    private lateinit var tvPwdError: TextView
    lateinit var tvCodeError: TextView

    /**
     * 重新获取验证码的剩余时间（秒）
     */
    var iTimeOut: Int = 0

    /**
     * These are copied from the fields only when a button is clicked. autoLogin and the result
     * Intents use these copies, not whatever the fields hold later.
     */
    var strPhone = ""
    var strPwd = ""
    private var strCode = ""

    private val TAG = "MyRegisterActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_register)

        edPhone = findViewById(R.id.edPhone)
        edPwd = findViewById(R.id.edPwd)
        edCode = findViewById(R.id.edCode)
        imgBack = findViewById(R.id.imgBack)
        tvGetCode = findViewById(R.id.tvGetCode)
        btnConfirm = findViewById(R.id.btnConfirm)
        tvPhoneError = findViewById(R.id.tvPhoneError)
        tvPwdError = findViewById(R.id.tvPwdError)
        tvCodeError = findViewById(R.id.tvCodeError)


        // Each watcher clears its own error label, so an error shows only until the user next
        // edits that field.
        edPhone.addTextChangedListener(edPhoneChange)
        edPwd.addTextChangedListener(edPwdChange)
        edCode.addTextChangedListener(edCodeChange)

        imgBack.setOnClickListener {
            finish()
        }

        // The phone field is only checked for being empty here. Any other check is left to the
        // server, whose error message appears under the phone field.
        tvGetCode.setOnClickListener {
            strPhone = edPhone.text.toString()
            if (strPhone.isEmpty()) {
                tvPhoneError.visibility = View.VISIBLE
                tvPhoneError.text = getString(R.string.youjian_hao_bukong)
                return@setOnClickListener
            }

            getCode(strPhone)
        }

        btnConfirm.setOnClickListener {
            strPhone = edPhone.text.toString()
            strPwd = edPwd.text.toString()
            strCode = edCode.text.toString()

            // The checks run in order: phone, then password, then code. Each one returns early, so
            // only the first field that fails shows an error.
            if (strPhone.isEmpty()) {
                tvPhoneError.visibility = View.VISIBLE
                tvPhoneError.text = getString(R.string.youjian_hao_bukong)
                return@setOnClickListener
            }

            // Only a minimum length is enforced here. For example, "abc12345" (8 characters)
            // passes and "abc1234" (7 characters) is rejected.
            if (strPwd.isEmpty() || strPwd.length < 8) {
                tvPwdError.visibility = View.VISIBLE
                tvPwdError.text = getString(R.string.shuru_8_32_mima)
                return@setOnClickListener
            }

            if (strCode.isEmpty()) {
                tvCodeError.visibility = View.VISIBLE
                tvCodeError.text = getString(R.string.shuru_yanzheng_ma)
                return@setOnClickListener
            }


            // On success, a toast is shown and autoLogin continues the flow. On error, the server
            // message goes under the code field even when the problem lies elsewhere.
            HttpHelperByUser.getInstance().registerNewUser(
                DemoApplication.getInstance().
                    language,  this,
                strPhone, strPwd, strCode,
                object : HttpHelperByUser.HttpHelperCallBack {
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        showToast(getString(R.string.zhuce_chenggong_qing_denglu))
                        autoLogin()

                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                        showToast("$iCode:$strErrorInfo")
                        tvCodeError.visibility = View.VISIBLE
                        tvCodeError.text = strErrorInfo
                    }
                }
            )


        }


    }

    private fun getCode(strPhone: String) {
        HttpHelperByUser.getInstance().getSmsCode(
            DemoApplication.getInstance().
                language,  this, strPhone, true, object : HttpHelperByUser.HttpHelperCallBack {
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    showToast(strResultInfo.toString())
                    // The countdown starts at 60 ticks.
                    iTimeOut = 60
                    // Removing any pending run before posting means a repeated successful request
                    // restarts the countdown. Without this, two runnables would both decrement
                    // iTimeOut.
                    mHandler.removeCallbacks(runnableGetCode)
                    mHandler.post(runnableGetCode)
                }

                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast("$iCode:$strErrorInfo")
                    tvPhoneError.visibility = View.VISIBLE
                    tvPhoneError.text = strErrorInfo

                }
            }
        )
    }

    /**
     * 注册成功后，进行一次自动登录，获取authCode，并使用authCode进行登录。
     */
    internal fun autoLogin() {
        HttpHelperByUser.getInstance().loginUser(DemoApplication.
            getInstance().language,   true, this, strPhone, 
            strPwd, object : HttpHelperByUser.HttpHelperCallBack {
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                // The string form of the login result is passed on as the auth code for
                // authCodeLogin.
                var str = strResultInfo.toString()
                //2. 通过auth登录方式授权登录
                loadingDialog.showAndMsg(getString(R.string.zhengzai_yanzheng))
                LoginBusiness.authCodeLogin(str,object :ILoginCallback{
                    override fun onLoginSuccess() {
                        loadingDialog.dismiss()
                        // Result 888 returns both phone and password to the caller. Every failure
                        // path instead returns 999 with only the phone, and all paths finish the
                        // activity.
                        setResult(888,Intent().putExtra("strPhone",strPhone).putExtra("strPwd",strPwd))
                        finish()
                    }

                    override fun onLoginFailed(code: Int, str: String?) {
                        loadingDialog.dismiss()
                        Log.e("MyLoginActivity","onLoginFailed,code: $code, str: $str")
                        showToast("authCodeLogin,code: $code, str: $str")
                        setResult(999,Intent().putExtra("strPhone",strPhone))
                        finish()
                    }

                })
            }

            override fun onError(iCode: Int, strErrorInfo: String?) {
                // When the server gives no message, the network-error string is used, so the toast
                // never shows "null".
                var str = strErrorInfo ?: getString(R.string.wangluo_yichang)
                showToast("$iCode:$str")
                setResult(999,Intent().putExtra("strPhone",strPhone))
                finish()
            }

        })

    }


    /**
     * INVISIBLE is used rather than GONE, so the label keeps its space and the layout does not
     * shift.
     */
    private val edPhoneChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            tvPhoneError.visibility = View.INVISIBLE
        }

    }
    private val edPwdChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            tvPwdError.visibility = View.INVISIBLE
        }

    }
    private val edCodeChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            tvCodeError.visibility = View.INVISIBLE
        }

    }

    /**
     * 重新获取验证码倒计时，倒计时结束前不可再次点击
     */
    val runnableGetCode: Runnable = object : Runnable {
        override fun run() {
            // Each tick shows the current value and then decrements it. Starting at 60, the label
            // reads "(60s)", "(59s)" and so on down to "(1s)". The next run sees 0 and re-enables
            // the view.
            if (iTimeOut > 0) {
                tvGetCode.isClickable = false
                tvGetCode.text = getString(R.string.chongxing_huoqu) + "(" + iTimeOut + "s)"
                tvGetCode.setTextColor(resources.getColor(R.color.color_black_hui))
                iTimeOut--
                iTimeOut
                // The runnable reposts itself about once a second while iTimeOut is above zero.
                mHandler.postDelayed(this, 1000L)
            } else {
                // At zero, the view becomes clickable again and goes back to the blue colour, so
                // the user can request a new code.
                tvGetCode.text = getString(R.string.yanzheng_ma_cuowu)
                tvGetCode.isClickable = true
                tvGetCode.setTextColor(resources.getColor(R.color.color_normal_blue))
            }
        }
    }



}
