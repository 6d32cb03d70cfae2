// Stand-in for the MoEngage core SDK's network layer (not served by any registry here): a JSON
// POST to the instance's data server (InitConfig.baseUrl), through the given handlers. Refuses
// with NetworkRequestDisabledException when the server has disabled the account; any other
// failure is an IOException.
package com.moengage.core.internal.rest

import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

fun interface InterceptorRequestHandler {
    fun intercept(connection: HttpURLConnection)
}

class RestClient(private val sdkInstance: SdkInstance, private val interceptors: List<InterceptorRequestHandler>) {

    fun post(path: String, body: JSONObject): JSONObject {
        if (!sdkInstance.remoteConfig.isAppEnabled) throw NetworkRequestDisabledException("account disabled")
        val connection = URL(sdkInstance.initConfig.baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Content-Type", "application/json")
            interceptors.forEach { it.intercept(connection) }
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            if (connection.responseCode != 200) throw IOException("$path answered ${connection.responseCode}")
            return JSONObject(connection.inputStream.use { String(it.readBytes()) })
        } finally {
            connection.disconnect()
        }
    }
}
