/*
 * Two static HTTP helpers on HttpURLConnection using its default GET. getTextResponse returns the
 * body decoded as UTF-8 when the status is 200 and an empty string for any other status or a
 * failure before reading; makeRequest only reports whether the status was 200.
 */
package wizq.utils.system;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPDataConnection {
    public static String getTextResponse(String targetURL) {
        String result = "";
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(targetURL);

            httpConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request and waits for the reply; any status other than 200
            // returns an empty string.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int charValue;
                InputStreamReader inputStreamReader = new InputStreamReader(httpConnection.getInputStream(), "utf-8");
                boolean done = false;
                while (!done) {
                    charValue = inputStreamReader.read();
                    switch (charValue) {
                    case -1:
                        // we've reached the end
                        done = true;
                        inputStreamReader.close();

                        break;
                    default:
                        // One character per read, appended by string concatenation; if a later
                        // read throws, the characters read so far are still returned.
                        result += (char) charValue;
                        break;
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the body's stream, which a failed read leaves open.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return result;
    }

    public static boolean makeRequest(String targetURL) {
        boolean succeed = false;

        try {
            URL url = new URL(targetURL);

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            // The body is never read; only the status matters.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                succeed = true;
            }

            httpConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return succeed;
    }
}
