/*
 * Connects the tablet to its server over HTTP: every public operation builds a URL from the site
 * URL, the API URI and a module path, then goes through one of four request helpers. getObject
 * sends a GET and maps the JSON reply onto a bean class. sendObject POSTs a bean as JSON, or an
 * empty body, and maps the reply the same way. downloadFile streams a GET reply into a temporary
 * cache file, and upload POSTs a local file as multipart data. Every helper sets its headers,
 * including an Authorization value from the provider, before connecting. Each turns HTTP status
 * 400 and above into a NetworkException, wraps I/O failures in coded exceptions, and disconnects
 * in a finally block.
 */
package com.seltaren.eezytrace.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.NetworkException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.common.exception.UrlException;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.UrlHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventBean;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventUserBean;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertStatusBean;
import com.seltaren.eezytrace.service.server.bean.data.attendance.AttendanceBean;
import com.seltaren.eezytrace.service.server.bean.data.core.EezyErrorBean;
import com.seltaren.eezytrace.service.server.bean.data.core.FileBean;
import com.seltaren.eezytrace.service.server.bean.data.productTracking.ProductTrackingBean;
import com.seltaren.eezytrace.service.server.bean.data.recipe.RecipeProducedBean;
import com.seltaren.eezytrace.service.server.bean.data.record.RecordBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoStatusBean;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alert.TabletAlertBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.IconBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.TabletBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ged.NodeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.PrinterTemplateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.zone.ZoneSynchronizeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ElementSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.FeedstocksSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.MealsSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ResidualSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.SupplierSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ThingSynchronizeCompositeBean;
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
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * The only per-instance state is set in the constructor, so each call opens, uses and releases its
 * own HttpURLConnection and nothing is carried from one request to the next.
 */
public class ServiceHttp implements IService {
    private static final Logger mLogger = Logger.getLogger(ServiceHttp.class);
    /**
     * Used only to stamp debug log lines, so a request's open time and read time can be compared.
     */
    private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm:ss", Locale.getDefault());

    /**
     * GET /init and GET /update fetch the data, and the matching /successful paths are POSTed with
     * the revision as a URL parameter to acknowledge it.
     */
    private static final String MODULE_INIT = "/init";
    private static final String MODULE_SUCCESSFUL_INIT = "/init/successful";
    private static final String MODULE_UPDATE = "/update";
    private static final String MODULE_SUCCESSFUL_UPDATE = "/update/successful";

    /**
     * The download paths receive an id or uuid as a URL parameter; the upload path receives the
     * file's idOnServer.
     */
    private static final String MODULE_DOWNLOAD_ICON = "/icon";
    private static final String MODULE_DOWNLOAD_PRINTER_TEMPLATE = "/printer/template";
    private static final String MODULE_DOWNLOAD_DOCUMENT_GED = "/ged/document";
    private static final String MODULE_UPLOAD = "/file/upload";

    /**
     * Each synchronize path takes one POSTed JSON bean, and the server's JSON reply is read back
     * as the same bean class.
     */
    private static final String MODULE_SYNCHRONIZE_RECORD = "/synchronize/record";
    private static final String MODULE_SYNCHRONIZE_PRODUCT_TRACKING = "/synchronize/productTracking";
    private static final String MODULE_SYNCHRONIZE_RECIPE_PRODUCED = "/synchronize/recipeProduced";
    private static final String MODULE_SYNCHRONIZE_FEEDSTOCK = "/synchronize/feedstock";
    private static final String MODULE_SYNCHRONIZE_MEALS = "/synchronize/meals";
    private static final String MODULE_SYNCHRONIZE_RESIDUAL = "/synchronize/residual";
    private static final String MODULE_SYNCHRONIZE_THING = "/synchronize/thing";
    private static final String MODULE_SYNCHRONIZE_ELEMENT = "/synchronize/element";
    private static final String MODULE_SYNCHRONIZE_SUPPLIER = "/synchronize/supplier";
    private static final String MODULE_SYNCHRONIZE_CONTROL_ELEMENT = "/synchronize/controlElement";
    private static final String MODULE_SYNCHRONIZE_ALERT = "/synchronize/alert/acknowledge";
    private static final String MODULE_SYNCHRONIZE_ZONE = "/synchronize/zone";
    private static final String MODULE_SYNCHRONIZE_FILE = "/synchronize/file";
    private static final String MODULE_SYNCHRONIZE_ATTENDANCE = "/synchronize/attendance";
    private static final String MODULE_SYNCHRONIZE_ERROR = "/synchronize/eezyError";
    private static final String MODULE_SYNCHRONIZE_ALERT_EVENT = "/synchronize/alertEvent";
    private static final String MODULE_SYNCHRONIZE_ALERT_EVENT_USER = "/synchronize/alertEventUser";
    private static final String MODULE_SYNCHRONIZE_ALERT_STATUS = "/synchronize/alertStatus";
    private static final String MODULE_SYNCHRONIZE_TODO_STATUS = "/synchronize/todoStatus";
    private static final String MODULE_SYNCHRONIZE_TODO_EVENT = "/synchronize/todoEvent";

    /**
     * Needed only for its cache directory, where downloaded files are written.
     */
    private Context mApplicationContext;

    /**
     * Both timeouts are set on every request by the two header setters, for GET, POST and upload
     * alike.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 300000; // 5 minutes
    private static final int READ_TIMEOUT_MILLIS = 300000; // 5 minutes

    // provide authorization
    private AuthorizationProvider mAuthorizationProvider;

    /**
     * Combined with mApiUri and a module path in getFullUri; both are fixed after construction.
     */
    private final String mSiteURL;
    private final String mApiUri;

    /**
     * Guava preconditions reject a null application (NullPointerException) and a null or empty
     * siteURL (IllegalArgumentException) before any field is set. A null apiURI is accepted and
     * stored as the empty string.
     */
    public ServiceHttp(EezyTraceApplication application, String siteURL, String apiURI) throws UrlException {
        Preconditions.checkNotNull(application, "Argument 'application' can't be null.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(siteURL), "Argument '%s' can't be null.", "siteURL");
        mApiUri = Strings.nullToEmpty(apiURI);
        mSiteURL = siteURL;
        mApplicationContext = application;
        mAuthorizationProvider = new AuthorizationProvider(application, new AuthorizationSignature());
    }

    /**
     * Performs one authorized GET and deserializes the body into resultClass. It returns null when
     * the server answers 204 or sends an empty body, so callers must expect null. The subclass
     * catches sit above IOException, as Java requires, so connection refusals, unknown hosts and
     * timeouts become NetworkException NETWORK_NO_SERVER_CONNEXION. Other I/O errors become
     * ServiceException NETWORK_STANDARD.
     */
    @SuppressWarnings("unused")
	protected AbstractBean getObject(final String urlDest, final Class<? extends AbstractBean> resultClass, String... params)
            throws PlatformException {
        // Formatted outside the try, so any exception from UrlHelper leaves without being wrapped,
        // and no connection has been opened yet.
        final String formattedURL = UrlHelper.formatURL(urlDest, params);
        HttpURLConnection urlConnection = null; // we initialize our httpurlconnection to null
        AbstractBean result = null;
        try {
            final URL url = new URL(formattedURL); // we set the formated url
            urlConnection = (HttpURLConnection) url.openConnection();
            mLogger.debug("open connection : " + urlConnection.getURL().toExternalForm() + ", " + mSimpleDateFormat.format(new Date()));
            // add authorization to header
            urlConnection = setGetMethodHeaders(urlConnection);
            // Headers must be set before this point, because HttpURLConnection refuses request
            // properties once it is connected.
            urlConnection.connect();

            // Returns only for codes below 400; any 4xx or 5xx has already thrown by now.
            int statusCode = this.analyzeResponse(urlConnection);
            // A 204 reply has no body, so reading is skipped and result stays null.
            if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
                String content = this.readStreamToString(urlConnection);
                if(!content.isEmpty()){
                    mLogger.debug("######################### JSON FROM EM TO TABLET #########################");
                    mLogger.debug(content);
                    final ObjectMapper jackMapper = new ObjectMapper(); // configure the json mapper
                    jackMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                    jackMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
                    // A Jackson parse or mapping failure is a JsonProcessingException, which is an
                    // IOException. It therefore ends up as ServiceException NETWORK_STANDARD, not
                    // as STANDARD_EXCEPTION.
                    result = jackMapper.readValue(content, resultClass);
                }
            }
        } catch (PlatformException e) {
            // Rethrown as is so the codes set by analyzeResponse and readStreamToString reach the
            // caller instead of being rewrapped by the generic catches below.
            throw e;
        } catch (FileNotFoundException e) {
            throw new ServiceException(CodeException.NETWORK_NOT_EXIST, "Error during load datas.", e);
        } catch (MalformedURLException e) {
            throw new ServiceException(CodeException.NETWORK_BAD_URL, "Error during load datas.", e);
        } catch (ConnectException e) {
            throw new NetworkException(CodeException.NETWORK_NO_SERVER_CONNEXION, "no server connexion.", e);
        } catch (UnknownHostException e) {
            throw new NetworkException(CodeException.NETWORK_NO_SERVER_CONNEXION, "unkown host.", e);
        } catch (SocketTimeoutException e) {
            throw new NetworkException(CodeException.NETWORK_NO_SERVER_CONNEXION, "socket timeout.", e);
        } catch (IOException e) {
            throw new ServiceException(CodeException.NETWORK_STANDARD, "Error during load datas.", e);
        } catch (Exception e) {
            // Anything else, such as a runtime exception, is wrapped as STANDARD_EXCEPTION.
            throw new ServiceException(CodeException.STANDARD_EXCEPTION, "Error during load datas.", e);
        } finally {
            // Runs on success and on every failure path, so the connection is always released. A
            // connection that never opened stays null and is skipped.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * POSTs eezyBean as JSON, or with no body when eezyBean is null, and maps any non-empty reply
     * onto resultClass. Unlike getObject, it reads the body whatever the success code. An empty
     * reply gives null.
     */
    @SuppressWarnings("unused")
	protected AbstractBean sendObject(final String urlDest, final Class<? extends AbstractBean> resultClass, AbstractBean eezyBean, String... params)
            throws PlatformException {
        String formattedURL = UrlHelper.formatURL(urlDest, params);
		mLogger.info("url to send Object : " + formattedURL);
        HttpURLConnection urlConnection = null; // we initialize our httpurlconnection to null
        AbstractBean result = null;
        try {
            byte[] jsonDatas = null;
            // Stays form-urlencoded only when there is no bean to send, as in the successful init
            // and update acknowledgements.
            ContentType typeOfData = ContentType.APPLICATION_FORM_URLENCODED;
            if (eezyBean != null) {
                final ObjectMapper jackMapper = new ObjectMapper(); // configure the json mapper
                jackMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                jackMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
                // Writes Date fields as text rather than as epoch-millisecond numbers.
                jackMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
                jsonDatas = jackMapper.writeValueAsBytes(eezyBean);
                typeOfData = ContentType.APPLICATION_JSON;
                // The bean is serialized a second time, as a readable string, only when the logger
                // is at debug or trace level, so normal runs do not pay for it.
                if (mLogger.getLevel().equalsIgnoreCase(Logger.DEBUG_LEVEL) || mLogger.getLevel().equalsIgnoreCase(Logger.TRACE_LEVEL)) {
                    mLogger.debug("######################### JSON FROM TABLET TO EM #########################");
                    mLogger.debug(jackMapper.writeValueAsString(eezyBean));
                }
            }
            final URL url = new URL(formattedURL); // we set the formated url
            urlConnection = (HttpURLConnection) url.openConnection();
            // add authorization to header
            urlConnection = setPostMethodHeaders(urlConnection, typeOfData.getMimeType());
            // Getting the output stream inside writeStream connects implicitly, so the connect()
            // call below does nothing in that case. It opens the connection only when no body was
            // written.
            if (jsonDatas != null) {
                this.writeStream(urlConnection, jsonDatas);
            }
            urlConnection.connect();

            // Called for its side effect: a status of 400 or more throws before the body is read.
            int responseCode = this.analyzeResponse(urlConnection);
            String content = this.readStreamToString(urlConnection);
            if(!content.isEmpty()){
                mLogger.debug("######################### JSON RESPONSE FROM TABLET TO EM #########################");
                mLogger.debug(content);
                // A mapper with default settings; the serialization options above apply only to
                // the request body.
                final ObjectMapper jackMapper = new ObjectMapper(); // configure the json mapper
                result = jackMapper.readValue(content, resultClass);
            }

        } catch (PlatformException e) {
            throw e;
        }catch (MalformedURLException e) {
            throw new ServiceException(CodeException.NETWORK_BAD_URL, "Error during send datas.", e);
        } catch (ConnectException e) {
            throw new NetworkException(CodeException.NETWORK_NO_SERVER_CONNEXION, "no server connexion.", e);
        } catch (UnknownHostException e) {
            throw new NetworkException(CodeException.NETWORK_NO_SERVER_CONNEXION, "unkown host.", e);
        } catch (SocketException e) {
            throw new NetworkException(CodeException.NETWORK_NO_SERVER_CONNEXION, "socket exception.", e);
        }  catch (SocketTimeoutException e) {
            throw new NetworkException(CodeException.NETWORK_NO_SERVER_CONNEXION, "socket timeout.", e);
        } catch (IOException e) {
            throw new ServiceException(CodeException.NETWORK_STANDARD, "Error during send datas.", e);
        } catch (Exception e) {
            throw new ServiceException(CodeException.STANDARD_EXCEPTION, "Error during send datas.", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sets up a GET with the shared timeouts and a fresh Authorization value, and returns the same
     * connection object so calls can be chained. Because setRequestMethod throws ProtocolException
     * on an already connected connection, this must run before connect().
     */
    private HttpURLConnection setGetMethodHeaders(HttpURLConnection urlConnection) throws ProtocolException, PlatformException {
        urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Authorization", mAuthorizationProvider.getAuthorization()); // add authorization to header

        return urlConnection;
    }

    /**
     * Sets up a streaming POST. setChunkedStreamingMode(0) uses the default chunk size and sends
     * the body in chunks without first buffering it to compute Content-Length. Caching is off, and
     * typeOfData becomes the Content-Type, for example a multipart type with its boundary for
     * uploads. This must run before getOutputStream or connect.
     */
    private HttpURLConnection setPostMethodHeaders(HttpURLConnection urlConnection, String typeOfData) throws ProtocolException, PlatformException {
        urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
        urlConnection.setRequestProperty("Authorization", mAuthorizationProvider.getAuthorization()); // add authorization to header
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", typeOfData);

        return urlConnection;
    }

    /**
     * getResponseCode sends the request if needed and reads the status line. A status of 400 or
     * more throws a NetworkException whose code is the HTTP status itself, not a CodeException
     * constant. For example, 404 gives code 404 and a message ending with the server's reason
     * phrase.
     */
    private int analyzeResponse(HttpURLConnection urlConnection) throws IOException, NetworkException {
        int responseCode = urlConnection.getResponseCode();
        mLogger.debug("The response for url " + urlConnection.getURL().toString() + " is : " + responseCode);
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new NetworkException(responseCode, "Error returned by server : " + responseCode + " " + urlConnection.getResponseMessage());
        }
        return responseCode;
    }

    /**
     * Reads the whole body with the platform default charset. readLine drops line terminators and
     * the lines are joined with nothing between them, so "{\n}" becomes "{}". That is harmless for
     * JSON, where raw newlines can only be whitespace between tokens.
     */
    private String readStreamToString(HttpURLConnection urlConnection) throws ServiceException {
        StringBuilder contentResponse = new StringBuilder(); // create a StringBuilder for results serialization
        // Closing these readers also closes the connection's input stream. An empty body gives the
        // empty string, which callers check with isEmpty().
        try (InputStreamReader inReader = new InputStreamReader(urlConnection.getInputStream())) {
            try (BufferedReader bufReader = new BufferedReader(inReader)) {
                String inputLine;
                while ((inputLine = bufReader.readLine()) != null) {
                    contentResponse.append(inputLine);
                }
            }
        } catch (IOException e) {
            throw new ServiceException(CodeException.NETWORK_STANDARD, "Error during read data.", e);
        }
        // Paired with the "open connection" debug line in getObject, so the two timestamps show
        // how long the request and read took.
        mLogger.debug("after read : " + urlConnection.getURL().toExternalForm() + ", " + mSimpleDateFormat.format(new Date()));

        return contentResponse.toString();
    }

    /**
     * Creates a uniquely named temporary file in the cache directory before reading anything, then
     * copies the raw body into it byte for byte. On success the caller receives the file, and
     * nothing here deletes it.
     */
    private File readStreamToFile(HttpURLConnection urlConnection) throws ServiceException {
        File file = null;
        try {
            file = File.createTempFile("doc", ".bin", mApplicationContext.getCacheDir());
        } catch (IOException e) {
            throw new ServiceException(CodeException.FILE_CREATION_ERROR, "Unable to create temporary file for downloading document", e);
        }

        try (InputStream in = urlConnection.getInputStream()) {
            try (BufferedInputStream bufIn = new BufferedInputStream(in)) {
                try (FileOutputStream fileOut = new FileOutputStream(file)) {
                    try (BufferedOutputStream bufOut = new BufferedOutputStream(fileOut)) {
                        ByteStreams.copy(bufIn, bufOut);
                    }
                }
            }
        } catch (IOException e) {
            // The partly written file is removed so a failed download leaves no stray temporary
            // file. The boolean result of delete() is ignored.
            file.delete();
            throw new ServiceException(CodeException.NETWORK_STANDARD, "Error during read data.", e);
        }

        return file;
    }

    /**
     * Writes the whole byte array to the request body and returns the same array. The first
     * getOutputStream call connects, so connection refusals and timeouts surface here as
     * NetworkException NETWORK_NO_CONNEXION.
     */
    private byte[] writeStream(HttpURLConnection urlConnection, byte[] datasToSend) throws PlatformException {
        try (OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream())) {
            out.write(datasToSend);
            out.flush();
        }
        catch (ConnectException | SocketTimeoutException e) {
            throw new NetworkException(CodeException.NETWORK_NO_CONNEXION, "Error during read data.", e);
        } catch (IOException e) {
            throw new ServiceException(CodeException.NETWORK_STANDARD, "Error during read data.", e);
        }
        return datasToSend;
    }

    /**
     * Performs an authorized GET and streams the body into a cache file through readStreamToFile.
     * It returns null on 204. Only IOException and its subclasses are translated here; anything
     * else leaves the method as thrown.
     */
    protected File downloadFile(final String downloadUrl, String... params) throws PlatformException {
        String formattedUrl = UrlHelper.formatURL(downloadUrl, params);
        HttpURLConnection urlConnection = null; // we initialize our httpurlconnection to null
        try {
            final URL url = new URL(formattedUrl); // we set the formated url
            urlConnection = (HttpURLConnection) url.openConnection(); // we open the connection
            // add authorization to header
            urlConnection = setGetMethodHeaders(urlConnection);
            urlConnection.connect();

            int statusCode = this.analyzeResponse(urlConnection);
            // No body means there is nothing to save; callers of the download methods must handle
            // null.
            if(statusCode == HttpURLConnection.HTTP_NO_CONTENT){
                return null;
            }
            return this.readStreamToFile(urlConnection);
        } catch (FileNotFoundException e) {
            throw new ServiceException(CodeException.NETWORK_NOT_EXIST, "Error during load datas.", e);
        } catch(ConnectException | SocketTimeoutException e){
            // These two failures map to NETWORK_NO_CONNEXION here, whereas getObject maps them to
            // NETWORK_NO_SERVER_CONNEXION.
            throw new NetworkException(CodeException.NETWORK_NO_CONNEXION, "Error during load datas.", e);
        } catch (MalformedURLException e) {
            throw new ServiceException(CodeException.NETWORK_BAD_URL, "Error during load datas.", e);
        } catch (IOException e) {
            throw new ServiceException(CodeException.NETWORK_STANDARD, "Error during load datas.", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Checks locally first: the bean must carry idOnServer and its file must exist, otherwise
     * PlatformException UPLOAD_ERROR is thrown before any network use. It then POSTs the file as
     * one multipart part to the upload URL keyed by idOnServer. It returns the server's FileBean
     * when the reply has a body, otherwise the bean that was passed in.
     */
    @Override
    public FileBean upload(@NonNull FileBean fileBean) throws PlatformException {
        // We cannot send the file if it does not exist on server
        if(fileBean.getIdOnServer() == null) {
            throw new PlatformException(CodeException.UPLOAD_ERROR, "File '" + fileBean.getUuid() + "' must have an idOnServer");
        }

        // FileHelper turns the bean's stored path into the File to send.
        File fileToUpload = FileHelper.getDataFile(fileBean.getPath());
        if(!fileToUpload.exists()) {
            throw new PlatformException(CodeException.UPLOAD_ERROR, "File '" + fileBean.getName() + "' does not exist in FileSystem");
        }

        // The idOnServer is passed to UrlHelper as a URL parameter of the upload path.
        final String formattedUrl = UrlHelper.formatURL(getUploadURL(), String.valueOf(fileBean.getIdOnServer()));
        HttpURLConnection urlConnection = null;
        try {
            final URL url = new URL(formattedUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Strict MIME multipart mode from Apache HttpMime.
            builder.setMode(HttpMultipartMode.STRICT);

            FileBody fBody = new FileBody(fileToUpload);
            // The server receives the file under the part name "UploadedFile".
            builder.addPart("UploadedFile", fBody);
            final HttpEntity multipart = builder.build();
            // The Content-Type must come from the built entity because it carries the boundary the
            // builder generated, for example multipart/form-data with a boundary parameter.
            // Without it the server could not split the parts.
            urlConnection = setPostMethodHeaders(urlConnection, multipart.getContentType().getValue());
            // getOutputStream connects implicitly, and closing the stream ends the chunked body,
            // which has to finish before the response is read.
            try (OutputStream out = urlConnection.getOutputStream()) {
                multipart.writeTo(out);
            }

            // A status of 400 or more throws here before the body is read.
            int responseCode = this.analyzeResponse(urlConnection);
            String content = this.readStreamToString(urlConnection);
            if(!content.isEmpty()){
                final ObjectMapper jackMapper = new ObjectMapper(); // configure the json mapper
                // The parameter is replaced so the returned bean is the server's version,
                // including any fields the server changed.
                fileBean = jackMapper.readValue(content, FileBean.class);
            }
        } catch (FileNotFoundException e) {
            throw new ServiceException(CodeException.NETWORK_NOT_EXIST, "Error during load datas.", e);
        } catch (MalformedURLException e) {
            throw new ServiceException(CodeException.NETWORK_BAD_URL, "Error during download datas.", e);
        } catch(ConnectException | SocketTimeoutException e){
            throw new NetworkException(CodeException.NETWORK_NO_CONNEXION, "Error during download datas.", e);
        } catch (IOException e) {
            throw new ServiceException(CodeException.NETWORK_STANDARD, "Error during load datas.", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return fileBean;
    }

    /**
     * Return full URI for the given uri
     *
     * @param uri The last part of the request (module name). This parameter may be a path template.
     * @return The full URI for the given uri
     */
    private String getFullUri(String uri) throws UrlException {
        // Joins the site URL, the API URI (the empty string when none was given) and the module
        // path through UrlHelper.
        return UrlHelper.formatURL(mSiteURL, mApiUri, uri);
    }

    /**
     * GETs the initial data set and then marks it as an init, so the shared InitOrUpdateBean type
     * can be told apart from an update reply, which keeps whatever flag the JSON carried.
     */
    @Override
    public InitOrUpdateBean initTablet() throws PlatformException {
        String url = this.getFullUri(MODULE_INIT);
        InitOrUpdateBean initOrUpdateBean = (InitOrUpdateBean) this.getObject(url, InitOrUpdateBean.class);
        initOrUpdateBean.setInit(true);

        return initOrUpdateBean;
    }

    /**
     * Acknowledges a finished init by POSTing no body, with the revision as a URL parameter; the
     * server answers with the tablet's bean.
     */
    @Override
    public TabletBean successfulInitTablet(long currentRevision) throws PlatformException {
        String url = this.getFullUri(MODULE_SUCCESSFUL_INIT);
        return (TabletBean) this.sendObject(url, TabletBean.class, null, String.valueOf(currentRevision));
    }

    /**
     * GETs the changes for the given revision, passed as a URL parameter; the result can be null
     * on 204 or an empty body.
     */
    @Override
    public InitOrUpdateBean updateTablet(long currentRevision) throws PlatformException {
        String url = this.getFullUri(MODULE_UPDATE);
        return (InitOrUpdateBean) this.getObject(url, InitOrUpdateBean.class, String.valueOf(currentRevision));
    }

    /**
     * Same acknowledgement as successfulInitTablet, sent to the update path.
     */
    @Override
    public TabletBean successfulUpdatedTablet(long currentRevision) throws PlatformException {
        String url = this.getFullUri(MODULE_SUCCESSFUL_UPDATE);
        return (TabletBean) this.sendObject(url, TabletBean.class, null, String.valueOf(currentRevision));
    }

    /**
     * Keyed by the icon's numeric id as text; returns a temporary cache file, or null on 204.
     */
    @Override
    public File downloadIcon(IconBean icon) throws PlatformException {
        String url = this.getFullUri(MODULE_DOWNLOAD_ICON);
        return this.downloadFile(url, String.valueOf(icon.getId()));
    }

    /**
     * Keyed by the template's numeric id as text, with the same null and temporary-file behaviour
     * as downloadIcon.
     */
    @Override
    public File downloadTemplate(PrinterTemplateBean printerTemplate) throws PlatformException {
        String url = this.getFullUri(MODULE_DOWNLOAD_PRINTER_TEMPLATE);
        return this.downloadFile(url, String.valueOf(printerTemplate.getId()));
    }

    /**
     * Keyed by the node's uuid rather than a numeric id.
     */
    @Override
    public File downloadDocument(NodeBean node) throws PlatformException {
        String url = this.getFullUri(MODULE_DOWNLOAD_DOCUMENT_GED);
        return this.downloadFile(url, node.getUuid());
    }

    /**
     * Public so the full upload path can be built from outside; upload adds idOnServer to it.
     */
    public String getUploadURL() throws PlatformException {
        return this.getFullUri(MODULE_UPLOAD);
    }

    /**
     * Each synchronize method POSTs its bean as JSON to its own path and casts the reply to the
     * same class. It returns null when the server answers with an empty body.
     */
    @Override
    public RecordBean synchronizeRecord(RecordBean record) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_RECORD);
        return (RecordBean) this.sendObject(url, RecordBean.class, record);
    }

    @Override
    public ProductTrackingBean synchronizeProductTracking(ProductTrackingBean productTracking) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_PRODUCT_TRACKING);
        return (ProductTrackingBean) this.sendObject(url, ProductTrackingBean.class, productTracking);
    }

    @Override
    public RecipeProducedBean synchronizeRecipeProduced(RecipeProducedBean recipeProduced) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_RECIPE_PRODUCED);
        return (RecipeProducedBean) this.sendObject(url, RecipeProducedBean.class, recipeProduced);
    }

    /**
     * Composite beans are sent as a single JSON document, so a whole group is synchronized in one
     * request.
     */
    @Override
    public MealsSynchronizeCompositeBean synchronizeMeals(MealsSynchronizeCompositeBean meals) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_MEALS);
        return (MealsSynchronizeCompositeBean) this.sendObject(url, MealsSynchronizeCompositeBean.class, meals);
    }

    @Override
    public FeedstocksSynchronizeCompositeBean synchronizeFeedstocks(FeedstocksSynchronizeCompositeBean feedstocks) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_FEEDSTOCK);
        return (FeedstocksSynchronizeCompositeBean) this.sendObject(url, FeedstocksSynchronizeCompositeBean.class, feedstocks);
    }

    @Override
    public ResidualSynchronizeCompositeBean synchronizeResidual(ResidualSynchronizeCompositeBean residual) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_RESIDUAL);
        return (ResidualSynchronizeCompositeBean) this.sendObject(url, ResidualSynchronizeCompositeBean.class, residual);
    }

    @Override
    public ThingSynchronizeCompositeBean synchronizeThing(ThingSynchronizeCompositeBean thing) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_THING);
        return (ThingSynchronizeCompositeBean) this.sendObject(url, ThingSynchronizeCompositeBean.class, thing);
    }

    @Override
    public ElementSynchronizeCompositeBean synchronizeElement(ElementSynchronizeCompositeBean element) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ELEMENT);
        return (ElementSynchronizeCompositeBean) this.sendObject(url, ElementSynchronizeCompositeBean.class, element);
    }

    @Override
    public SupplierSynchronizeCompositeBean synchronizeSupplier(SupplierSynchronizeCompositeBean supplier) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_SUPPLIER);
        return (SupplierSynchronizeCompositeBean) this.sendObject(url, SupplierSynchronizeCompositeBean.class, supplier);
    }

    @Override
    public ControlElementBean synchronizeCtrlElement(ControlElementBean ctrlElement) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_CONTROL_ELEMENT);
        return (ControlElementBean) this.sendObject(url, ControlElementBean.class, ctrlElement);
    }

    /**
     * Alerts go to the acknowledge path; the server's reply is read back as a TabletAlertBean.
     */
    @Override
    public TabletAlertBean synchronizeAlert(TabletAlertBean alert) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ALERT);
        return (TabletAlertBean)this.sendObject(url, TabletAlertBean.class, alert);
    }

    @Override
    public ZoneSynchronizeBean synchronizeZone(ZoneSynchronizeBean zoneBean) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ZONE);
        return (ZoneSynchronizeBean) this.sendObject(url, ZoneSynchronizeBean.class, zoneBean);
    }

    /**
     * Sends only the FileBean metadata as JSON; the file's bytes are sent separately by upload.
     */
    @Override
    public FileBean synchronizeFile(FileBean fileBean) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_FILE);
        return (FileBean)this.sendObject(url, FileBean.class, fileBean);
    }

    @Override
    public AttendanceBean synchronizeAttendance(AttendanceBean attendance) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ATTENDANCE);
        return (AttendanceBean)this.sendObject(url, AttendanceBean.class, attendance);
    }

    /**
     * Error beans use the same POST path as any other bean, so a failure here is reported through
     * the same coded exceptions.
     */
    @Override
    public EezyErrorBean synchronizeError(EezyErrorBean eezyError) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ERROR);
        return (EezyErrorBean) this.sendObject(url, EezyErrorBean.class, eezyError);
    }

    @Override
    public AlertEventBean synchronizeAlertEvent(AlertEventBean alertEventBean) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ALERT_EVENT);
        return (AlertEventBean) this.sendObject(url, AlertEventBean.class, alertEventBean);
    }

    @Override
    public AlertEventUserBean synchronizeAlertEventUser(AlertEventUserBean alertEventUserBean) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ALERT_EVENT_USER);
        return (AlertEventUserBean) this.sendObject(url, AlertEventUserBean.class, alertEventUserBean);
    }

    @Override
    public AlertStatusBean synchronizeAlertStatus(AlertStatusBean alertStatusBean) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_ALERT_STATUS);
        return (AlertStatusBean) this.sendObject(url, AlertStatusBean.class, alertStatusBean);
    }

    @Override
    public TodoStatusBean synchronizeTodoStatus(TodoStatusBean todoStatusBean) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_TODO_STATUS);
        return (TodoStatusBean)this.sendObject(url, TodoStatusBean.class, todoStatusBean);

    }

    /**
     * Like the other synchronize calls, this opens and closes its own connection, so repeated
     * calls share nothing but the constructor settings.
     */
    @Override
    public TodoEventBean synchronizeTodoEvent(TodoEventBean todoEventBean) throws PlatformException {
        String url = this.getFullUri(MODULE_SYNCHRONIZE_TODO_EVENT);
        return (TodoEventBean) this.sendObject(url, TodoEventBean.class, todoEventBean);
    }

}
