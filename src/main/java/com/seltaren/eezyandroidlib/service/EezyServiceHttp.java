/*
 * Abstract base for a service that exchanges data with a server through HttpURLConnection. It
 * reads JSON into beans with GET, posts beans as JSON, copies a response body into a temporary
 * file, and uploads a local file as a multipart POST. Each request runs the same steps:
 * UrlHelper.formatURL fills the URL with the params, the connection gets GET or POST settings
 * including an Authorization value from the provider, any body is written, analyzeResponse turns a
 * status of 400 or more into a NetworkException, the body is read, and the finally block
 * disconnects. Subclasses supply the upload URL and the IService operations.
 */
package com.seltaren.eezyandroidlib.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.exception.NetworkException;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.exception.ServiceException;
import com.seltaren.eezyandroidlib.exception.UrlException;
import com.seltaren.eezyandroidlib.helper.FileHelper;
import com.seltaren.eezyandroidlib.helper.UrlHelper;
import com.seltaren.eezyandroidlib.service.bean.AbstractServiceBean;
import com.seltaren.eezyandroidlib.service.bean.ErrorServiceBean;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * EezyServiceHttp exchanges JSON beans and files with the server over HTTP.
 */
public abstract class EezyServiceHttp implements IService {
    /**
     * 120 * 1000 gives 120000 ms, two minutes; both header methods apply this value and
     * READ_TIMEOUT_MILLIS to every request.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 120 * 1000;
    private static final int READ_TIMEOUT_MILLIS = 120 * 1000;
    /**
     * Never null, because the constructor turns a null apiURI into an empty string; protected so
     * subclasses can read it.
     */
    protected final String mApiUri;
    protected final String mSiteURL;

    // Attributs
    protected Context mApplicationContext;
    /**
     * Not null-checked here; it is asked for a fresh Authorization value on every request, so a
     * changed value applies from the next call onward.
     */
    protected EezyAuthorizationProvider mAuthorizationProvider;

    /**
     * Constructor
     *
     * @param application           the application
     * @param siteURL               url to the site
     * @param apiURI                url to get/send data
     * @param authorizationProvider provides the Authorization header value
     * @throws UrlException on an invalid url
     */
    public EezyServiceHttp(Context application,
                           String siteURL,
                           String apiURI,
                           EezyAuthorizationProvider authorizationProvider) throws UrlException {
        // A null application raises NullPointerException and a null or empty siteURL raises
        // IllegalArgumentException, both before any field is set.
        Preconditions.checkNotNull(application, "Argument 'application' can't be null.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(siteURL), "Argument '%s' can't be null.", "siteURL");
        mApiUri = Strings.nullToEmpty(apiURI);
        mSiteURL = siteURL;

        mApplicationContext = application;
        mAuthorizationProvider = authorizationProvider;
    }

    /**
     * Runs a GET on urlDest filled with params and maps the JSON body onto eezyServerBean; returns
     * null when the server sends an empty body.
     */
    protected AbstractServiceBean getObject(String urlDest,
                                            Class<? extends AbstractServiceBean> eezyServerBean,
                                            String... params) throws PlatformException {
        String formattedURL = UrlHelper.formatURL(urlDest, params);
        AbstractServiceBean result = null;

        // Get result
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(formattedURL);

            // Url connection
            urlConnection = (HttpURLConnection) url.openConnection();
            // The header method returns the same connection it was given, so this assignment
            // leaves the object unchanged.
            urlConnection = setGetMethodHeaders(urlConnection);
            // Connects before analyzeResponse reads the status code, so a 400 or higher status is
            // reported before any body is read.
            urlConnection.connect();

            // Check response
            analyzeResponse(urlConnection);

            // Read the server response and attempt to parse it as JSON
            String content = readStreamToString(urlConnection);
            // An empty body skips parsing, and the method returns the null it started with.
            if (!content.isEmpty()) {
                ObjectMapper jackMapper = new ObjectMapper();
                jackMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                jackMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
                // With Jackson's default settings, a JSON property that has no match in the class
                // fails the read; that failure is an IOException and ends as ServiceException code
                // 40.
                result = jackMapper.readValue(content, eezyServerBean);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException, MalformedURLException and ConnectException all extend
            // IOException, so they must be caught before it to keep their own codes 41, 44 and 45;
            // anything else from I/O becomes 40.
            throw new ServiceException(41, "Error during load datas.", e);
        } catch (MalformedURLException e) {
            throw new ServiceException(44, "Error during load datas.", e);
        } catch (ConnectException e) {
            throw new NetworkException(45, "no server connexion.", e);
        } catch (IOException e) {
            throw new ServiceException(40, "Error during load datas.", e);
        } finally {

            // Runs on success and on every exception, so the connection is released even when a
            // ServiceException or NetworkException propagates.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * POSTs eezyBean as JSON and parses the reply into resultClass. With a null eezyBean no body
     * is written and the declared Content-Type stays application/x-www-form-urlencoded.
     */
    protected AbstractServiceBean sendObject(String urlDest,
                                             Class<? extends AbstractServiceBean> resultClass,
                                             AbstractServiceBean eezyBean,
                                             String... params) throws PlatformException {
        String formattedURL = UrlHelper.formatURL(urlDest, params);
        HttpURLConnection urlConnection = null;
        AbstractServiceBean result = null;

        // Write and read
        try {
            byte[] jsonDatas = null;
            ContentType postJson = ContentType.APPLICATION_FORM_URLENCODED;
            if (eezyBean != null) {
                // Create json bytes from eezyBean
                ObjectMapper jackMapper = new ObjectMapper();
                jackMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                jackMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
                // Dates in the bean are written as text rather than as numeric epoch timestamps.
                jackMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
                jsonDatas = jackMapper.writeValueAsBytes(eezyBean);
                postJson = ContentType.APPLICATION_JSON;
            }

            URL url = new URL(formattedURL);

            // Url connection
            urlConnection = (HttpURLConnection) url.openConnection();
            // getMimeType yields only the media type, for example application/json, with no
            // charset parameter.
            urlConnection = setPostMethodHeaders(urlConnection, postJson.getMimeType());

            // Send datas
            if (jsonDatas != null)
                writeStream(urlConnection, jsonDatas);
            // Writing the body already opened the connection through getOutputStream, so this call
            // is then a no-op; the order keeps the write before the status is read.
            urlConnection.connect();
            analyzeResponse(urlConnection);

            // Read the server response and attempt to parse it as JSON
            String content = readStreamToString(urlConnection);
            if (!content.isEmpty()) {
                ObjectMapper jackMapper = new ObjectMapper();
                // A fresh mapper with default settings is used for the reply, independent of the
                // one configured for writing.
                result = jackMapper.readValue(content, resultClass);
            }

        } catch (MalformedURLException e) {
            throw new ServiceException(44, "Error during send datas.", e);
        } catch (ConnectException e) {
            throw new NetworkException(45, "no server connexion.", e);
        } catch (IOException e) {
            throw new ServiceException(40, "Error during send datas.", e);
        } catch (NetworkException e) {
            // Rethrown unchanged so the server's status code reaches the caller; without this
            // clause the catch-all below would wrap it as ServiceException code 1.
            throw e;
        } catch (Exception e) {
            throw new ServiceException(1, "Error during send datas.", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }


        return result;
    }

    /**
     * Configures a GET that reads a response; these settings must be applied before connect().
     */
    private HttpURLConnection setGetMethodHeaders(HttpURLConnection urlConnection) throws ProtocolException, PlatformException {
        // Timeout
        urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);

        // Req Method
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);

        // Headers
        urlConnection.setRequestProperty("Content-Type", "application/json"); // json format
        // The provider may throw PlatformException here, which leaves the connection unopened and
        // passes straight to the caller.
        urlConnection.setRequestProperty("Authorization", mAuthorizationProvider.getAuthorization());

        return urlConnection;
    }

    /**
     * Configures a streaming POST whose body is written by the caller after this returns.
     */
    private HttpURLConnection setPostMethodHeaders(HttpURLConnection urlConnection, String contentType) throws ProtocolException, PlatformException {
        // Timeout
        urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);

        // Required for POST
        urlConnection.setRequestProperty("Authorization", mAuthorizationProvider.getAuthorization());
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        // A chunk length of 0 selects the default chunk size, so the body is sent in chunks
        // without a Content-Length header and need not be buffered whole in memory.
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.setRequestMethod("POST");

        // Headers
        urlConnection.setRequestProperty("Content-Type", contentType);

        return urlConnection;
    }

    private void analyzeResponse(HttpURLConnection urlConnection) throws IOException,
            NetworkException {
        // getResponseCode waits for the status line; for a POST it is only available once the
        // request body has been fully sent.
        int responseCode = urlConnection.getResponseCode();

        // 4xx and 5xx fail, while 2xx and 3xx pass. For example, a 503 with message Service
        // Unavailable throws NetworkException code 503 with the text "Error returned by server :
        // 503Service Unavailable".
        if (responseCode >= 400) {
            throw new NetworkException(responseCode, "Error returned by server : " + responseCode
                    + urlConnection.getResponseMessage());
        }
    }

    private String readStreamToString(HttpURLConnection urlConnection) throws ServiceException {

        StringBuilder contentResponse = new StringBuilder();
        // readLine drops the line terminators, so a body of three lines {, "a":1 and } comes back
        // as {"a":1}; the reader uses the platform's default charset.
        try (InputStreamReader inReader = new InputStreamReader(urlConnection.getInputStream());
             BufferedReader bufReader = new BufferedReader(inReader)) {
            String inputLine;
            while ((inputLine = bufReader.readLine()) != null) {
                contentResponse.append(inputLine);
            }
        } catch (IOException e) {
            throw new ServiceException(40, "Error during read data.", e);
        }

        return contentResponse.toString();
    }

    private File readStreamToFile(HttpURLConnection urlConnection) throws ServiceException {
        File file = null;
        try {
            // The current time in the prefix, plus the random part createTempFile adds, keeps
            // names distinct; the caller receives the file and is responsible for deleting it.
            file = File.createTempFile("doc" + System.currentTimeMillis(), ".bin");
        } catch (IOException e) {
            throw new ServiceException(70, "Unable to create tempfile for downloading document", e);
        }
        try (InputStream inputStream = urlConnection.getInputStream();
             BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
             FileOutputStream fileOutputStream = new FileOutputStream(file);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
            ByteStreams.copy(bufferedInputStream, bufferedOutputStream);
        } catch (IOException e) {
            // Removes the partly written file so a failed copy leaves nothing behind before code
            // 40 is raised.
            file.delete();
            throw new ServiceException(40, "Error during read data.", e);
        }
        return file;
    }

	/* Write */

    private byte[] writeStream(HttpURLConnection urlConnection, byte[] datasToSend) throws ServiceException {
        // Closing the stream ends the request body, which must happen before the response code can
        // be read; the method returns its input array.
        try (OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream())) {
            out.write(datasToSend);
            out.flush();
        } catch (IOException e) {
            throw new ServiceException(40, "Error during read data.", e);
        }
        return datasToSend;
    }

    /**
     * GETs downloadUrl filled with params and streams the body into a new temporary file,
     * returning that file.
     */
    protected File downloadFile(String downloadUrl,
                                String... params) throws PlatformException {

        String formattedUrl = UrlHelper.formatURL(downloadUrl, params);
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(formattedUrl);


            // Url connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection = setGetMethodHeaders(urlConnection);
            urlConnection.connect();

            // Check response
            analyzeResponse(urlConnection);

            // Copy the server response into a temporary file
            return readStreamToFile(urlConnection);
        } catch (FileNotFoundException e) {
            throw new ServiceException(41, "Error during load datas.", e);
        } catch (MalformedURLException e) {
            throw new ServiceException(44, "Error during load datas.", e);
        } catch (IOException e) {
            // Here ConnectException has no clause of its own, so a refused connection ends as
            // ServiceException code 40.
            throw new ServiceException(40, "Error during load datas.", e);
        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Uploads the local copy of fileBean as a multipart POST to the subclass's upload URL, keyed
     * by the server id. Returns the bean parsed from the reply, or the same fileBean when the
     * reply body is empty.
     */
    public com.seltaren.eezyandroidlib.bean.File upload(@NonNull com.seltaren.eezyandroidlib.bean.File fileBean) throws PlatformException {
        // -----------------------------------------------------------------------------------------

        // Valid arguments
        if (fileBean.getIdOnServer() == null)
            throw new PlatformException(78, "File '" + fileBean.getIdOnTablet() + "' must have an idOnServer");

        // Valid file existance
        File fileToUpload = FileHelper.getToUploadFile(fileBean.getName());
        // Both checks throw PlatformException code 78 before any connection is opened.
        if (!fileToUpload.exists())
            throw new PlatformException(78, "File '" + fileBean.getName() + "' does not exist in FileSystem");

        // -----------------------------------------------------------------------------------------

        // Get result
        String formattedUrl = UrlHelper.formatURL(getUploadURL(), String.valueOf(fileBean.getIdOnServer()));

        HttpURLConnection urlConnection = null;

        try {
            // Url entity
            URL url = new URL(formattedUrl);

            // Url connection
            urlConnection = (HttpURLConnection) url.openConnection();

            // -----------------------------------------------------------------------------------------

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // STRICT mode builds the multipart body following the MIME standard.
            builder.setMode(HttpMultipartMode.STRICT);

            FileBody fBody = new FileBody(fileToUpload);
            // The server receives the file under the form field name UploadedFile.
            builder.addPart("UploadedFile", fBody);

            HttpEntity multipart = builder.build();

            // -----------------------------------------------------------------------------------------

            urlConnection = setPostMethodHeaders(urlConnection, multipart.getContentType().getValue());

            // -----------------------------------------------------------------------------------------

            try (OutputStream out = urlConnection.getOutputStream()) {
                // Leaving the try block closes the stream and finishes the chunked body, and only
                // then does analyzeResponse ask for the status.
                multipart.writeTo(out);
            }

            // -----------------------------------------------------------------------------------------

            // Check response
            analyzeResponse(urlConnection);

            // Read the server response and attempt to parse it as JSON
            String content = readStreamToString(urlConnection);
            if (!content.isEmpty()) {
                ObjectMapper jackMapper = new ObjectMapper();
                fileBean = jackMapper.readValue(content, com.seltaren.eezyandroidlib.bean.File.class);
            }


        } catch (FileNotFoundException e) {
            throw new ServiceException(41, "Error during load datas.", e);
        } catch (MalformedURLException e) {
            throw new ServiceException(44, "Error during load datas.", e);
        } catch (IOException e) {
            throw new ServiceException(40, "Error during load datas.", e);
        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return fileBean;
    }

    /**
     * Used as the pattern passed to UrlHelper.formatURL, with the file's server id as its only
     * parameter.
     */
    public abstract String getUploadURL() throws PlatformException;

    @Override
    public abstract Tablet initTablet(String tabletId, String tabletName) throws PlatformException;

    @Override
    public abstract AbstractServiceBean synchronize(AbstractServiceBean bean) throws PlatformException;

    @Override
    public abstract ErrorServiceBean synchronizeError(ErrorServiceBean errorBean) throws PlatformException;

    @Override
    public abstract Tablet updateTablet(long tabletId) throws PlatformException;

}
