package com.seltaren.eezytrace.service.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Remote log service: while it runs (the application starts it every 5 seconds when
 * RemoteServiceEnabled is set), the Logger hands it each line, and the last lines are read with
 * GET http://127.0.0.1:2936/log. It listens on the loopback address only: the log is read on the
 * tablet itself, or from a computer after {@code adb forward tcp:2936 tcp:2936}.
 */
public class RemoteService extends Service {

    private static final int SERVER_PORT = 2936;
    private static final int MAX_LINES = 500;

    private static RemoteService sInstance;

    private final Deque<String> mLines = new ArrayDeque<>();
    private AsyncHttpServer mServer;

    /**
     * @return the running service, or null when it does not run
     */
    public static RemoteService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mServer = new AsyncHttpServer();
        mServer.get("/log", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                response.send(getLines());
            }
        });
        AsyncServer.getDefault().listen(new InetSocketAddress("127.0.0.1", 0).getAddress(), SERVER_PORT, mServer.getListenCallback());
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        mServer.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public synchronized void log(String message, String level) {
        mLines.addLast("[" + level + "] " + message);
        while (mLines.size() > MAX_LINES) {
            mLines.removeFirst();
        }
    }

    synchronized String getLines() {
        StringBuilder builder = new StringBuilder();
        for (String line : mLines) {
            builder.append(line).append('\n');
        }
        return builder.toString();
    }
}
