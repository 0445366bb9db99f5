/*
 * Collects a phone entry and asks HttpHelperByUser.getSmsCode for it. On success it passes the
 * entered text to ForgotCodeActivity under the "strPhone" extra and closes itself. On error it
 * stays open and shows the code and message.
 */
package com.inuker.bluetooth.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.http.HttpHelperByUser

class ForgotPhoneActivity : BaseActivity() {

    private val TAG = "ForgotPhoneActivity"
    private lateinit var imgBack: ImageView
    private lateinit var  btnSendCode: Button
    private lateinit var   edPhone: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_phone)

        imgBack = findViewById(R.id.imgBack)
        btnSendCode = findViewById(R.id.btnSendCode)
        edPhone = findViewById(R.id.edPhone)

        imgBack.setOnClickListener {
            finish()
        }

        btnSendCode.setOnClickListener {
            val strPhone = edPhone.text.toString()

            // Only an empty entry is rejected here; any other text, in any format, is sent to the
            // server as it stands.
            if (strPhone.isEmpty()) {
                showToast(getString(R.string.shuru_zhengque_youxiang_hao))
                return@setOnClickListener
            }
            HttpHelperByUser.getInstance().getSmsCode(
                DemoApplication.getInstance().language,
                this,
                strPhone, false,
                object : HttpHelperByUser.HttpHelperCallBack {
                    override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                        showToast(strResultInfo.toString())

                        startActivity(
                            Intent(mContext, ForgotCodeActivity().javaClass)
                                .putExtra("strPhone", strPhone)
                        )
                        // Finishing after starting the next screen removes this one from the back
                        // stack, so going back skips it.
                        finish()
                    }

                    override fun onError(iCode: Int, strErrorInfo: String?) {
                        // Joins the code and message with a colon, so 400 and "x" show as "400:x".
                        showToast("$iCode:$strErrorInfo")
                    }
                }
            )
        }

    }
}
