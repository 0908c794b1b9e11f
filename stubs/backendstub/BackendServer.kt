// Stand-in for the app's backend server, which can't be had here. Written from the app's calls;
// keeps posts and images in memory. Run it on its own with
//   mvn -B -q compile exec:java -Dexec.mainClass=backendstub.BackendServer -Dexec.arguments=PORT
// (prints its URL; give it to the app as -Dalga.server=URL), or start it in a test:
//   val server = BackendServer().start(); System.setProperty("alga.server", server.baseUrl)
// On its own it takes an app id's update settings after the port (those at the end may be left out):
//   -Dexec.arguments=PORT,APP_ID,LATEST,MINIMUM,LINK,DESCRIPTION
// by default com.dallatix.algawarningv2 is up to date (latest and minimum 1.0.0).
//
// What it offers:
//   class BackendServer(port: Int = 0)            0 = a free port; start(), stop(), port, baseUrl
//   posts: List<StoredPost>                       snapshot, newest (highest id) first
//   addPost(address, latitude, longitude, date, text, user = "", tag = ""): StoredPost   seeds a post
//   addImage(postId, bytes, date, colorHex, cellCount, description): String   adds an image to the
//                                                 post with that id, returns its mediaName
//   versions: MutableMap<String, AppVersions>     update-check settings per app id
//   BackendServer.withUpdateSettings(port, settings)   started, with the settings above
// Paths are compared without regard to case, by their ending; a trailing "/" is ignored.
//   GET  .../Post/GetPost?ipp=N&page=P&idfi=ID    N posts a page, page P from 1, newest first; with
//        idfi != -1 the list starts at the posts with id <= idfi, so pages stay steady while posts
//        are added; [] past the end
//   GET  .../Post/GetPost?id=ID                   [that post], or [] when there is none
//   GET  .../Post/GetPostAroundMe?southWestLatitude=&southWestLongitude=&northEastLatitude=&northEastLongitude=
//                                                 the posts inside those bounds (edges included)
//   POST .../Post/InsertPost?id=-1&pos=ADDRESS&lat=&lon=   JSON body {date, user, text, tag}: stores a
//        post and answers its idUpdatePost as plain text (a number of its own, not the id)
//   POST .../Post/PostUserImageNew                multipart ImageFile, IdUpdatePost, Date, Color, Count,
//        Description: adds an ImagePost to the post with that idUpdatePost, answers its mediaName
//        (404 when no post has that idUpdatePost)
//   GET  .../ImageUploaded/NAME                   the stored image's bytes (404 when unknown)
//   GET  .../Dashboard/CheckUpdate?appId=ID&...   JSON {latest, minimum, link, description} from
//        versions[ID]; 404 when the app id has no settings
// A post travels as the JSON that PostViewModel reads with Gson (id, idUpdatePost, date, address,
// latitude, longitude, user, description, tags, imagePostList). Dates are kept as the text the app
// sent ("yyyy-MM-dd HH:mm:ss Z").
package backendstub

import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.random.Random

data class StoredPost(
    val id: Long, val idUpdatePost: Long, val date: String, val address: String, val latitude: Double,
    val longitude: Double, val user: String, val description: String, val tags: String,
    val imagePostList: MutableList<ImagePost> = mutableListOf()
)

data class AppVersions(val latest: String, val minimum: String, val link: String = "", val description: String = "")

class BackendServer(private val requestedPort: Int = 0) {
    private val lock = Any()
    private val stored = mutableListOf<StoredPost>()
    private val images = ConcurrentHashMap<String, ByteArray>()
    private var lastId = 0L
    private lateinit var server: HttpServer
    private lateinit var executor: ExecutorService
    private val gson = Gson()

    val versions: MutableMap<String, AppVersions> = ConcurrentHashMap()
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val posts: List<StoredPost> get() = synchronized(lock) { stored.sortedByDescending { it.id } }

    fun start(): BackendServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        executor = Executors.newCachedThreadPool()
        server.executor = executor
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    fun addPost(address: String, latitude: Double, longitude: Double, date: String,
                text: String, user: String = "", tag: String = ""): StoredPost = synchronized(lock) {
        var idUpdatePost: Long
        do idUpdatePost = Random.nextLong(1_000_000, 10_000_000) while (stored.any { it.idUpdatePost == idUpdatePost })
        val post = StoredPost(++lastId, idUpdatePost, date, address, latitude, longitude, user, text, tag)
        stored.add(post)
        post
    }

    fun addImage(postId: Long, bytes: ByteArray, date: String, colorHex: String,
                 cellCount: Int, description: String): String = synchronized(lock) {
        val post = stored.first { it.id == postId }
        val mediaName = "post${post.id}_${post.imagePostList.size + 1}.jpg"
        images[mediaName] = bytes
        post.imagePostList.add(ImagePost(mediaName, date, cellCount, colorHex, description))
        mediaName
    }

    private fun handle(exchange: HttpExchange) {
        val rawPath = exchange.requestURI.path.trimEnd('/')
        val path = rawPath.lowercase()
        val query = parseQuery(exchange.requestURI.rawQuery)
        try {
            when {
                path.endsWith("/post/getpost") && "id" in query ->
                    json(exchange, posts.filter { it.id == query.getValue("id").toLong() })
                path.endsWith("/post/getpost") -> {
                    val ipp = query.getValue("ipp").toInt()
                    val page = query.getValue("page").toInt()
                    val idfi = query["idfi"]?.toLong() ?: -1L
                    json(exchange, posts.filter { idfi == -1L || it.id <= idfi }.drop((page - 1) * ipp).take(ipp))
                }
                path.endsWith("/post/getpostaroundme") -> {
                    val south = query.getValue("southWestLatitude").toDouble()
                    val west = query.getValue("southWestLongitude").toDouble()
                    val north = query.getValue("northEastLatitude").toDouble()
                    val east = query.getValue("northEastLongitude").toDouble()
                    json(exchange, posts.filter { it.latitude in south..north && it.longitude in west..east })
                }
                path.endsWith("/post/insertpost") -> {
                    val body = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
                    val post = addPost(query.getValue("pos"), query.getValue("lat").toDouble(), query.getValue("lon").toDouble(),
                        body.get("date").asString, body.get("text").asString, body.get("user").asString, body.get("tag").asString)
                    text(exchange, 200, post.idUpdatePost.toString())
                }
                path.endsWith("/post/postuserimagenew") -> {
                    val parts = parseMultipart(exchange)
                    val field = { name: String -> parts.getValue(name).toString(Charsets.UTF_8) }
                    val post = posts.firstOrNull { it.idUpdatePost.toString() == field("IdUpdatePost") }
                    if (post == null) text(exchange, 404, "no post")
                    else text(exchange, 200, addImage(post.id, parts.getValue("ImageFile"), field("Date"), field("Color"),
                        field("Count").toInt(), field("Description")))
                }
                path.substringBeforeLast('/').endsWith("/imageuploaded") -> {
                    val bytes = images[rawPath.substringAfterLast('/')]
                    if (bytes == null) text(exchange, 404, "no image")
                    else send(exchange, 200, "image/jpeg", bytes)
                }
                path.endsWith("/dashboard/checkupdate") -> {
                    val settings = versions[query["appId"]]
                    if (settings == null) text(exchange, 404, "unknown app") else json(exchange, settings)
                }
                else -> text(exchange, 404, "unknown path")
            }
        } catch (e: Exception) {
            text(exchange, 400, e.toString())
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** The parts of a multipart/form-data body by name; ISO-8859-1 keeps the bytes one to one. */
    private fun parseMultipart(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        val body = exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)
        return body.split("--$boundary").drop(1).dropLast(1).associate { part ->
            val headers = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)!!.groupValues[1]
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    private fun json(exchange: HttpExchange, value: Any) =
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    private fun text(exchange: HttpExchange, status: Int, value: String) =
        send(exchange, status, "text/plain; charset=utf-8", value.toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Starts on [port] with the update settings APP_ID, LATEST, MINIMUM, LINK, DESCRIPTION (each may be missing). */
        fun withUpdateSettings(port: Int, settings: List<String?>): BackendServer = BackendServer(port).start().also {
            it.versions[settings.getOrNull(0) ?: "com.dallatix.algawarningv2"] = AppVersions(settings.getOrNull(1) ?: "1.0.0",
                settings.getOrNull(2) ?: "1.0.0", settings.getOrNull(3) ?: "", settings.getOrNull(4) ?: "")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            println(withUpdateSettings(args[0].toInt(), args.drop(1)).baseUrl)
        }
    }
}
