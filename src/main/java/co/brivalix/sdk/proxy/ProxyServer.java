/*
 * Serves one remote media file to a local player over HTTP on a loopback socket, while downloading
 * that file into an in-memory array. prefetch sizes the array with a HEAD request, fetches the
 * file's tail by a range request, then streams the body from the start, firing the ready event
 * once progress reaches the configured threshold. acceptLoop answers one client at a time from the
 * same array, waiting on bytesReady for bytes not yet downloaded. The volatile bytesReady and
 * stopped fields carry state between these threads.
 */
package co.brivalix.sdk.proxy;

import co.brivalix.ads.AdRequestContext;
import co.brivalix.events.Event;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ProxyServer implements MediaProxy {
    private String mediaUrl;
    ServerSocket serverSocket;
    private int port;
    private Thread downloadThread;
    private Thread prefetchThread;
    private Event readyEvent;
    private Event failedEvent;
    private Event completeEvent;
    /**
     * Keeps readyEvent to one firing, whether the threshold is crossed mid-stream or only at the
     * end.
     */
    private boolean reachedThreshold = false;
    /**
     * Number of bytes at the end of the file that are fetched first by a separate range request;
     * the main stream stops short of them.
     */
    private int prefetchSize;

    /**
     * Sized from the HEAD Content-Length; null until fetchHeaders runs, and null again after stop.
     */
    private byte[] buffer;
    /**
     * Contiguous bytes from offset 0 written so far by the main stream; the serving loops poll it
     * and send only bytes below it.
     */
    private volatile int bytesReady;
    private volatile boolean stopped = false;
    private boolean failed = false;
    private String fileName;
    private AdRequestContext adContext;

    public ProxyServer(String mediaUrl, AdRequestContext ctx) {
        readyEvent = new Event();
        failedEvent = new Event();
        completeEvent = new Event();
        try {
            serverSocket = new ServerSocket(0, 0, InetAddress.getByAddress(new byte[]{0x7F, 0, 0, 0x01}));
        } catch (UnknownHostException e) {
            // On failure, stop() runs while port is still 0 and before the URL and context are
            // stored.
            BrivalixSDK.HandleError(new SDKException("Unknown host exception", e), false);
            failedEvent.fire();
            this.stop();
            return;
        } catch (IOException e) {
            BrivalixSDK.HandleError(new SDKException("Could not create ProxyStream server socket", e), false);
            failedEvent.fire();
            this.stop();
            return;
        }
        this.adContext = ctx;
        prefetchSize = BrivalixSDK.GetCurrentConfiguration().getPrefetchBytes();

        lastModified = httpDate();
        port = serverSocket.getLocalPort();
        ProxyPorts.hold(port);
        this.mediaUrl = mediaUrl;
        // The last path segment names the file in getUrl; any query string stays attached to it.
        String[] pieces = this.mediaUrl.split("/");
        fileName = pieces[pieces.length - 1];

        readyEvent.addListener(new ReadyListener(this));

    }

    /**
     * Reads header lines up to a blank line and returns the requested range clamped to the buffer;
     * the request line has no colon, so it is skipped. Returns null for a bad range or a read
     * error. With a 1000-byte buffer, bytes=100- gives 100 to 999, and bytes=500-2000 gives 500 to
     * 999.
     */
    private RangeRequest parseHeaders(InputStream inputStream) {
        RangeRequest range = new RangeRequest();
        range.partial = false;
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while (true) {
                line = r.readLine();
                if (line == null || line.length() == 0) {
                    break;
                }
                String[] pair = line.split(":");
                if (pair.length < 2) {
                    continue;
                }
                switch (pair[0]) {
                    case "Range":
                        String content = pair[1].trim().replace("bytes=", "");
                        String[] rangeStr = content.split("-");
                        // Only a bare - gives an empty split. A suffix form such as bytes=-500
                        // yields an empty first part whose parseInt throws, which also gives null.
                        if (rangeStr.length == 0) {
                            return null;
                        }

                        int start = Integer.parseInt(rangeStr[0].trim());
                        int end;
                        if (rangeStr.length == 1) {
                            end = buffer.length - 1;
                        } else {
                            end = Integer.parseInt(rangeStr[1].trim());
                        }
                        // Unsatisfiable starts are rejected here; an end beyond the buffer is
                        // clamped instead.
                        if (start < 0 || start >= buffer.length || end < start) {
                            return null;
                        }
                        end = Math.min(end, buffer.length - 1);
                        range.partial = true;
                        range.start = start;
                        range.end = end;
                        break;
                    case "User-Agent":
                        break;
                }
            }
        } catch (IOException | NumberFormatException e) {
            range = null;
        }
        return range;

    }

    /**
     * Copies an inclusive range into buffer at the same offsets, at most 512 bytes per read. Any
     * status other than 206, a short body or an I/O error throws SDKException.
     */
    private void downloadRange(ByteRange range) throws SDKException {
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
            connection.addRequestProperty("Range", "bytes=" + range.start + "-" + range.end);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                inputStream = connection.getInputStream();
                int b = range.start;
                while (true) {
                    // range.end is inclusive
                    int bytes = inputStream.read(buffer, b, Math.min(range.end + 1 - b, 512));
                    // Once b passes range.end the read length is 0, so read returns 0 and the loop
                    // ends; a -1 before that means too few bytes arrived. For 899 to 999 the loop
                    // ends at b = 1000.
                    if (bytes < 0 && b <= range.end) {
                        throw new SDKException("Media download ended early");
                    }
                    b += bytes;
                    if (bytes <= 0) {
                        break;
                    }
                    if (stopped) {
                        break;
                    }
                }
            } else {
                throw new SDKException("Could not download media, HTTP code:" + connection.getResponseCode());
            }
        } catch (MalformedURLException e) {
            throw new SDKException("Invalid media URL", e);
        } catch (IOException e) {
            throw new SDKException("Failed to download media", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {/* Ignored */}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * For a partial range 100 to 999, Content-Length is 900; otherwise it is the whole buffer
     * length.
     */
    private void writeHeaders(RangeRequest range, OutputStream o) {
        PrintWriter writer = new PrintWriter(o);

        writer.print(range.partial ? HTTP_PARTIAL_CONTENT : HTTP_OK);
        writer.print("Date: " + httpDate() + "\r\n");
        writer.print("Last-Modified: " + lastModified + "\r\n");
        writer.print("Accept-Ranges: bytes\r\n");
        writer.print("Content-Type: application/octet-stream\r\n");
        if (range.partial) {
            writer.print("Content-Length: " + ((range.end - range.start) + 1) + "\r\n");
        } else {
            writer.print("Content-Length: " + buffer.length + "\r\n");
        }
        writer.print("Server: AmazonS3\r\n");
        writer.print("\r\n");
        // The body is written straight to o and bypasses the writer, so unflushed headers would
        // arrive after it.
        writer.flush();
    }

    /**
     * Serves one request per connection on the calling thread; closing o also closes the socket.
     */
    private void handleClient(Socket socket) {
        try {
            InputStream inputStream = socket.getInputStream();
            RangeRequest range = parseHeaders(inputStream);
            if (range == null) {
                BrivalixSDK.Log.error("Failed to parse header from client");
                socket.close();
                return;
            }
            OutputStream o = socket.getOutputStream();
            writeHeaders(range, o);
            if (range.partial) {
                serveFromPrefetch(range, o);
            } else {
                serveLive(range, o);
            }
            o.close();
        } catch (IOException ignored) {
        }

    }

    /**
     * Ranges that start inside the tail region are already present and are written at once. Others
     * go out as bytesReady passes them, polling every 5 ms. With length 1000 and prefetchSize 100,
     * a start of 950 is sent at once, while a start of 400 waits.
     */
    private void serveFromPrefetch(RangeRequest range, OutputStream o) {
        int start = range.start;
        if (start > (buffer.length - prefetchSize)) {
            try {
                o.write(buffer, start, (range.end - range.start) + 1);
            } catch (IOException ignored) {
            }
            return;
        }
        BrivalixSDK.Log.debug("ProxyStream end prefetch missed (needed " + (buffer.length - start) / 1024 + "K)");

        while (start <= range.end) {
            if (bytesReady <= start) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                    break;
                }
                continue;
            }
            // Start 400, bytesReady 700 and end 999 give a 300-byte write.
            int chunk = Math.min(Math.min(bytesReady, range.end + 1) - start, 512);
            try {
                o.write(buffer, start, chunk);
            } catch (IOException ignored) {
                break;
            }

            start += chunk;
            if (stopped) {
                //Connection terminated
                try {
                    o.close();
                } catch (IOException ignored) {
                }
                break;
            }
        }
    }

    /**
     * Streams the whole buffer from offset 0 as bytesReady grows, polling every 25 ms; the range
     * argument is not used.
     */
    private void serveLive(RangeRequest range, OutputStream o) {
        int i = 0;
        while (i < buffer.length) {
            if (bytesReady <= i) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException ignored) {
                    break;
                }
                continue;
            }

            int chunk = Math.min(bytesReady - i, 512);
            try {
                o.write(buffer, i, chunk);
            } catch (IOException e) {
                break;
            }

            i += chunk;
            if (stopped) {
                //Connection terminated
                try {
                    o.close();
                } catch (IOException ignored) {
                }
                break;
            }
        }
    }

    private void startDownload() {
        if (downloadThread == null) {
            downloadThread = new Thread(new DownloadTask(this));
            downloadThread.start();
        }
    }

    private void startPrefetch() {
        if (prefetchThread == null) {
            prefetchThread = new Thread(new PrefetchTask(this));
            prefetchThread.start();
        }
    }

    /**
     * Runs until stopped; when stop() closes the socket, accept throws and the loop ends.
     */
    final void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                handleClient(socket);
            } catch (IOException e) {
                return;
            }

        }
    }

    /**
     * Fires the ready event at the threshold, then caches the bytes and fires the complete event.
     * A non-200 body response marks failure; other errors throw.
     */
    final void prefetch() throws SDKException {

        int threshold = BrivalixSDK.GetCurrentConfiguration().getPlaybackThreshold();

        fetchHeaders();
        // fetchHeaders throws rather than setting failed, so this check only sees an earlier
        // markFailed call.
        if (failed) {
            return;
        }

        adContext.mediaLength = buffer.length;


        ByteRange range = new ByteRange();
        // With length 10000 and prefetchSize 1024, the tail is 8975 to 9999; a shorter file starts
        // at 0.
        range.start = Math.max((buffer.length - 1) - prefetchSize, 0);
        range.end = (buffer.length - 1);
        downloadRange(range);

        if (failed) {
            return;
        }

        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                startPrefetch();
                inputStream = connection.getInputStream();
                bytesReady = 0;
                while (true) {
                    // Reads never enter the tail. With 10000 and 1024, at bytesReady 8976 the read
                    // length becomes 0, read returns 0 and the end branch runs.
                    int bytes = inputStream.read(buffer, bytesReady, Math.max(0, Math.min((buffer.length - prefetchSize) - bytesReady, 512)));
                    if (bytes <= 0) {
                        if (bytesReady < buffer.length - prefetchSize) {
                            throw new SDKException("Media download ended early");
                        }
                        if (!reachedThreshold) {
                            readyEvent.fire();
                            reachedThreshold = true;
                        }
                        // Jumping to the full length lets the serving loops send the tail too.
                        bytesReady = buffer.length;
                        break;
                    }
                    bytesReady += bytes;

                    // threshold is a percentage: 5000 of 10000 bytes gives a progress of 50.
                    if (!reachedThreshold && this.getProgress() >= threshold) {
                        readyEvent.fire();
                        reachedThreshold = true;
                    }

                    if (stopped) {
                        return;
                    }
                }
                connection.disconnect();
                cacheVideo();

                BrivalixSDK.Log.info("ProxyPreload of media complete:" + mediaUrl);
                completeEvent.fire();
            } else {
                BrivalixSDK.Log.error("HTTP Issue, code:" + connection.getResponseCode());
                markFailed();
            }
        } catch (MalformedURLException e) {
            throw new SDKException("Invalid media URL", e);
        } catch (IOException e) {
            throw new SDKException("Could not download media", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A missing Content-Length, or one above Integer.MAX_VALUE, fails parseInt and gives Invalid
     * media length; a length of zero gives an empty buffer.
     */
    private void fetchHeaders() throws SDKException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int contentLength;
                try {
                    contentLength = Integer.parseInt(connection.getHeaderField("Content-Length"));
                } catch (NumberFormatException e) {
                    throw new SDKException("Invalid media length", e);
                }
                if (contentLength < 0) {
                    throw new SDKException("Invalid media length");
                }
                buffer = new byte[contentLength];
                connection.disconnect();
            } else {
                throw new SDKException("Could not download media, http code:" + connection.getResponseCode());
            }
        } catch (MalformedURLException e) {
            throw new SDKException("Invalid media URL", e);
        } catch (IOException e) {
            throw new SDKException("Could not download media URL", e);
        }
    }

    private void cacheVideo() {
        if (BrivalixSDK.GetCurrentConfiguration().isVideoCacheEnabled()) {
            BrivalixSDK.Ads.GetVideoCache().store(mediaUrl, buffer);
        }
    }

    final void markFailed() {
        this.failed = true;
        this.failedEvent.fire();
    }

    @Override
    public String getUrl() {
        // handleClient ignores the request path, so only the port selects this proxy.
        return SCHEME + "127.0.0.1:" + port + "/" + fileName;
    }

    @Override
    public int getProgress() {
        // Gives a truncated percentage: 999 of 1000 bytes gives 99.
        return buffer == null ? 0 : (int) ((((float) bytesReady) / buffer.length) * 100);
    }

    @Override
    public Event getReadyEvent() {
        return readyEvent;
    }

    @Override
    public void start() {
        startDownload();
    }

    /**
     * Runs once. It closes the socket to unblock accept, interrupts the threads, releases the port
     * and drops the buffer.
     */
    @Override
    public void stop() {
        if (!stopped) {
            stopped = true;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
            }
            serverSocket = null;
            if (prefetchThread != null) {
                prefetchThread.interrupt();
            }
            if (downloadThread != null) {
                downloadThread.interrupt();
            }
            ProxyPorts.release(port);
            buffer = null;
            prefetchThread = null;
            downloadThread = null;
        }
    }

    @Override
    public Event getFailedEvent() {
        return this.failedEvent;
    }

    @Override
    public Event getCompleteEvent() {
        return this.completeEvent;
    }

    /**
     * The US locale keeps day and month names in English, and the zone is GMT as HTTP dates
     * require.
     */
    String httpDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(cal.getTime()) + " GMT";
    }

    private String lastModified;
    private final static String SCHEME = "http://";
    private final static String HTTP_PARTIAL_CONTENT = "HTTP/1.1 206 Partial Content\r\n";
    private final static String HTTP_OK = "HTTP/1.1 200 OK\r\n";

    /**
     * partial is false for a full response; start and end are inclusive offsets already clamped to
     * buffer.
     */
    class RangeRequest {
        public boolean partial;
        public int end;
        public int start;
    }

    class ByteRange {
        public int start;
        public int end;
    }
}
