/*
 * Interface over socket and file-system calls: buffer sizes of stream sockets, opening, connecting
 * and tuning datagram and multicast sockets, filling datagram packets, and finding, reading and
 * opening files. Each socket method takes the socket it works on as an argument instead of being
 * called on it.
 */
package SolnoFen;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

interface SocketFileOps {
    boolean isClosed(DatagramSocket socket);

    void setSendBufferSize(Socket socket, int size) throws SocketException;

    int getSendBufferSize(Socket socket) throws SocketException;

    void setReceiveBufferSize(Socket socket, int size) throws SocketException;

    int getReceiveBufferSize(Socket socket) throws SocketException;

    /**
     * Address reuse for datagram sockets and loopback for multicast sockets are chosen when the
     * socket is opened.
     */
    DatagramSocket openDatagramSocket(InetAddress address, int port, boolean reuseAddress) throws IOException;

    void connectSocket(DatagramSocket dest, InetAddress host, int port) throws IllegalArgumentException, SecurityException;

    void setSoTimeout(DatagramSocket socket, int timeout) throws SocketException;

    int getSoTimeout(DatagramSocket socket) throws SocketException;

    void setTrafficClass(DatagramSocket socket, int trafficClass) throws SocketException;

    int getTrafficClass(DatagramSocket socket) throws SocketException;

    MulticastSocket openMulticastSocket(InetAddress groupAddress, int port, boolean loopback) throws IOException;

    void setMulticastTtl(MulticastSocket socket, int ttl) throws IOException;

    int getMulticastTtl(MulticastSocket socket) throws IOException;

    void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length);

    /**
     * The two file lookups declare a SQL exception type, while reading text and opening
     * random-access files declare IOException.
     */
    File getTempDirectory() throws SnowflakeSQLException;

    File getFileByPath(String path) throws SnowflakeSQLException;

    String readFileText(String path) throws IOException;

    String buildPath(String basePath, String fileName, String extension);

    File[] listRoots();

    RandomAccessFile openRandomAccess(String path, long length) throws IOException;
}
