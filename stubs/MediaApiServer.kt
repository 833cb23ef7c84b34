// Stand-in for the media API server that RetrofitClient names, which can't be had here.
// It serves one folder: <tweetId>_<high|medium|low>.mp4 are a post's videos, <tweetId>.jpg its thumbnail.
// It checks no account: cookies are read for their names alone.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class MediaApiServer(private val folder: File, port: Int = 0) {

    private val gson = Gson()
    private val key = ByteArray(16).also { SecureRandom().nextBytes(it) }
    private val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val encrypted = try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, mapOf("success" to false, "message" to e.toString()), false)
                false
            }
            println("stand-in: ${exchange.requestMethod} ${exchange.requestURI.path} encrypted=$encrypted ${exchange.responseCode}")
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding")
        .also { it.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }

    /** Answers one request; returns whether its body came encrypted */
    private fun handle(exchange: HttpExchange): Boolean {
        var body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        val encrypted = body.has("encrypted")
        if (encrypted) {
            val plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(body["encrypted"].asString))
            body = gson.fromJson(String(plain), JsonObject::class.java)
        }
        fun text(name: String) = body[name]?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        val path = exchange.requestURI.path.removePrefix("/api/")
        val id = path.substringAfter('/')
        val quality = Regex("quality=(\\w+)").find(exchange.requestURI.query ?: "")?.groupValues?.get(1) ?: "high"
        when {
            path == "key" -> reply(exchange, 200, mapOf("key" to base64(key), "iv" to base64(iv)), false)
            path == "parse" -> reply(exchange, 200, parse(text("url")), encrypted)
            path == "validate-cookies" -> reply(exchange, 200, validate(text("cookies")), encrypted)
            path == "download" -> file(exchange, "${text("tweetId")}_${text("quality")}.mp4", "video/mp4", encrypted)
            path.startsWith("video/") -> file(exchange, "${id}_$quality.mp4", "video/mp4", encrypted)
            path.startsWith("thumbnail/") -> file(exchange, "$id.jpg", "image/jpeg", encrypted)
            else -> reply(exchange, 404, mapOf("success" to false, "message" to "No such endpoint: $path"), encrypted)
        }
        return encrypted
    }

    private fun parse(postUrl: String): Map<String, Any?> {
        val (author, id) = Regex("([^/]+)/status/(\\d+)").find(postUrl)?.destructured
            ?: return mapOf("success" to false, "message" to "No post id in $postUrl")
        val variants = listOf("high", "medium", "low").filter { File(folder, "${id}_$it.mp4").isFile }.map {
            mapOf("url" to "${url}api/video/$id?quality=$it", "contentType" to "video/mp4", "quality" to it)
        }
        if (variants.isEmpty()) return mapOf("success" to false, "message" to "No video found in post $id")
        val thumbnail = "${url}api/thumbnail/$id".takeIf { File(folder, "$id.jpg").isFile }
        return mapOf(
            "success" to true,
            "message" to "OK",
            "data" to mapOf("tweetId" to id, "author" to author, "thumbnailUrl" to thumbnail, "variants" to variants)
        )
    }

    private fun validate(cookies: String): Map<String, Any?> {
        val jar = cookies.split(';').associate { it.substringBefore('=').trim() to it.substringAfter('=', "").trim() }
        val missing = listOf("auth_token", "ct0").filter { jar[it].isNullOrEmpty() }
        if (missing.isNotEmpty()) return mapOf("valid" to false, "message" to "Missing cookie: ${missing.joinToString()}")
        val userId = jar["twid"]?.let { Regex("u%3D(\\d+)").find(it)?.groupValues?.get(1) }
        return mapOf("valid" to true, "userId" to userId, "message" to "Cookies are valid")
    }

    private fun file(exchange: HttpExchange, name: String, type: String, encrypted: Boolean) {
        val file = File(folder, name)
        if (!file.isFile) return reply(exchange, 404, mapOf("success" to false, "message" to "Not found: $name"), encrypted)
        send(exchange, 200, type, file.readBytes())
    }

    /** JSON reply; to an encrypted request it is {"encrypted":"<Base64>"}, written as is */
    private fun reply(exchange: HttpExchange, status: Int, json: Map<String, Any?>, encrypted: Boolean) {
        val text = gson.toJson(json)
        val body = if (encrypted) "{\"encrypted\":\"${base64(cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray()))}\"}" else text
        send(exchange, status, "application/json", body.toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun base64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
}
