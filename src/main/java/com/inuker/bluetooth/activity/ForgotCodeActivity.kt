/*
 * Handles the SMS-code step of a password reset for the phone number received as the strPhone
 * extra. It takes a 4-character code and checks it with the server, then opens ForgotPwdActivity
 * with the phone and code. A TextWatcher mirrors the code field into four TextViews, one character
 * per box. A Runnable posted on mHandler runs a 30-second resend countdown, and the resend label
 * is not clickable while it runs. The countdown starts when the screen opens and restarts after
 * each successful resend request.
 */
package com.inuker.bluetooth.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.http.HttpHelperByUser

class ForgotCodeActivity:BaseActivity() {

    private lateinit var tvPhone: TextView
    private lateinit var imgBack: ImageView
    private lateinit var tvGetCode: TextView
    private lateinit var btnConfirm: Button
    private lateinit var edCode: EditText

    private lateinit var tvPwd1: TextView
    private lateinit var tvPwd2: TextView
    private lateinit var tvPwd3: TextView
    private lateinit var tvPwd4: TextView

    /**
     * Phone number used by both the resend and the verify requests. Concatenating with an empty
     * string turns a missing extra into the text null rather than a Kotlin null.
     */
    var strNowPhone = ""
    /**
     * Seconds left in the resend countdown; each run of runnableGetCode shows the value and then
     * decrements it.
     */
    var iTimeOut = 0
    /**
     * Code boxes in display order; index i shows the i-th character of the code.
     */
    private val pwdListView = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_code)

        tvPhone = this.findViewById(R.id.tvPhone)
        imgBack = this.findViewById(R.id.imgBack)
        tvGetCode = this.findViewById(R.id.tvGetCode)
        btnConfirm = this.findViewById(R.id.btnConfirm)
        edCode = this.findViewById(R.id.edCode)

        tvPwd1 = this.findViewById(R.id.tvPwd1)
        tvPwd2 = this.findViewById(R.id.tvPwd2)
        tvPwd3 = this.findViewById(R.id.tvPwd3)
        tvPwd4 = this.findViewById(R.id.tvPwd4)

        strNowPhone = (""+intent.getStringExtra("strPhone"))
        tvPhone.text = strNowPhone

        imgBack.setOnClickListener {
            finish()
        }
        tvGetCode.setOnClickListener {
            getCode()
        }

        btnConfirm.setOnClickListener {
            var strSmsCode = edCode.text.toString()
            // Anything other than exactly four characters, including an empty field, stops here
            // with a prompt and sends no request.
            if(strSmsCode.length == 0|| strSmsCode.length != 4){
                showToast(getString(R.string.shuru_yanzheng_ma))
                return@setOnClickListener
            }
            // On success, the verified code is passed on with the phone so the next screen can
            // submit both. On failure, the server's code and message are shown as code:message.
            HttpHelperByUser.getInstance().checkSmsCode(DemoApplication.getInstance().language, this, strNowPhone, strSmsCode, object : HttpHelperByUser.HttpHelperCallBack{
                override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                    startActivity(Intent(mContext, ForgotPwdActivity().javaClass)
                        .putExtra("strPhone", strNowPhone)
                        .putExtra("strSmsCode", strSmsCode)
                    )
                    finish()
                }
                override fun onError(iCode: Int, strErrorInfo: String?) {
                    showToast(iCode.toString() + ":" + strErrorInfo)
                }
            })
        }

        // This text stays until the first countdown run, posted below, replaces it with the
        // 30-second value.
        tvGetCode.setText(getString(R.string.chongxing_fasong) + "(" + 300 + "s)")

        pwdListView.add(tvPwd1);
        pwdListView.add(tvPwd2);
        pwdListView.add(tvPwd3);
        pwdListView.add(tvPwd4);

        edCode.addTextChangedListener(watcher)

        // Starting the countdown here blocks resending for the first 30 seconds after the screen
        // opens.
        iTimeOut = 30
        mHandler.post(runnableGetCode)
    }

    private fun getCode(){
        HttpHelperByUser.getInstance().getSmsCode(DemoApplication.getInstance().language, this, strNowPhone, false, object : HttpHelperByUser.HttpHelperCallBack{
            override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                showToast("$strResultInfo")
                // Any pending tick is removed before posting, so this starts one new chain rather
                // than a second parallel one.
                iTimeOut = 30
                mHandler.removeCallbacks(runnableGetCode)
                mHandler.post(runnableGetCode)
            }
            override fun onError(iCode: Int, strErrorInfo: String?) {
                showToast(iCode.toString() + ":" + strErrorInfo)
            }
        })
    }

    private val watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int){}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int){}
        // Rebuilds every box from the full text on each change instead of tracking the edit: all
        // boxes are cleared, then box i gets character i. Typing 12 fills the first two boxes and
        // leaves the last two empty, and deleting a character empties its box.
        override fun afterTextChanged(s: Editable) {
            val strCode: String = edCode.getText().toString()
            for (view in pwdListView) {
                view.text = ""
            }
            for (i in 0 until strCode.length) {
                val tempCode: String = strCode.substring(i, i + 1)
                pwdListView.get(i).text = tempCode
            }
        }
    }
    /**
     * Each run with time left makes the label unclickable, shows the seconds, greys the label,
     * decrements the count and reposts itself one second later. Starting from 30, it shows 30s
     * down to 1s. The next run then finds 0 and restores the red, underlined, clickable label,
     * ending the chain.
     */
    val runnableGetCode: Runnable = object: Runnable{
        override fun run() {
        if (iTimeOut > 0) {
            tvGetCode.isClickable = false
            tvGetCode.setText(getString(R.string.chongxing_fasong) + "(" + iTimeOut + "s)")
            tvGetCode.paint.setFlags(Paint.ANTI_ALIAS_FLAG)
            tvGetCode.setTextColor(resources.getColor(R.color.color_black_hui))
            iTimeOut--
            mHandler.postDelayed(this, 1000)
        } else {
            tvGetCode.setText(getString(R.string.huoqu_yanzheng_ma))
            tvGetCode.paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
            tvGetCode.setTextColor(resources.getColor(R.color.red))
            tvGetCode.isClickable = true
        }
        }
    }
}
