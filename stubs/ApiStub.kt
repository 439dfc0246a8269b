/*
 * ApiStub: the stand-in for the BeltaLix REST API, the server behind the app's BeltaLixApi, used by the tests and the
 * start command in place of the real service. It answers exactly the endpoints BeltaLixApi declares, computing every
 * answer from stubs/data.json and from what was posted to it:
 *  - HTTP on localhost:${beltalix.stub.port} (default 8080): the JSON API under /api/ and the placeholder PNGs of
 *    stubs/images/ under /images/.
 *  - HTTPS on localhost:${beltalix.stub.httpsPort} (default 8443): the download files under /files/, with HTTP Range
 *    (206, and 416 past the end). Needs the PKCS12 key store named by beltalix.stub.keystore (password from
 *    beltalix.stub.storepass, default "changeit"); without that property only HTTP runs.
 * The data file is read from beltalix.stub.data (default stubs/data.json). Download files are not stored: each is
 * generated, byte for byte the same every time, at the size the data gives it.
 *
 * Use in-process: ApiStub.start() (safe to call more than once; daemon threads), ApiStub.reset() between tests,
 * ApiStub.setConfig(...) to announce a newer app version. `main` starts it and waits.
 */
package com.beltalix.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object ApiStub {
    val port: Int get() = Integer.getInteger("beltalix.stub.port", 8080)
    val httpsPort: Int get() = Integer.getInteger("beltalix.stub.httpsPort", 8443)

    /** The base URL the app's RetrofitClient must use (its default). */
    val baseUrl: String get() = "http://localhost:$port/"

    /** Reports one client may send per hour; past it the answer is HTTP 429. reset() sets it back to 5. */
    @Volatile
    var reportsPerHour = 5

    /** Download speed limit in bytes per second; 0 means no limit. reset() sets it back to 0. */
    @Volatile
    var fileBytesPerSecond = 0L

    /** False makes the file server ignore Range and answer every file whole (200). reset() sets it back to true. */
    @Volatile
    var ranges = true

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val lock = Any()
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    // Everything below is read from the data file by load() and guarded by lock.
    @Volatile
    private var apps: List<JsonObject> = emptyList()
    private var files: Map<String, Long> = emptyMap()
    private var configData = JsonObject()
    private val keywordCounts = LinkedHashMap<String, Long>()
    private val comments = mutableListOf<JsonObject>()
    private val reports = mutableListOf<JsonObject>()
    private val reportTimes = mutableListOf<Pair<String, Long>>()
    @Volatile
    private var imageDir = File("stubs/images")

    private var started = false
    private val servers = mutableListOf<HttpServer>()

    /** Starts the servers once per JVM; later calls do nothing. */
    @Synchronized
    fun start() {
        if (started) return
        load()
        var failure: Throwable? = null
        // Servers started from a daemon thread get daemon dispatcher threads, so they never keep the JVM alive.
        val starter = Thread {
            try {
                startServers()
            } catch (e: Throwable) {
                failure = e
            }
        }
        starter.isDaemon = true
        starter.start()
        starter.join()
        failure?.let {
            servers.forEach { s -> s.stop(0) }
            servers.clear()
            throw IllegalStateException("API stand-in could not start: ${it.message}", it)
        }
        started = true
    }

    /** Reloads the data file: posted comments and reports are dropped, config and limits are restored. */
    fun reset() {
        load()
        reportsPerHour = 5
        fileBytesPerSecond = 0L
        ranges = true
    }

    /** A copy of the config object the API answers (latest_version_code, latest_version_name, ...). */
    val config: JsonObject get() = synchronized(lock) { configData.deepCopy() }

    /** Changes the given fields of the config answer; the others keep their values. */
    fun setConfig(
        latestVersionCode: Int? = null,
        latestVersionName: String? = null,
        forceUpdate: Boolean? = null,
        updateUrl: String? = null,
        updateMessage: String? = null
    ) {
        synchronized(lock) {
            latestVersionCode?.let { configData.addProperty("latest_version_code", it) }
            latestVersionName?.let { configData.addProperty("latest_version_name", it) }
            forceUpdate?.let { configData.addProperty("force_update", it) }
            updateUrl?.let { configData.addProperty("update_url", it) }
            updateMessage?.let { configData.addProperty("update_message", it) }
        }
    }

    /** The comments stored for one app (from the data and posted), oldest first. */
    fun comments(postId: Int): List<JsonObject> = synchronized(lock) {
        comments.filter { it.get("postId").asInt == postId }.map { it.deepCopy() }
    }

    /** The reports received since the last reset, oldest first. */
    fun reports(): List<JsonObject> = synchronized(lock) { reports.map { it.deepCopy() } }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("API stand-in: $baseUrl (files over https on port $httpsPort). Stop with Ctrl+C.")
        Thread.currentThread().join()
    }

    private fun load() {
        val dataFile = File(System.getProperty("beltalix.stub.data", "stubs/data.json"))
        val data = dataFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }.asJsonObject
        synchronized(lock) {
            imageDir = File(dataFile.absoluteFile.parentFile, "images")
            apps = data.getAsJsonArray("apps").map { it.asJsonObject }
            files = data.getAsJsonObject("files").entrySet().associate { it.key to it.value.asLong }
            configData = data.getAsJsonObject("config").deepCopy()
            keywordCounts.clear()
            data.getAsJsonArray("keywords").forEach {
                val k = it.asJsonObject
                keywordCounts[k.get("query").asString] = k.get("count").asLong
            }
            comments.clear()
            data.getAsJsonArray("comments").forEach { comments.add(it.asJsonObject.deepCopy()) }
            reports.clear()
            reportTimes.clear()
        }
    }

    private fun startServers() {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "api-stub").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress("localhost", port), 0)
        http.createContext("/") { ex -> serve(ex) { handleHttp(ex) } }
        http.executor = pool
        http.start()
        servers.add(http)

        val keystore = System.getProperty("beltalix.stub.keystore") ?: return
        val password = System.getProperty("beltalix.stub.storepass", "changeit").toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(keystore).use { ks.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val https = HttpsServer.create(InetSocketAddress("localhost", httpsPort), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/") { ex -> serve(ex) { handleFiles(ex) } }
        https.executor = pool
        https.start()
        servers.add(https)
    }

    private class HttpError(val code: Int, message: String) : Exception(message)

    // Runs one exchange: an HttpError becomes its JSON answer, anything else a 500; the exchange is always closed.
    private fun serve(ex: HttpExchange, block: () -> Unit) {
        try {
            block()
        } catch (e: HttpError) {
            try {
                sendJson(ex, e.code, answer(false, e.message, JsonNull.INSTANCE, e.code))
            } catch (ignored: IOException) {
            }
        } catch (e: IOException) {
            // The client went away (a paused download, for one); nothing more to send.
        } catch (e: Exception) {
            try {
                sendJson(ex, 500, answer(false, "Stand-in error: $e", JsonNull.INSTANCE, 500))
            } catch (ignored: Exception) {
            }
        } finally {
            ex.close()
        }
    }

    // ---------------------------------------------------------------- HTTP: the API and the images

    private fun handleHttp(ex: HttpExchange) {
        val seg = ex.requestURI.path.trim('/').split('/')
        val q = query(ex)
        val post = ex.requestMethod == "POST"
        if (!post && ex.requestMethod != "GET") throw HttpError(405, "Method not allowed")
        val route = seg.joinToString("/")
        if (post) {
            when (route) {
                "api/comments" -> sendJson(ex, 200, postComment(body(ex)))
                "api/reports" -> postReport(ex, body(ex))
                else -> throw HttpError(if (isGetRoute(seg)) 405 else 404, "Not found: ${ex.requestURI.path}")
            }
            return
        }
        if (seg.size == 2 && seg[0] == "images") return sendImage(ex, seg[1])
        if (route == "api/config") return sendJson(ex, 200, JsonObject().apply {
            addProperty("success", true)
            add("data", config)
        })
        if (route == "api/comments" || route == "api/reports") throw HttpError(405, "Method not allowed")
        if (!isGetRoute(seg)) throw HttpError(404, "Not found: ${ex.requestURI.path}")
        val data: JsonElement = when {
            route == "api/search" -> search(q)
            route == "api/keywords/popular" -> popularKeywords(int(q, "limit", 10))
            route == "api/apps/popular" ->
                page(ofType(q).sortedWith(byDownloads), 1, int(q, "limit", 20))
            route == "api/apps/new" ->
                page(ofType(q).sortedWith(byReleased), int(q, "page", 1), int(q, "limit", 15))
            route == "api/apps/updated" ->
                page(ofType(q).sortedWith(byUpdated), int(q, "page", 1), int(q, "limit", 20))
            route == "api/apps/small" ->
                page(apps.filter { type(it) == "games" && sizeMb(it) < 50 }.sortedWith(byDownloads), int(q, "page", 1), int(q, "limit", 15))
            route == "api/apps/featured" ->
                page(apps.filter { flag(it, "isFeatured") }.sortedWith(byUpdated), 1, int(q, "limit", 10))
            route == "api/apps/editors-choice" ->
                page(apps.filter { flag(it, "isEditorsChoice") }.sortedWith(byRating), 1, int(q, "limit", 15))
            seg[1] == "apps" && seg[2] == "category" -> {
                val slug = seg[3].lowercase()
                page(apps.filter { inCategory(it, slug) }.sortedWith(byDownloads), int(q, "page", 1), int(q, "limit", 15))
            }
            seg[1] == "apps" && seg[2] == "year" -> {
                val year = seg[3].toIntOrNull() ?: throw HttpError(400, "Bad year: ${seg[3]}")
                val cats = q["categories"].orEmpty().flatMap { it.split(',') }.map { slug(it) }.filter { it.isNotEmpty() }
                page(ofType(q).filter { str(it, "released").take(4) == year.toString() }
                    .filter { app -> cats.isEmpty() || cats.any { inCategory(app, it) } }
                    .sortedWith(byReleased), int(q, "page", 1), int(q, "limit", 15))
            }
            seg[1] == "comments" -> {
                val postId = seg[2].toIntOrNull() ?: throw HttpError(400, "Bad post id: ${seg[2]}")
                JsonArray().apply { comments(postId).forEach { add(it) } }
            }
            else -> render(apps.firstOrNull { str(it, "id") == seg[2] } ?: throw HttpError(404, "No app with id ${seg[2]}"))
        }
        sendJson(ex, 200, answer(true, null, data))
    }

    // GET routes below /api/: api/apps/<name>, api/apps/category/<slug>, api/apps/year/<year>, api/apps/<id>,
    // api/comments/<postId>, api/search, api/keywords/popular (api/config is answered before).
    private fun isGetRoute(seg: List<String>): Boolean = when {
        seg.size == 3 && seg[0] == "api" && seg[1] == "apps" -> seg[2] != "category" && seg[2] != "year"
        seg.size == 4 && seg[0] == "api" && seg[1] == "apps" -> seg[2] == "category" || seg[2] == "year"
        seg.size == 3 && seg[0] == "api" && seg[1] == "comments" -> true
        seg.joinToString("/") in setOf("api/search", "api/keywords/popular") -> true
        else -> false
    }

    private fun search(q: Map<String, List<String>>): JsonArray {
        val text = q["q"]?.firstOrNull()?.trim().orEmpty()
        val page = int(q, "page", 1)
        val limit = int(q, "limit", 20)
        if (text.isEmpty()) return JsonArray()
        synchronized(lock) {
            // A search for a known keyword counts towards its popularity.
            keywordCounts.keys.firstOrNull { it.equals(text, ignoreCase = true) }?.let { keywordCounts[it] = keywordCounts[it]!! + 1 }
        }
        val hits = apps.filter { app ->
            listOf("name", "developer", "subCategory").any { key -> str(app, key).contains(text, ignoreCase = true) } ||
                tags(app).any { it.equals(text, ignoreCase = true) }
        }.sortedWith(compareByDescending<JsonObject> { str(it, "name").startsWith(text, ignoreCase = true) }.then(byDownloads))
        return page(hits, page, limit)
    }

    private fun popularKeywords(limit: Int): JsonArray = synchronized(lock) {
        if (limit < 1) throw HttpError(400, "limit must be at least 1")
        val ranked = keywordCounts.entries.sortedByDescending { it.value }
        JsonArray().apply {
            ranked.take(limit).forEachIndexed { rank, (query, count) ->
                add(JsonObject().apply {
                    addProperty("query", query)
                    addProperty("search_count", count.toString())
                    // The five most searched are marked popular.
                    addProperty("is_popular", if (rank < 5) 1 else 0)
                })
            }
        }
    }

    private fun postComment(body: JsonObject): JsonObject {
        val postId = body.get("post_id")?.takeIf { it.isJsonPrimitive }?.asInt ?: throw HttpError(400, "post_id is required")
        val parentId = body.get("parent_id")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val userName = body.get("user_name")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val text = body.get("comment")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val rating = body.get("rating")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val problem = when {
            apps.none { str(it, "id") == postId.toString() } -> "No app with id $postId"
            userName.isEmpty() -> "Please enter your name"
            text.isEmpty() -> "The comment is empty"
            rating !in 0..5 -> "Rating must be from 0 (a reply) to 5"
            else -> null
        }
        if (problem != null) return answer(false, problem, JsonPrimitive(problem))
        synchronized(lock) {
            if (parentId != 0 && comments.none { it.get("id").asInt == parentId && it.get("postId").asInt == postId }) {
                return answer(false, "The comment you reply to does not exist", JsonPrimitive("No comment $parentId"))
            }
            val id = (comments.maxOfOrNull { it.get("id").asInt } ?: 0) + 1
            comments.add(JsonObject().apply {
                addProperty("id", id)
                addProperty("postId", postId)
                addProperty("parentId", parentId)
                addProperty("userName", userName)
                addProperty("text", text)
                addProperty("rating", rating)
                addProperty("createdAt", LocalDateTime.now().format(stamp))
            })
            return answer(true, if (parentId == 0) "Review posted" else "Reply posted", JsonPrimitive(id.toString()))
        }
    }

    private fun postReport(ex: HttpExchange, body: JsonObject) {
        val client = ex.remoteAddress.address.hostAddress
        val now = System.currentTimeMillis()
        val result = synchronized(lock) {
            reportTimes.removeAll { now - it.second > 3_600_000L }
            if (reportTimes.count { it.first == client } >= reportsPerHour) {
                null
            } else {
                val appId = body.get("appId")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                val reason = body.get("reason")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
                when {
                    apps.none { str(it, "id") == appId } -> throw HttpError(404, "No app with id $appId")
                    reason.isEmpty() -> answer(false, "Please choose a reason", JsonNull.INSTANCE)
                    else -> {
                        val id = reports.size + 1
                        reports.add(body.deepCopy().apply {
                            addProperty("id", id)
                            addProperty("client", client)
                            addProperty("receivedAt", LocalDateTime.now().format(stamp))
                        })
                        reportTimes.add(client to now)
                        answer(true, "Report submitted! Thank you.", JsonPrimitive(id.toString()))
                    }
                }
            }
        }
        if (result == null) {
            sendJson(ex, 429, answer(false, "Too many reports: at most $reportsPerHour an hour", JsonNull.INSTANCE, 429))
        } else {
            sendJson(ex, 200, result)
        }
    }

    private fun sendImage(ex: HttpExchange, name: String) {
        val file = File(imageDir, name)
        if (!name.matches(Regex("[A-Za-z0-9_.-]+")) || !file.isFile) throw HttpError(404, "No image $name")
        val bytes = file.readBytes()
        ex.responseHeaders.set("Content-Type", "image/png")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    // ---------------------------------------------------------------- HTTPS: the download files

    private fun handleFiles(ex: HttpExchange) {
        val seg = ex.requestURI.path.trim('/').split('/')
        if (seg.size != 2 || seg[0] != "files") throw HttpError(404, "Not found: ${ex.requestURI.path}")
        val head = ex.requestMethod == "HEAD"
        if (!head && ex.requestMethod != "GET") throw HttpError(405, "Method not allowed")
        val name = seg[1]
        val size = synchronized(lock) { files[name] } ?: throw HttpError(404, "No file $name")
        val h = ex.responseHeaders
        h.set("Accept-Ranges", "bytes")
        h.set("Content-Type", "application/vnd.android.package-archive")
        var from = 0L
        var to = size - 1
        var code = 200
        val range = ex.requestHeaders.getFirst("Range")
        if (range != null && ranges) {
            val m = Regex("bytes=(\\d*)-(\\d*)").matchEntire(range.trim()) ?: throw HttpError(400, "Bad Range: $range")
            val (a, b) = m.destructured
            when {
                a.isEmpty() && b.isEmpty() -> throw HttpError(400, "Bad Range: $range")
                a.isEmpty() -> from = maxOf(0L, size - b.toLong()) // the last b bytes
                else -> {
                    from = a.toLong()
                    if (b.isNotEmpty()) to = minOf(b.toLong(), size - 1)
                }
            }
            if (from >= size || from > to) {
                h.set("Content-Range", "bytes */$size")
                ex.sendResponseHeaders(416, -1)
                return
            }
            code = 206
            h.set("Content-Range", "bytes $from-$to/$size")
        }
        val length = to - from + 1
        if (head) {
            h.set("Content-Length", length.toString())
            ex.sendResponseHeaders(code, -1)
            return
        }
        ex.sendResponseHeaders(code, length)
        val out = ex.responseBody
        val seed = name.hashCode()
        val buffer = ByteArray(8192)
        var pos = from
        while (pos <= to) {
            val n = minOf(buffer.size.toLong(), to - pos + 1).toInt()
            for (i in 0 until n) buffer[i] = fileByte(seed, pos + i)
            out.write(buffer, 0, n)
            pos += n
            val rate = fileBytesPerSecond
            if (rate > 0) Thread.sleep(n * 1000L / rate)
        }
        out.flush()
    }

    // The same byte at the same offset every time, so a resumed download equals one made in one go.
    private fun fileByte(seed: Int, pos: Long): Byte = ((pos * 31 + pos / 251 + seed) and 0xff).toByte()

    // ---------------------------------------------------------------- helpers

    private val byDownloads = compareByDescending<JsonObject> { it.get("downloads")?.asLong ?: 0L }.thenBy { str(it, "id") }
    private val byReleased = compareByDescending<JsonObject> { str(it, "released") }.thenBy { str(it, "id") }
    private val byUpdated = compareByDescending<JsonObject> { str(it, "updated") }.thenBy { str(it, "id") }
    private val byRating = compareByDescending<JsonObject> { it.get("rating")?.asDouble ?: 0.0 }.thenBy { str(it, "id") }

    private fun str(o: JsonObject, key: String): String = o.get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    private fun flag(app: JsonObject, key: String) = app.get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
    private fun type(app: JsonObject) = str(app, "mainCategory").lowercase()
    private fun tags(app: JsonObject) = app.getAsJsonArray("tags")?.map { it.asString } ?: emptyList()
    private fun sizeMb(app: JsonObject) = str(app, "size").substringBefore(' ').toDoubleOrNull() ?: Double.MAX_VALUE

    // "Health & Fitness" -> "health-fitness", "DEVELOPMENT" -> "development"
    private fun slug(s: String) = s.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    private fun inCategory(app: JsonObject, slug: String) =
        slug(str(app, "subCategory")) == slug || tags(app).any { slug(it) == slug }

    // The apps of the query's type ("games" or "apps"); all apps when no type is given.
    private fun ofType(q: Map<String, List<String>>): List<JsonObject> {
        val t = q["type"]?.firstOrNull()?.lowercase() ?: return apps
        return apps.filter { type(it) == t }
    }

    private fun page(list: List<JsonObject>, page: Int, limit: Int): JsonArray {
        if (page < 1 || limit < 1) throw HttpError(400, "page and limit must be at least 1")
        val start = (page - 1).toLong() * limit
        return JsonArray().apply {
            if (start < list.size) list.drop(start.toInt()).take(limit).forEach { add(render(it)) }
        }
    }

    private fun int(q: Map<String, List<String>>, key: String, default: Int): Int {
        val v = q[key]?.firstOrNull() ?: return default
        return v.toIntOrNull() ?: throw HttpError(400, "$key must be a number: $v")
    }

    // One app as the app's App class reads it; image and file names become URLs.
    private fun render(a: JsonObject): JsonObject = JsonObject().apply {
        val images = "http://localhost:$port/images/"
        addProperty("id", str(a, "id"))
        addProperty("name", str(a, "name"))
        addProperty("packageName", str(a, "packageName"))
        addProperty("iconUrl", images + str(a, "icon"))
        addProperty("bannerUrl", str(a, "banner").takeIf { it.isNotEmpty() }?.let { images + it })
        addProperty("downloadUrl", "https://localhost:$httpsPort/files/${str(a, "file")}")
        addProperty("download_note", null as String?)
        addProperty("rating", a.get("rating").asDouble)
        addProperty("version", str(a, "version"))
        addProperty("size", str(a, "size"))
        addProperty("developer", str(a, "developer"))
        addProperty("mainCategory", str(a, "mainCategory"))
        addProperty("subCategory", str(a, "subCategory"))
        addProperty("description", str(a, "description"))
        addProperty("isModded", flag(a, "isModded"))
        add("modFeatures", a.getAsJsonArray("modFeatures")?.deepCopy() ?: JsonNull.INSTANCE)
        add("screenshots", JsonArray().apply { a.getAsJsonArray("screenshots")?.forEach { add(images + it.asString) } })
        addProperty("isFeatured", flag(a, "isFeatured"))
        addProperty("isEditorsChoice", flag(a, "isEditorsChoice"))
        addProperty("releaseDate", str(a, "released"))
        addProperty("updatedAt", str(a, "updated"))
    }

    // The ApiResponse shape; code is the HTTP status the answer is sent with.
    private fun answer(success: Boolean, message: String?, data: JsonElement, code: Int = 200) = JsonObject().apply {
        addProperty("success", success)
        addProperty("message", message)
        add("data", data)
        addProperty("code", code)
    }

    private fun query(ex: HttpExchange): Map<String, List<String>> {
        val raw = ex.requestURI.rawQuery ?: return emptyMap()
        return raw.split('&').filter { it.isNotEmpty() }.map {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }.groupBy({ it.first }, { it.second })
    }

    private fun body(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw HttpError(400, "The body must be a JSON object")
        }
    }

    private fun sendJson(ex: HttpExchange, code: Int, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
