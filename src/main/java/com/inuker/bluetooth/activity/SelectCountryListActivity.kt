/*
 * The list starts empty, and the adapter is bound to the same ArrayList that the SDK callback
 * later refills, so the rows appear once the region list arrives.
 */
package com.inuker.bluetooth.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.aliyun.iot.aep.sdk.IoTSmart
import com.inuker.bluetooth.NEWBLE.BaseActivity
import com.inuker.bluetooth.base.DemoApplication
import com.inuker.bluetooth.bulltron.R

/**
 * 选择国家/地区：列出IoT SDK提供的服务地区，选中后按该地区注册，返回结果码777，
 * MyLoginActivity 收到后打开注册页面。
 */
class SelectCountryListActivity : BaseActivity() {
    private lateinit var imgBack: ImageView
    private lateinit var countryList: ListView
    private val countries = ArrayList<IoTSmart.Country>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.country_lists)
        imgBack = findViewById(R.id.imgBack)
        countryList = findViewById(R.id.country_list)

        imgBack.setOnClickListener { finish() }

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, countries)
        countryList.adapter = adapter
        // A row's position indexes countries directly, which matches because the adapter shows
        // that same list.
        countryList.setOnItemClickListener { _, _, position, _ ->
            DemoApplication.getInstance().registerByCountry(countries[position])
            setResult(777)
            finish()
        }

        // The callback clears the list before adding, so a second delivery does not duplicate
        // rows; notifyDataSetChanged then redraws the list.
        IoTSmart.getCountryList { list ->
            countries.clear()
            countries.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }
}
