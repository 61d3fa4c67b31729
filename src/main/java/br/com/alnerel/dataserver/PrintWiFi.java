/*
 * Sends one text job to a network printer over a plain TCP socket, throwing IOException when the
 * connection or the write fails and closing the socket on every path.
 */
package br.com.alnerel.dataserver;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PrintWiFi {
    private final String ip;
    private final int porta;
    private final int timeout;

    public PrintWiFi(String ip, int porta, int timeout) {
        this.ip = ip;
        this.porta = porta;
        this.timeout = timeout;
    }

    public void imprime(String texto) throws IOException {
        Socket socket = null;
        try {
            // Cria socket conectando no IP
            socket = new Socket();
            // timeout is the connect limit in milliseconds; exceeding it throws
            // SocketTimeoutException, an IOException.
            socket.connect(new InetSocketAddress(ip, porta), timeout);
            // Envia o texto para a impressora
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            // Autoflush makes println flush the text and line separator at once, encoded in the
            // platform default charset.
            out.println(texto);
            if (out.checkError()) { // PrintWriter keeps its write errors to itself
                throw new IOException("Error sending the text to the printer " + ip + ":" + porta);
            }
            out.close();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
