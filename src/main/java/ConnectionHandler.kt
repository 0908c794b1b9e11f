import java.io.IOException
import java.net.InetSocketAddress
import javax.net.SocketFactory

@Throws(IOException::class)
suspend fun CheckConnection(): Boolean {
    // Reachability probe: open a TCP connection to a public DNS server
    val socket = SocketFactory.getDefault().createSocket()
    socket ?: throw IOException("Socket is null.")
    // Throws IOException (a timeout after 1500 ms) when the host is unreachable, so the function
    // never returns false.
    socket.connect(
        InetSocketAddress("8.8.8.8", 53), 1500
    )
    socket.close()
    return true
}
