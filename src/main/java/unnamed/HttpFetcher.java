/*
 * Performs a blocking HTTP request through a ConnectionFactory and collects the response body as
 * text. fetch starts a timer and lets executeRequest open the connection, apply the timeouts and
 * headers from RequestConfig, and store the status code in the HttpResponse. It then streams the
 * body into memory and releases the stream and the connection. A failure at any step is printed
 * and leaves the body null rather than throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HttpFetcher
{
    /**
     * URL, timeouts and optional headers for one request; connect defaults to 1000 and read to
     * 1200 unless set.
     */
    public static class RequestConfig
    {
        private int connectTimeout;
        private int readTimeout;
        /**
         * Sent only when non-null and non-empty; null by default.
         */
        private Map<String, String> headers;
        private String url;

        public RequestConfig(String url)
        {
            this.connectTimeout = 1000;
            this.readTimeout = 1200;
            this.url = url;
        }

        public void setConnectTimeout(int timeout)
        {
            this.connectTimeout = timeout;
        }

        public void setReadTimeout(int value)
        {
            this.readTimeout = value;
        }
    }

    /**
     * Returns an open connection with the status code already stored in response, or null after
     * printing the error and disconnecting any half-open connection. The caller owns a returned
     * connection and must disconnect it.
     */
    private static Connection executeRequest(RequestConfig config, HttpResponse response, ConnectionFactory factory)
    {
        Connection conn = null;
        try
        {
            conn = factory.openConnection();
            conn.open(config.url);
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.readTimeout);
            Logger7.verbose("http get: " + config.readTimeout + " " + config.connectTimeout);
            Map<String, String> headers = config.headers;
            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, String> entry : headers.entrySet())
                {
                    conn.setHeader(entry.getKey(), entry.getValue());
                }
            }
            // The status is stored in the caller's response here, so it stays set even if reading
            // the body later fails.
            response.setStatusCode(conn.getResponseCode());
            return conn;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (conn != null)
            {
                conn.disconnect();
            }
            return null;
        }
    }

    /**
     * Performs the request, reads the body as UTF-8 and records the elapsed time.
     */
    public static HttpResponse fetch(ConnectionFactory factory, RequestConfig config)
    {
        HttpResponse response = new HttpResponse();
        // The body starts as null, which is what callers see if the connection or the read fails.
        response.setBody((String) null);

        // The timing covers both connecting and reading.
        long start = System.currentTimeMillis();
        Connection conn = executeRequest(config, response, factory);

        if (null != conn)
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            InputStream ins = null;
            try
            {
                try
                {
                    ins = conn.openStream();
                    // Reads in 1 KB chunks until read returns -1.
                    byte[] buf = new byte[1024];
                    while (true)
                    {
                        int len = ins.read(buf);
                        if (-1 == len)
                        {
                            break;
                        }
                        bout.write(buf, 0, len);
                        bout.flush();
                    }
                    // Decoding happens only after the whole body is buffered, so a multi-byte
                    // UTF-8 character split across chunks still decodes correctly.
                    String bodytext = bout.toString("utf-8");
                    response.setBody(bodytext);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            finally
            {
                // Runs on success or failure, closing the stream and the buffer and disconnecting.
                try
                {
                    if (null != ins)
                    {
                        ins.close();
                    }
                    bout.close();
                    conn.disconnect();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Elapsed milliseconds go into the content-length field, e.g. a 350 ms request stores 350.
        int used = (int) (System.currentTimeMillis() - start);
        response.setContentLength(used);
        return response;
    }
}
