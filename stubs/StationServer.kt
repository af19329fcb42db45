// Stand-in for the Dublon server: serves the stations under stubs/stations on localhost:8080 and records the pings it gets.
package ru.bratanor.dublon.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StationServer(keys: Set<String>) {

    val pings = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("localhost", 8080), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.split('/')
            val file = File("stubs/stations/${path[1]}/${path[2]}/${path[3]}.json")
            val (code, body) = when {
                exchange.requestHeaders.getFirst("apiKey") !in keys -> 401 to ""
                path[3] == "ping" && file.parentFile.isDirectory -> {
                    pings.add(exchange.requestURI.toString())
                    200 to ""
                }
                file.isFile -> 200 to file.readText()
                else -> 404 to ""
            }
            exchange.sendResponseHeaders(code, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
