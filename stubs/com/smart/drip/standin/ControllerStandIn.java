package com.smart.drip.standin;

// Stand-in for an irrigation controller reached over TCP in WAP/WPS mode (sms/WifiSocket), which
// can't be had here. It listens on this machine; WifiSocket connects to the address and port the
// app keeps in its prefs wapIp/wapPort (WAP mode) or wpsIp/wpsPort (other modes), which
// ViewControllerDetails copies from the server's controller details. WifiSocket writes one command
// without a line end and keeps the connection open while it polls for a reply; this stand-in takes
// the command once no more bytes arrive for a moment, keeps it (getReceived), and answers with one
// line: by default the command itself (an acknowledgement), or what setReply/setResponder gives.
// checkConnection only connects and closes; such connections are not recorded.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ControllerStandIn {

    /** Works out the controller's reply to one command. */
    public interface Responder {
        String reply(String command);
    }

    private final int mRequestedPort;
    private ServerSocket mServerSocket;
    private ExecutorService mExecutor;
    private final List<String> mReceived = new ArrayList<>();
    private Responder mResponder = new Responder() {
        @Override
        public String reply(String command) {
            return command;
        }
    };

    public ControllerStandIn() {
        this(0);
    }

    /** @param port the port to listen on; 0 takes a free one. */
    public ControllerStandIn(int port) {
        mRequestedPort = port;
    }

    public synchronized ControllerStandIn start() throws IOException {
        mServerSocket = new ServerSocket();
        mServerSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), mRequestedPort));
        mExecutor = Executors.newCachedThreadPool();
        final ServerSocket server = mServerSocket;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                talk(socket);
                            }
                        });
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        });
        return this;
    }

    public synchronized void stop() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            mExecutor.shutdownNow();
            mServerSocket = null;
        }
    }

    /** "127.0.0.1": the value for the wapIp/wpsIp prefs or the Wi-Fi configuration's wapIP/wpsIP. */
    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** Every command received so far, in order, as sent (WifiSocket trims it). */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(mReceived);
    }

    /** Answers every command with this text (one or more lines). */
    public synchronized void setReply(final String reply) {
        mResponder = new Responder() {
            @Override
            public String reply(String command) {
                return reply;
            }
        };
    }

    public synchronized void setResponder(Responder responder) {
        mResponder = responder;
    }

    private void talk(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // Wait for the command, then take what follows until the sender pauses.
            socket.setSoTimeout(10000);
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            try {
                n = in.read(buf);
                if (n < 0) return; // connection check only
                command.write(buf, 0, n);
                socket.setSoTimeout(300);
                while ((n = in.read(buf)) > 0) command.write(buf, 0, n);
            } catch (SocketTimeoutException pause) {
                // the whole command is in
            }
            if (command.size() == 0) return;
            String text = new String(command.toByteArray(), StandardCharsets.UTF_8);
            String reply;
            synchronized (this) {
                mReceived.add(text);
                reply = mResponder.reply(text);
            }
            if (reply == null) reply = "";
            if (!reply.endsWith("\n")) reply = reply + "\n";
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
            socket.shutdownOutput();
            // Let the app read the reply and close its end first.
            socket.setSoTimeout(30000);
            try {
                while (in.read(buf) >= 0) {
                    // drain until the app closes
                }
            } catch (SocketTimeoutException done) {
                // the app kept it open; close ours
            }
        } catch (IOException e) {
            // the app went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }
}
