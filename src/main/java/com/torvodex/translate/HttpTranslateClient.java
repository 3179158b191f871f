/*
 * Performs the raw HTTP exchanges used for translation: a form-encoded POST whose reply is read
 * back as text, a bodiless POST that returns an authorization token, and a GET that carries that
 * token as a bearer header. It also URL-encodes query text. The two POST methods keep their stream
 * and result in the shared isInput and sResult fields, so concurrent calls on one instance would
 * overwrite each other; getWithBearer uses only locals. Every request method turns a failure into
 * an empty string instead of throwing, and TranslationManager treats an empty or very short reply
 * as a failed service.
 */
package com.torvodex.translate;

import android.content.Context;

import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.parser.JsonTranslationParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpTranslateClient
{
    /**
     * Shared by postForm and fetchAuthToken; holds the response stream of whichever of them ran
     * last.
     */
    InputStream isInput = null;
    /**
     * Last response body from postForm or fetchAuthToken. Either method resets it to empty on
     * failure, so a failed call never returns an earlier reply.
     */
    String sResult= "";

    /**
     * Null, the empty string and the four-letter text "null" all become empty, so "null" gives ""
     * and "cat" gives "cat".
     */
    public static String nullToEmpty(String value)
    {
        if(value == null || value.isEmpty() || value.equals("null")) return "";
        else return value;
    }

    String postForm(String sUrl, String input)
    {
        try
        {
            URL url = new URL(sUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream is called, or the connection cannot
            // send the form body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_2) AppleWebKit/600.3.18 (KHTML, like Gecko) Version/8.0.3 Safari/600.3.18)");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            // Encoded with the platform default charset; the one caller builds this body only from
            // URL-encoded text, language codes and digits.
            os.write(input.getBytes());
            os.close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // getInputStream sends the request and throws an IOException for an error status,
            // which reaches the catch and yields an empty result.
            isInput = connection.getInputStream();
            do
            {
                byte[] bytes;
                // Reads one byte at a time until end of stream (-1), then decodes the whole buffer
                // at once so that multi-byte characters are never split.
                int in = isInput.read();
                if (in == -1)
                {
                    bytes = output.toByteArray();
                    output.close();
                    sResult = new String(bytes);
                    break;
                }
                output.write(in);
            }
            while (true);
            isInput.close();
            connection.disconnect();
        } catch (IOException e)
        {
            sResult = "";
        }
        return sResult;
    }

    TranslationItem lookup(Context context, String sJson)
    {
        return new JsonTranslationParser(context, sJson).getResult();
    }

    /**
     * POSTs with no body and only the subscription key header. The whole response body is taken as
     * the token, and an empty string signals failure.
     */
    String fetchAuthToken(String apiUrlHost)
    {
        try {
            URL url = new URL(apiUrlHost);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            isInput = connection.getInputStream();
            do
            {
                byte[] bytes;
                int in = isInput.read();
                if (in == -1) {
                    bytes = output.toByteArray();
                    output.close();
                    sResult = new String(bytes);
                    break;
                }
                output.write(in);
            }
            while (true);
            isInput.close();
            connection.disconnect();
        } catch (IOException e)
        {
            sResult = "";
        }
        return sResult;
    }

    /**
     * Appends translatorRequest, an already encoded query string starting with '?', to the host
     * URL and returns the body decoded with the default charset. Any exception, not only an
     * IOException, produces an empty string.
     */
    String getWithBearer(String apiUrlHost, String translatorRequest, String token)
    {
        try {
            String requestString = apiUrlHost + translatorRequest;
            URL url = new URL(requestString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            String authHeaderValue = "Bearer " + token;
            urlConnection.setRequestProperty("Authorization", authHeaderValue);
            InputStream responseStream = urlConnection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int temp;
            while((temp=responseStream.read())!=-1)
                    output.write(temp);
            byte[] bytes = output.toByteArray();
            output.close();
            responseStream.close();
            urlConnection.disconnect();
            return new String(bytes);

        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Form-encodes as UTF-8, so "hello world" gives "hello+world" and "é" gives "%C3%A9". UTF-8 is
     * a charset every Java platform must support, so the empty fallback is not expected to be
     * reached.
     */
    String urlEncode(String text)
    {
        String encoded;
        try {
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            encoded = "";
            e.printStackTrace();
        }
        return encoded;
    }
}
