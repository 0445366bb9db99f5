/*
 * Shows the result of adding a device and lets the user name it. onCreate binds the views and
 * reads isBindSuccess from the intent; initView then fills either the success panel (device ID,
 * editable name, save button) or the failure panel (error code, message, retry button). Renaming
 * goes through updateDevName, which sends a setDeviceNickName request to the IoT cloud API and
 * handles the reply on mHandler. After a successful bind, leaving by back or by saving broadcasts
 * BIND_DEV_SUCCESS, and onDestroy asks HomeFragment to reload its device list.
 */
package com.inuker.bluetooth.activity

import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.bulltron.R
import com.inuker.bluetooth.fragment.HomeFragment

class ConfigResultActivity : BaseActivity() {

    private var isBindSuccess = false
    /**
     * Becomes true only when Save is pressed with a non-empty name; updateDevName copies it so
     * that only that request shows the wait dialog and acts on the reply.
     */
    private var isChangeName = false
    private lateinit var imgBack : ImageView
    private lateinit var tvBindResult : TextView
    private lateinit var imgBindResult : ImageView

    private lateinit var llAddFail : LinearLayout
    private lateinit var llAddSuccess : LinearLayout

    private lateinit var tvDevID : TextView

    private lateinit var tvFailCode : TextView
    private lateinit var tvFailMsg : TextView

    private lateinit var btnNext : Button

    private lateinit var edName : EditText

    /**
     * Cloud id of the bound device, taken from the intent on success; on failure it stays empty
     * and is still sent in the setup rename request.
     */
    private var strIotId = ""
    private var strName = ""

    private var strDeviceType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_result)
        imgBack = findViewById(R.id.imgBack)
        tvBindResult = findViewById(R.id.tvBindResult)
        imgBindResult = findViewById(R.id.imgBindResult)

        llAddFail = findViewById(R.id.llAddFail)
        llAddSuccess = findViewById(R.id.llAddSuccess)

        tvDevID = findViewById(R.id.tvDevID)
        tvFailCode = findViewById(R.id.tvFailCode)
        tvFailMsg = findViewById(R.id.tvFailMsg)

        btnNext = findViewById(R.id.btnNext)

        edName = findViewById(R.id.edName)

        // A missing extra defaults to false, so the screen shows the failure layout.
        isBindSuccess = intent.getBooleanExtra("isBindSuccess",false)

        initView()
    }

    private fun initView(){
        // Back also broadcasts BIND_DEV_SUCCESS after a successful bind, so receivers learn of the
        // new device even if no name is saved.
        imgBack.setOnClickListener {
            if(isBindSuccess){
                sendBroadcast(Intent("BIND_DEV_SUCCESS"))
            }
            finish()
        }

        // toString() on a missing extra gives the text "null", which is not "wifi", so that case
        // takes the device ID branch.
        strDeviceType = intent.getStringExtra("deviceType").toString()

        if(isBindSuccess){
            //设备名称
            if(strDeviceType == "wifi"){
                // For wifi devices, the default name comes from the BLE device currently selected
                // in ScanBLEDevActivity.
                strName = ScanBLEDevActivity.getInstance().getNowSelectBLEDev().strName
            }else{
                strName = intent.getStringExtra("strDevID").toString()
            }
        }
        // On failure strName is still empty, so the field starts blank.
        edName.setText(strName)

        if(isBindSuccess){
            tvBindResult.text = getString(R.string.tianjia_chenggong)
            tvBindResult.setTextColor(getColor(R.color.green_80B440))
            imgBindResult.setImageResource(R.drawable.img_bind_result_ok)

            llAddFail.visibility = GONE
            llAddSuccess.visibility = VISIBLE

            //设备
            tvDevID.text = intent.getStringExtra("strDevID")
            strIotId = intent.getStringExtra("strIotId").toString()

            btnNext.text = getString(R.string.baocun)
        }else{
            val strFailCode = intent.getStringExtra("strFailCode")
            val strFailMsg = intent.getStringExtra("strFailMsg")

            tvBindResult.text = getString(R.string.tianjia_shebei)
            tvBindResult.setTextColor(getColor(R.color.red))
            imgBindResult.setImageResource(R.drawable.img_bind_result_fail)

            llAddFail.visibility = VISIBLE
            llAddSuccess.visibility = GONE

            // toString() on a missing extra shows "null" rather than an empty label.
            tvFailCode.text = strFailCode.toString()
            tvFailMsg.text = strFailMsg.toString()

            btnNext.text = getString(R.string.chonshi)
        }

        btnNext.setOnClickListener {
            if(isBindSuccess){
                val strNewName = edName.text.toString()
                // An empty name skips the rename and goes straight to WifiMainActivity; a
                // non-empty name leaves only after the cloud replies with 200.
                if(strNewName != ""){
                    isChangeName = true
                    updateDevName(strNewName)
                }else{
                    //回到首页
                    sendBroadcast(Intent("BIND_DEV_SUCCESS"))
                    startActivity(Intent(this, WifiMainActivity::class.java))
                    finish()
                }
            }else{
                finish()
            }
        }

        // Runs once during setup with isChangeName false, so the current name is sent without a
        // wait dialog and both callbacks skip all work.
        updateDevName(strName)
    }

    private fun updateDevName(strNewName:String){
        if(isChangeName){
            showDialog(getString(R.string.qing_shaohou))
        }

        //修改设备名称
        val data: MutableMap<String, Any?> = HashMap()
        data["groupId"] = null
        data["iotId"] = strIotId
        data["nickName"] = strNewName
        val ioTRequestBuilder = IoTRequestBuilder()
        ioTRequestBuilder.setPath("/uc/setDeviceNickName").setScheme(Scheme.HTTPS).setApiVersion("1.0.2").setAuthType("iotAuth").setParams(data)
        val ioTRequest: IoTRequest = ioTRequestBuilder.build()
        // Copied into a local so each request keeps the flag value it had when sent; the setup
        // request therefore stays silent even if Save is pressed later.
        val isSaveRequest = isChangeName
        IoTAPIClientFactory().client.send(ioTRequest,
            object : IoTCallback {
                override fun onFailure(request: IoTRequest, e: java.lang.Exception) {
                    //https接口 异常回调函数
                    mHandler.post{
                        if(isSaveRequest){
                            dismissDialog()
                            showToast(e.message.toString())
                        }
                    }
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    //https接口 成功回调函数
                    mHandler.post{
                        if(isSaveRequest){
                            dismissDialog()
                            val code: Int = response.code
                            val message: String? = response.localizedMsg
                            // Only code 200 counts as success; any other code keeps the screen
                            // open and shows code::message, for example a code of 401 appears as
                            // "401::" followed by the message, or "401::null" if there is none.
                            if(code == 200){
                                //回到首页
                                sendBroadcast(Intent("BIND_DEV_SUCCESS"))
                                startActivity(Intent(this@ConfigResultActivity, WifiMainActivity::class.java))
                                finish()
                            }else{
                                showToast(code.toString()+"::"+message)
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs however the screen closes, so the home device list is rebuilt after a save, a retry
        // or back.
        HomeFragment.getInstance().initDeviceList()
    }
}
