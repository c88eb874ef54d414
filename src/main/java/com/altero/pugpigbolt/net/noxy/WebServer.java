package com.altero.pugpigbolt.net.noxy;

import android.util.Base64;

import com.altero.pugpigbolt.App;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebServer implements Runnable {

    // 16x16 ICO image served for favicon requests
    final static byte[] FAVICON_ICO = Base64.decode(
                            "AAABAAEAEBACAAEAAQCwAAAAFgAAACgAAAAQAAAAIAAAAAEAAQAAAAAAgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA",
                Base64.NO_WRAP);

    private final String remoteBaseURL;
    /**
     * Null until run binds a socket. It is written under the instance lock and made visible to
     * startServer by the latch.
     */
    private String localBaseURL;

    /**
     * The requested port, overwritten with the actual port when the fallback bind succeeds.
     */
    public int port;
    private AtomicBoolean serverRunning = new AtomicBoolean();
    /**
     * Counted down once on success and again at the end of run; a countdown at zero does nothing.
     */
    private CountDownLatch serverStarted = new CountDownLatch(1);
    /**
     * volatile so that stopServer, called from another thread, sees the socket that run created.
     */
    private volatile ServerSocket serverSocket;

    public WebServer(final int initPort, final String baseURL) {
        port = initPort;
        remoteBaseURL = baseURL;
    }

    @Override
    public void run() {
        InetAddress localhost = null;
        try {
            localhost = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            App.getLog().w("Web Server couldn't find localhost...");
        }
        if (localhost != null) {
            try {
                // Allows a backlog of 50 pending connections on the requested port.
                serverSocket = new ServerSocket(port, 50, localhost);
            } catch (IOException e) {
                App.getLog().w("Web Server couldn't bind port %d: %s", port, e);
            }
            if (serverSocket == null) {
                try {
                    // Port 0 asks the system for any free port, which is then read back into port
                    // so that localBaseURL uses it.
                    serverSocket = new ServerSocket(0, 50, localhost);
                    port = serverSocket.getLocalPort();
                } catch (IOException e) {
                    App.getLog().w("Web Server couldn't bind any free port: %s", port, e);
                }
            }
            if (serverSocket != null) {
                try {
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
                    int processors = Runtime.getRuntime().availableProcessors();
                    // With an unbounded queue, ThreadPoolExecutor adds threads beyond the core
                    // size only when the queue is full. At most processors threads therefore run
                    // handlers, and the rest wait in the queue; with 4 processors, that is 4
                    // threads.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(processors, processors * 16, 1, TimeUnit.SECONDS, workQueue);

                    synchronized(this) {
                        localBaseURL = String.format(Locale.US, "http://%s:%s", "localhost", port);
                    }
                    App.getLog().v("Listening for %s/* (pool %s)", localBaseURL, processors);
                    // Released only after localBaseURL is set, so startServer sees the URL once
                    // its wait ends.
                    serverStarted.countDown();

                    // stopServer clears this flag and closes the socket, which ends a pending accept.
                    while (serverRunning.get()) {
                        try {
                            Socket clientSocket = serverSocket.accept();
                            SocketHandler socketHandler = new SocketHandler(clientSocket, remoteBaseURL);
                            executor.execute(socketHandler);
                        }
                        catch (Exception e) {
                            App.getLog().w("Failed to handle socket: %s", e.getLocalizedMessage());
                        }
                    }
                    // shutdown accepts no new handlers but lets queued and running ones finish.
                    executor.shutdown();
                } catch (Exception e) {
                    App.getLog().w("Failed to bind to socket: %s", e.getLocalizedMessage());
                }
            }
        }
        // Also released when no socket could be bound, so that startServer stops waiting.
        serverStarted.countDown();
    }

    public String getLocalBaseURL() {
        return localBaseURL;
    }

    /**
     * Starts the accept thread and blocks until it publishes localBaseURL, or fails to bind a socket
     * and leaves it null. An interrupt is logged and the wait repeats.
     */
    public WebServer startServer() {
        // Set before the thread starts, because run's accept loop only runs while the flag is
        // true.
        serverRunning.set(true);
        Thread thread = new Thread(this);
        thread.start();
        // Once await returns, the count is zero and the loop ends. Only an interrupt while the
        // latch is still at one repeats the wait.
        while (true) {
            App.getLog().v("Waiting for web server startup");
            try {
                serverStarted.await();
            } catch (InterruptedException e) {
                App.getLog().w("Web server startup interrupted: %s", e.getLocalizedMessage());
            }
            synchronized(this) {
                if (getLocalBaseURL() != null || serverStarted.getCount() == 0) break;
            }
        }
        App.getLog().v("Web server started");
        return this;
    }

    public void stopServer() {
        // Cleared before the close, so the accept loop, woken by the close, does not wait again.
        serverRunning.set(false);
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            App.getLog().w("Web Server couldn't close its socket: %s", e);
        }
    }


}
