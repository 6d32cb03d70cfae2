// Stand-in for the MoEngage data server, which cannot be had: a small HTTP server on this machine
// that the app's setting moengage_base_url points at. It keeps the trigger campaigns and push-amp
// messages an operator adds, and answers the RTT and push-amp modules:
//   POST /v1/rtt/sync            -> {"campaigns":[...],"globalDelay":ms} (campaigns not stopped)
//   POST /v1/rtt/campaign        {"campaignId","datapoint"} -> {"isUserInSegment","showNotification",
//                                "notificationPayload"}: the campaign's notification with each
//                                "{{name}}" replaced by the event's attribute; 404 for no campaign
//   POST /v1/pushamp/messages    {"lastSyncTime"} -> {"messages":[sent after it],"syncTime"}
// The operator's part (adding, stopping campaigns, queueing messages) is its methods; RttStart and
// the tests start it in-process.
package com.moengage.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class MoEngageServer(port: Int, private val globalDelay: Long) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val campaigns = CopyOnWriteArrayList<JSONObject>()
    private val messages = CopyOnWriteArrayList<JSONObject>()
    private val stopped = mutableSetOf<String>()

    /** The requests received, by path, in order. */
    val requests = CopyOnWriteArrayList<String>()

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    fun url(): String = "http://localhost:" + server.address.port

    fun addCampaign(campaign: JSONObject) = campaigns.add(campaign)

    fun stopCampaign(id: String) = synchronized(stopped) { stopped.add(id) }

    fun queueMessage(message: JSONObject) = messages.add(JSONObject(message.toString()).put("sentTime", System.currentTimeMillis()))

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(path)
        val body = JSONObject(String(exchange.requestBody.readBytes()).ifEmpty { "{}" })
        val answer: JSONObject? = when (path) {
            "/v1/rtt/sync" -> JSONObject().put("globalDelay", globalDelay)
                .put("campaigns", JSONArray(campaigns.filter { !isStopped(it.getString("id")) }))
            "/v1/rtt/campaign" -> campaigns.firstOrNull { it.getString("id") == body.optString("campaignId") }?.let {
                val attributes = body.getJSONObject("datapoint").optJSONObject("attributes") ?: JSONObject()
                val notification = JSONObject()
                it.getJSONObject("notification").let { n -> n.keys().forEach { key -> notification.put(key, fill(n.getString(key), attributes)) } }
                JSONObject().put("isUserInSegment", true).put("showNotification", !isStopped(it.getString("id")))
                    .put("notificationPayload", notification)
            }
            "/v1/pushamp/messages" -> JSONObject().put("syncTime", System.currentTimeMillis())
                .put("messages", JSONArray(messages.filter { it.getLong("sentTime") > body.optLong("lastSyncTime") }))
            else -> null
        }
        val bytes = (answer ?: JSONObject().put("error", "not found")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun isStopped(id: String) = synchronized(stopped) { id in stopped }

    private fun fill(text: String, attributes: JSONObject): String =
        Regex("\\{\\{(\\w+)}}").replace(text) { attributes.opt(it.groupValues[1])?.toString() ?: "" }
}
