package com.zalvono.sylib.switchaccount.history.findhost.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvono.sylib.switchaccount.history.findhost.util.WifiUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FindHostTask extends AsyncTask<Void, Void, Map<String, NASInfo>> {

    private static final String TAG = FindHostTask.class.getSimpleName();
    /**
     * Keyed by trimmed MAC string. The listener thread writes to it, so the listener synchronizes
     * on the map itself.
     */
    private Map<String, NASInfo> mapDSInfo = new HashMap<>();
    private DatagramSocket socketServer;
    /**
     * Times in milliseconds: the minimum gap between broadcasts, and the total scan length.
     */
    private static final int CLIENT_TIMEOUT = 2000;
    private static final int SERVER_TIMEOUT = 11000;
    private static final int BROADCAST_COUNT = 5;
    /**
     * Created in the constructor and acquired in doInBackground. It is released at the end of
     * doInBackground and again through shutdown.
     */
    private WifiManager.MulticastLock mLock;

    /**
     * Fixed request payload sent unchanged in every broadcast.
     */
    private static byte[] clientData = {
            (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78, 'S', 'Y',
            'N', 'O', 1, 4, 1, 0, 0, 0, (byte) 0xa4, 4, 0, 0, 2, 1
    };

    public FindHostTask(Context context) {
        mLock = WifiUtil.createMulticastLock(context);
    }

    @Override
    protected void onPreExecute() {
        startListener();
    }

    private ExecutorService listenerExecutor;

    private void startListener() {
        Runnable listenerRunnable = () -> {
            try {
                // Binds the same fixed port that doBroadCast sends to.
                socketServer = new DatagramSocket(9999);
                // Runs until receive throws, which happens once onPostExecute or onCancelled
                // closes the socket. The catch then logs the exception and the thread ends.
                while (true) {
                    byte[] buf = new byte[6936];
                    DatagramPacket pkg = new DatagramPacket(buf, buf.length);
                    NASInfo dsInfo = new NASInfo();
                    socketServer.receive(pkg);
                    dsInfo.readData(pkg.getData(), pkg.getLength());
                    String mac = new String(dsInfo.szMac).trim();
                    synchronized (mapDSInfo) {
                        // When the same MAC replies more than once, the first reply is kept and
                        // later ones are dropped.
                        if (!mapDSInfo.containsKey(mac)) {
                            mapDSInfo.put(mac, dsInfo);
                        }
                    }
                }
            } catch (Exception ioe) {
                Log.e(TAG, ioe.getMessage());
            }
        };

        listenerExecutor = Executors.newSingleThreadExecutor();
        listenerExecutor.execute(listenerRunnable);
    }

    @Override
    protected Map<String, NASInfo> doInBackground(Void... voids) {
        // lastTime starts at 0, so the first pass broadcasts at once.
        long startime = System.currentTimeMillis();
        long lastTime = 0;
        int broadcastCount = BROADCAST_COUNT;

        wifiLock();

        while (true) {
            if (broadcastCount > 0) {
                long curTime = System.currentTimeMillis();
                // With the 300 ms sleep, broadcasts go out at about 0, 2.1, 4.2, 6.3 and 8.4 s.
                // The loop then idles until the 11 s limit.
                if ((curTime - lastTime) > CLIENT_TIMEOUT) {
                    doBroadCast();
                    broadcastCount--;
                    lastTime = curTime;
                }
            }

            // The broadcast step runs first, and this check then ends the loop about 11 s after
            // start, even if broadcasts remain.
            if (SERVER_TIMEOUT < System.currentTimeMillis() - startime) {
                break;
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupt ends the scan early. Whatever entries have been collected so far
                // are still returned.
                break;
            }
        }


        wifiUnlock();
        return mapDSInfo;
    }

    @Override
    protected void onPostExecute(Map<String, NASInfo> nasInfos) {
        if ((socketServer != null) && socketServer.isBound()) {
            socketServer.close();
        }
        // Passes the shared map itself. It is the same object that doInBackground returned as
        // nasInfos.
        onComplete(mapDSInfo);
        shutdown();
    }

    @Override
    protected void onCancelled() {
        if (socketServer != null) {
            socketServer.close();
        }
        shutdown();
    }

    /**
     * Called from both completion paths. shutdownNow interrupts the listener thread. Calling
     * wifiUnlock a second time has no effect because it checks isHeld first.
     */
    private void shutdown() {
        if ((listenerExecutor != null) && !listenerExecutor.isTerminated()) {
            listenerExecutor.shutdownNow();
        }
        wifiUnlock();
    }

    public abstract void onComplete(Map<String, NASInfo> dsDevices);

    private void wifiLock() {
        try {
            if ((mLock != null)) mLock.acquire();
        } catch (Exception e) {
            //pass
        }
    }

    private void wifiUnlock() {
        try {
            if ((mLock != null) && (mLock.isHeld())) mLock.release();
        } catch (Exception e) {
            //pass
        }
    }

    private void doBroadCast() {
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            datagramSocket.setBroadcast(true);
            DatagramPacket packet = new DatagramPacket(clientData, clientData.length, getBroadcastAddress(), 9999);
            datagramSocket.send(packet);
            datagramSocket.close();
        } catch (Exception ioe) {
            Log.e(TAG, ioe.getMessage());
        }
    }

    /**
     * Builds the limited broadcast address from four 0xff bytes.
     */
    private InetAddress getBroadcastAddress() throws IOException {
        InetAddress addr = null;
        // 255.255.255.255
        byte[] quads = new byte[4];
        for (int i = 0; i < 4; i++)
            quads[i] = (byte) 0xff;
        addr = InetAddress.getByAddress(quads);
        return addr;
    }


}
