/*
 * Lets the user set a new password from the phone and code that arrive in the "strPhone" and
 * "strSmsCode" extras. On confirm it checks the two password fields and then sends all four values
 * to HttpHelperByUser.findUserPwd. Each field has its own error label: the confirm checks show it,
 * and a TextWatcher hides it again once that field is edited. The screen closes only when the
 * server call succeeds.
 */
package com.inuker.bluetooth.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.http.HttpHelperByUser

class ForgotPwdActivity : BaseActivity() {

    private lateinit var imgBack: ImageView
    private lateinit var   edPwd: EditText
    private lateinit var   edAgainPwd: EditText
    private lateinit var   btnConfirm: Button
    private lateinit var tvPwdError: TextView
    private lateinit var tvAgainPwdError: TextView
    /**
     * Set once in onCreate from the launching Intent and sent unchanged with the request.
     */
    private var strNowPhone = ""
    private var strSmsCode = ""
    /**
     * Read again from the fields on each confirm tap, so the request carries the text shown at
     * that moment.
     */
    private var strPwd = ""
    private var strAgainPwd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pwd)

        edPwd = findViewById(R.id.edPwd)
        edAgainPwd = findViewById(R.id.edAgainPwd)
        imgBack = findViewById(R.id.imgBack)
        btnConfirm = findViewById(R.id.btnConfirm)
        tvPwdError = findViewById(R.id.tvPwdError)
        tvAgainPwdError = findViewById(R.id.tvAgainPwdError)

        strNowPhone = intent.getStringExtra("strPhone").toString()
        strSmsCode = intent.getStringExtra("strSmsCode").toString()

        // The watchers are property initialisers, so they already exist here even though they are
        // declared below onCreate.
        edPwd.addTextChangedListener(edPwdChange)
        edAgainPwd.addTextChangedListener(edAgainPwdChange)

        imgBack.setOnClickListener {
            finish()
        }

        btnConfirm.setOnClickListener {
            strPwd = edPwd.text.toString()
            strAgainPwd = edAgainPwd.text.toString()

            // Rejects any entry under 8 characters, for example one of 7. It returns before the
            // match check, so at most one error label is set per tap.
            if (strPwd.isEmpty() || strPwd.length < 8) {
                tvPwdError.visibility = View.VISIBLE
                tvPwdError.text = getString(R.string.shuru_8_32_mima)
                return@setOnClickListener
            }

            // Runs only after the length check passes; on a mismatch no request is sent.
            if (strPwd != strAgainPwd) {
                tvAgainPwdError.visibility = View.VISIBLE
                tvAgainPwdError.text = getString(R.string.mima_buyizhi)
                return@setOnClickListener
            }
            HttpHelperByUser.getInstance()
                .findUserPwd(
                    DemoApplication.getInstance().language,
                    this,
                    strNowPhone,
                    strPwd,
                    strSmsCode,
                    strAgainPwd,
                    object : HttpHelperByUser.HttpHelperCallBack {
                        override fun onSuccess(iCode: Int, strResultInfo: Any?) {
                            showToast(strResultInfo.toString())
                            finish()
                        }

                        // On failure the screen stays open with both fields intact, so the user
                        // can retry.
                        override fun onError(iCode: Int, strErrorInfo: String?) {
                            showToast("$iCode:$strErrorInfo")
                        }
                    }
                )
        }
    }

    private val edPwdChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // INVISIBLE, not GONE, keeps the label's space, so the layout does not shift while
            // typing.
            tvPwdError.visibility = View.INVISIBLE
        }
    }

    private val edAgainPwdChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            tvAgainPwdError.visibility = View.INVISIBLE
        }
    }
}
