/*
 * This Gson type token captures DeviceOtatimesBean for deserialization.
 */
package com.inuker.bluetooth.activity

import com.google.gson.reflect.TypeToken
import com.inuker.bluetooth.data.DeviceOtatimesBean

class OtaTimesTypeToken : TypeToken<DeviceOtatimesBean>()
