package com.seltaren.eezytrace.service.intertabletsynchroservice;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataDAO;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataTabletDAO;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventRecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.intern.TabletSynchroDataTablet;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.productTracking.ProductTrackingBeanForm;
import com.seltaren.eezytrace.service.server.bean.data.record.RecordForm;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventForm;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventInterTabletBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventRecordBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventRecordInterTabletBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopIdOnServerProductTrackingBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopIdOnServerRecordBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopIdOnServerToDoEventBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopProductBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopRecordBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopToDoBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.ProductTrackingInterTabletBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.RecordInterTabletBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.TabletSynchroDataBean;
import com.seltaren.eezytrace.service.server.service.intertablet.RecordInterTabletServiceBean;
import com.seltaren.eezytrace.service.server.service.intertablet.TodoEventInterTabletServiceBean;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Service that synchronizes data between tablets over websockets.
 * A tablet runs a websocket server and can also connect as a client to a master tablet.
 */
public class TabletSynchronizationService {

    /**
     * Shared logger for the service and its inner classes, which all log through this static
     * field.
     */
    private static final Logger mLogger = Logger.getLogger(TabletSynchronizationService.class);
    /**
     * Single port used for the websocket server, the websocket URL the client dials, and the HTTP
     * file download URL; changing it affects all three.
     */
    private static final int SERVER_PORT = 2935;

    /**
     * Hand-off between the socket callback threads (producers) and ConsumerThread (the only
     * consumer); built without a bound, so its capacity is Integer.MAX_VALUE.
     */
    private final BlockingQueue<EnvelopBean> mQueue = new LinkedBlockingQueue<EnvelopBean>();

    /**
     * Created by init; sends to clients are routed through it when this tablet is group owner.
     */
    private WebSocketServer mWebSocketServer;
    /**
     * Current connection to the master; null until notifyMaster or sendMessageToMaster creates
     * one, and reset to null when a connection attempt fails.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * This tablet's hmac, stamped on outgoing envelopes; when still null at send time it is read
     * from the session tablet and cached here.
     */
    private String mTablethmac;
    /**
     * Last address given to notifyMaster; reused to recreate the client connection and as the host
     * for file downloads when this tablet is not group owner.
     */
    private String mMasterAddress;
    /**
     * Chooses the reply route (server socket by hmac vs. master connection); set by setGroupOwner
     * and forced to false whenever a client connection to a master succeeds.
     */
    private boolean isGroupOwner;

    /**
     * Private so the only instance is the one held by TabletSynchronizeHolder.
     */
    private TabletSynchronizationService() {
    }

    /**
     * Singleton pattern
     * Retrieve the current instance of TabletSynchronizationService
     */
    public static TabletSynchronizationService getInstance() {
        // Holder idiom: the instance is created when TabletSynchronizeHolder is first loaded,
        // which the JVM performs once and thread-safely.
        return TabletSynchronizeHolder.instance;
    }

    /**
     * Each call builds a new WebSocketServer that starts listening and starts a new consumer
     * thread draining the shared queue.
     */
    public void init() {
        mWebSocketServer = new WebSocketServer();
        mWebSocketServer.init();
        Thread consumerThread = new ConsumerThread();
        consumerThread.start();
        consumerThread.setName("ConsumerThread");

    }

    /**
     * Copies the hmac of the session's tablet when one is set; with no tablet the field is left as
     * is and the send paths fill it lazily later.
     */
    public void setmContext() {
        if (SessionApplication.getInstance().getTablet() != null) {
            mTablethmac = SessionApplication.getInstance().getTablet().getHmac();
        }
    }


    /**
     * Allow to change Group Owner mode
     */
    public void setGroupOwner(boolean groupOwner) {
        this.isGroupOwner = groupOwner;
    }

    /**
     * Try to connect to the master.
     * @return - true if the hello message could be sent or will be sent once connected
     */
    protected boolean notifyMaster(String address) {
        // With an existing client this re-sends HELLO at once; a failed send (socket not open or
        // serialization error) closes and drops the client and returns false, so the next call
        // builds a fresh connection. Without a client a new one starts connecting asynchronously
        // and true is returned before the connection is known to succeed.
        mMasterAddress = address;
        if (mWebSocketClient != null) {
            if (!mWebSocketClient.sendHelloMessage()) {
                mWebSocketClient.close();
                mWebSocketClient = null;
                return false;
            }
        } else {
            // the hello message is sent once the connection completes
            mWebSocketClient = new WebSocketClient(address);
        }
        return true;
    }

    /**
     * Called from the client's connect callback on failure; dropping the reference makes the next
     * notifyMaster or sendMessageToMaster open a new connection.
     */
    private void onClientConnectionCompleted() {
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }
        mWebSocketClient = null;
    }


    /**
     * Sends HELLO to every tablet currently registered on the server and returns how many sends
     * succeeded; requires init to have run.
     */
    protected int connectToClients() {
        return mWebSocketServer.notifyClients();
    }

    /**
     * Called from socket callback threads; the queued envelope is processed later on the consumer
     * thread.
     */
    private void addToQueue(EnvelopBean envelopBean) {
        if (!mQueue.add(envelopBean)){
            throw new RuntimeException("Unable to enqueue message: the queue is full.");
        }
    }

    /**
     * Send a response to the client (as group owner) or to the master
     * @param hmacOfClient hmac of the client to answer
     * @param envelopBean message to send
     */
    private void responseMessage(String hmacOfClient,EnvelopBean envelopBean) {
        // As group owner the message goes to the socket registered for hmacOfClient and a 0 result
        // (unknown or dead socket) is dropped silently; otherwise hmacOfClient is ignored and the
        // message goes to the master.
        if (isGroupOwner) {
            mWebSocketServer.sendMessage(envelopBean, hmacOfClient);
        } else {
            sendMessageToMaster(envelopBean);
        }
    }

    /**
     * Send the message to master
     * @param envelopBean message to send
     */
    private void sendMessageToMaster(EnvelopBean envelopBean) {
        // Guarantees the receiver can identify this tablet: a missing sender hmac is replaced by
        // this tablet's own, fetching it from the session on first use.
        if (envelopBean.getHmac() == null) {
            if (mTablethmac == null) {
                mTablethmac = SessionApplication.getInstance().getTablet().getHmac();
            }
            envelopBean.setHmac(mTablethmac);
        }
        if (mWebSocketClient != null) {
            // Queues the envelope if the client socket is not yet connected; it is then sent after
            // HELLO once the connection completes.
            mWebSocketClient.sendOrQueueMessage(envelopBean);
        } else {
            // no client to the master: create a new one
            mWebSocketClient = new WebSocketClient(mMasterAddress);
            mWebSocketClient.sendOrQueueMessage(envelopBean);
        }

    }


    /**
     * Download the files to synchronize from the given address
     *
     * @param uploadServerAddress address of the tablet serving the files
     * @param tablet remote tablet
     * @param envelopBean received message
     * @throws PlatformException
     * @throws IOException
     * @throws SQLException
     */
    private void uploadFile(final String uploadServerAddress, Tablet tablet, EnvelopBean envelopBean)
            throws PlatformException, IOException, SQLException {
        // Despite its name this downloads files: it picks the pending file rows, then fetches each
        // from the peer's /file endpoint. When none are pending it falls back to sending
        // id-on-server data, or, as a client, closes the master connection.
        mLogger.info("########### START UPLOAD FILE  From " + tablet.getSerialNumber() + " ###########");
        List<TabletSynchroData> listToDownload = null;
        long count;
        // As client the file list comes from a query without a tablet argument; as group owner it
        // is restricted to the given peer tablet.
        if (!isGroupOwner) {
            count = TabletSynchroDataDAO.getInstance().countFileToUploadFromServer();
            if (count > 0) {
                listToDownload = TabletSynchroDataDAO.getInstance().getFileToUploadFromServer();
            }
        } else {
            count = TabletSynchroDataDAO.getInstance().countFileToUpload(tablet);
            if (count > 0) {
                listToDownload = TabletSynchroDataDAO.getInstance().getFileToUpload(tablet);
            }
        }

        // Downloads are asynchronous: executeFile returns immediately, the loop starts all
        // transfers, and this method returns before any completes; results are handled in the
        // callback on the HTTP client's thread.
        if (count > 0 && listToDownload != null) {
            AsyncHttpClient ahc = AsyncHttpClient.getDefaultInstance();
            for (final TabletSynchroData uploadFile : listToDownload) {
                // Rows without a local File entry are skipped, because the entry supplies the
                // target path.
                File file = FileDAO.getInstance().findByUuid(uploadFile.getUuid());
                if (file != null) {
                    String url = "http://" + uploadServerAddress + ":" + SERVER_PORT + "/file";
                    AsyncHttpGet get = new AsyncHttpGet(url);
                    // The server-side /file handler reads this header to look up which file to
                    // stream back.
                    get.addHeader("UUID", uploadFile.getUuid());

                    // Target location is derived from the File entry's path; a null result skips
                    // the download.
                    java.io.File fileIo = FileHelper.createDataFile(file.getPath());
                    if (fileIo != null) {
                        ahc.executeFile(get, fileIo.getAbsolutePath(), new AsyncHttpClient.FileCallback() {
                            @Override
                            public void onCompleted(Exception e, AsyncHttpResponse source, java.io.File result) {
                                // An HTTP error status is not reported as an exception, so a
                                // non-200 code is turned into an IOException here and the partly
                                // written file is deleted; a 404 from the peer thus ends up in the
                                // error branch.
                                if (e == null && source.code() != 200) {
                                    result.delete();
                                    e = new IOException("HTTP " + source.code());
                                }
                                if (e != null) {
                                    mLogger.error("Problem during the file of bean : " + uploadFile.getUuid(),
                                            new PlatformException(CodeException.UPLOAD_ERROR, "Problem during the uploadFile of file of bean : " + uploadFile.getUuid(), e));

                                } else {
                                    try {
                                        // On success every per-tablet row for this uuid is marked
                                        // downloaded with the current time; processFound later
                                        // clears this flag for non id-on-server types.
                                        List<TabletSynchroDataTablet> tabletSynchroDataTabletFileList = TabletSynchroDataTabletDAO.getInstance().findFilesByUuid(UUID.fromString(uploadFile.getUuid()));
                                        if (!tabletSynchroDataTabletFileList.isEmpty()) {
                                            for (TabletSynchroDataTablet fileTab : tabletSynchroDataTabletFileList) {
                                                fileTab.setCreatedAt(new Date());
                                                fileTab.setDownloaded(true);
                                                TabletSynchroDataTabletDAO.getInstance().createOrUpdate(fileTab);
                                            }
                                        }
                                    } catch (DatabaseException e1) {
                                        mLogger.error("Problem during search TabletSynchroData : " + uploadFile.getUuid(),
                                                new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE, "Problem during search TabletSynchroData :uuid  " + uploadFile.getUuid(), e1));

                                    }
                                }

                            }
                        });


                    }
                }
            }
        } else {
            // check if we have to insert some data with an idOnServer
            long countIdOnServerRecord = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD, "needs_update");
            long countIdOnServerProduct = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING, "needs_update");
            long countIdOnserverTodo = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT, "needs_update");
            if (countIdOnServerRecord + countIdOnServerProduct + countIdOnserverTodo > 0) {
                processInsertIdOnserver(envelopBean, tablet);
            } else {
                // Nothing left to exchange: a client ends the session by closing its master
                // socket, while the group owner keeps its client sockets open.
                if (!isGroupOwner && mWebSocketClient != null) {
                    mWebSocketClient.close();
                }
            }
            // Logged in both fallback branches, including after id-on-server data was just sent.
            mLogger.info("###########  UPLOAD FILE ########### \n" + "+ no file to upload from  " + tablet.getSerialNumber());

        }

    }

    /**
     * Sends the downloaded records that need to be updated
     * @param message received message
     * @param tablet remote tablet
     * @throws PlatformException
     * @throws SQLException
     */
    private  void  processusUpdateRecord(EnvelopBean message, Tablet tablet) throws PlatformException, SQLException {
        // Collects records whose sync rows match the "downloaded" query for this peer and sends
        // them all back as one INSERT envelope, unbatched; uuids with no local record are skipped
        // and nothing is sent when none remain.
        List<RecordInterTabletBean> listRecord = new ArrayList<>();
        List<TabletSynchroData> result = TabletSynchroDataDAO.getInstance().getDataNeedstoUpdateByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD,"downloaded");
        for (TabletSynchroData tab : result) {
            Record rec = RecordDAO.getInstance().findByUuid(tab.getUuid());
            if (rec != null) {
                RecordInterTabletBean recordBean = new RecordInterTabletBean();
                recordBean.fill(rec);
                listRecord.add(recordBean);
            }
        }
        if (!listRecord.isEmpty()) {
            EnvelopRecordBean envlopBeanInsert = new EnvelopRecordBean();
            // mTablethmac may still be null here; the lower send paths stamp the hmac before
            // serializing.
            envlopBeanInsert.setHmac(mTablethmac);
            envlopBeanInsert.setStatement(EnvelopBean.Statement.INSERT);
            envlopBeanInsert.setRecordBean(listRecord);
            responseMessage(message.getHmac(), envlopBeanInsert);
        }

    }

    /**
     * Sends the data with an idOnServer that needs to be updated, in batches of 10
     * @param message : message received
     * @param tablet  : tablet of the client
     * @throws PlatformException
     * @throws SQLException
     */

    private void processInsertIdOnserver(EnvelopBean message, Tablet tablet) throws PlatformException, SQLException {
        // at first we search for record :
        EnvelopIdOnServerRecordBean envlopIdOnServerRecordBean = new EnvelopIdOnServerRecordBean();
        envlopIdOnServerRecordBean.setHmac(mTablethmac);
        envlopIdOnServerRecordBean.setStatement(EnvelopBean.Statement.INSERT);
        List<RecordForm> recordWithIdOnServerToSend = new ArrayList<>();
        List<TabletSynchroData> result = TabletSynchroDataDAO.getInstance().getDataNeedstoUpdateByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD, "needs_update");
        for (TabletSynchroData tab : result) {
            // Sync rows whose record no longer exists locally are skipped rather than failing the
            // batch.
            Record rec = RecordDAO.getInstance().findByUuid(tab.getUuid());
            if (rec != null) {
                RecordForm recordBean = new RecordForm();
                recordBean.fill(rec);
                recordWithIdOnServerToSend.add(recordBean);
            }
        }
        // Request partitioning
        List<List<RecordForm>> searchList = Lists.partition(recordWithIdOnServerToSend, 10);
        for (List<RecordForm> list : searchList) {
            envlopIdOnServerRecordBean.setRecordForms(list);
            // Same routing as responseMessage, written inline: server socket by sender hmac as
            // group owner, master connection otherwise.
            if (isGroupOwner) {
                mWebSocketServer.sendMessage(envlopIdOnServerRecordBean, message.getHmac());
            } else {
                sendMessageToMaster(envlopIdOnServerRecordBean);
            }
        }

        // then product tracking with idOnServer:

        EnvelopIdOnServerProductTrackingBean envlopIdOnServerProductTrackingBean = new EnvelopIdOnServerProductTrackingBean();
        envlopIdOnServerProductTrackingBean.setStatement(EnvelopBean.Statement.INSERT);
        envlopIdOnServerProductTrackingBean.setHmac(mTablethmac);
        List<ProductTrackingBeanForm> productTrackingBeanForms = new ArrayList<>();
        // Same pattern as records, selecting PRODUCT_TRACKING rows with the "needs_update" query.
        List<TabletSynchroData> tabletSynchroDatasProduct = TabletSynchroDataDAO.getInstance().getDataNeedstoUpdateByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING, "needs_update");
        for (TabletSynchroData tab : tabletSynchroDatasProduct) {
            ProductTracking productTracking = ProductTrackingDAO.getInstance().findByUuid(tab.getUuid());
            if (productTracking != null) {
                ProductTrackingBeanForm productTrackingBeanForm = new ProductTrackingBeanForm();
                productTrackingBeanForm.fill(productTracking);
                productTrackingBeanForms.add(productTrackingBeanForm);
            }
        }
        List<List<ProductTrackingBeanForm>> searchProduct = Lists.partition(productTrackingBeanForms, 10);
        for (List<ProductTrackingBeanForm> list : searchProduct) {
            envlopIdOnServerProductTrackingBean.setRecordBeanForms(list);
            if (isGroupOwner) {
                mWebSocketServer.sendMessage(envlopIdOnServerProductTrackingBean, message.getHmac());
            } else {
                sendMessageToMaster(envlopIdOnServerProductTrackingBean);
            }
        }
        // then to todo event with idOn server :
        EnvelopIdOnServerToDoEventBean envlopIdOnServerToDoEventBean = new EnvelopIdOnServerToDoEventBean();
        envlopIdOnServerToDoEventBean.setStatement(EnvelopBean.Statement.INSERT);
        envlopIdOnServerToDoEventBean.setHmac(mTablethmac);
        List<TodoEventForm> todoEventBeens = new ArrayList<>();
        List<TabletSynchroData> tabletSynchroDatas = TabletSynchroDataDAO.getInstance().getDataNeedstoUpdateByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT, "needs_update");
        for (TabletSynchroData tab : tabletSynchroDatas) {
            TodoEventRecord todoEventRecord = TodoEventRecordDAO.getInstance().findByUuid(tab.getUuid());
            TodoEvent todo = todoEventRecord != null ? todoEventRecord.getTodoEvent() : null;
            if (todo != null) {
                TodoEventForm todoEventBean = new TodoEventForm();
                todoEventBean.fill(todo);
                todoEventBeens.add(todoEventBean);
            }
        }
        List<List<TodoEventForm>> searchtodo = Lists.partition(todoEventBeens, 10);
        for (List<TodoEventForm> list : searchtodo) {
            envlopIdOnServerToDoEventBean.setTodoEventBeen(list);
            if (isGroupOwner) {
                mWebSocketServer.sendMessage(envlopIdOnServerToDoEventBean, message.getHmac());
            } else {
                sendMessageToMaster(envlopIdOnServerToDoEventBean);
            }
        }

    }

    /**
     * Thread consuming the received messages
     */
    private class ConsumerThread extends Thread {

        /**
         * Peer tablet resolved from the hmac of the envelope being handled; each handler sets it
         * before use and processSearchrecord reads it, relying on its caller to have set it.
         */
        private Tablet tablet;

        @Override
        public void run() {
            // Background priority keeps this database-heavy loop from competing with the UI
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (!isInterrupted()) {
                EnvelopBean message;
                try {
                    // Blocks until a message arrives; an interrupt while waiting ends the thread,
                    // the only way the loop stops.
                    message = mQueue.take();
                } catch (InterruptedException e) {
                    return;
                }
                try {
                    // Any exception from one message is logged and the loop moves on, so a bad
                    // envelope does not stop later messages from being processed.
                    process(message);
                } catch (PlatformException e) {
                    mLogger.error("Error while processing message " + message.toString(), e);
                } catch (Exception e) {
                    mLogger.error("Error while processing message.", new PlatformException(CodeException.INTER_TABLET_CLIENT_CONNEXION_ERROR, "Error while processing message :" + message.toString(), e));
                }
            }
        }

        /**
         * In our process we have  :
         *  -   server = GroupOwner,  or ModuleMaster
         *  -   client =  any  tablets belongs to  Group owner  or ModuleMaster
         * @param envelopBean received message
         * @throws PlatformException
         * @throws IOException
         * @throws SQLException
         */
        private void process(EnvelopBean envelopBean) throws PlatformException, IOException, SQLException {
            // Drives the protocol: HELLO starts a round, SEARCH is answered with FIND/NOT_FIND,
            // NOT_FIND with INSERT, INSERT with FIND, and NO_DATA continues toward file transfer.
            // A null statement makes the switch throw NullPointerException, which run catches and
            // logs.
            switch (envelopBean.getStatement()) {
                case HELLO:
                    processHelo(envelopBean);
                    break;
                case SEARCH:

                    // answer which of the searched uuids we have or not
                    processSearch(envelopBean);

                    break;
                case NOT_FIND:

                    processNotFound(envelopBean);

                    break;
                case NO_DATA:
                    // the sender has no data to  send
                    processNoDataToSend(envelopBean);
                    break;
                case FIND:
                    // update the synchronization state of the found data
                    processFound(envelopBean);
                    break;
                case INSERT:

                    processInsert(envelopBean);

                    break;
                case FINISH:

                    processFinish(envelopBean);
                    break;
            }
        }


        /**
         * when obtained finish  we just log we  have finished
         * @param envelopBean received message
         */
        private void processFinish(EnvelopBean envelopBean) {
            // FINISH triggers no state change; it is only logged.
            mLogger.info("####### finish #### \n recevied :" + envelopBean.toString());
        }

        /**
         * Process d'ajout des données dans l'application
         *
         * @param envelopBean received message
         * @throws PlatformException
         */
        private void processInsert(final EnvelopBean envelopBean) throws PlatformException {


            tablet = InterTabletHelper.ifTabletIsFromSite(envelopBean.getHmac());

            // Branches on the envelope's runtime class; each branch saves the received items and
            // answers with a FIND listing what was stored, so the sender can update its sync state
            // in processFound.
            if (envelopBean instanceof EnvelopRecordBean) {
                List<TabletSynchroData> uuidInserted = new ArrayList<>();
                if (((EnvelopRecordBean) envelopBean).getListRecordBean() != null && !((EnvelopRecordBean) envelopBean).getListRecordBean().isEmpty()) {
                    for (RecordInterTabletBean recodbean : ((EnvelopRecordBean) envelopBean).getListRecordBean()) {
                        RecordInterTabletServiceBean recordSynchronizeServiceBean = new RecordInterTabletServiceBean(recodbean);
                        recordSynchronizeServiceBean.saveInTransaction();
                        // An unsaved TabletSynchroData used only to carry the uuid and type into
                        // the FIND reply.
                        TabletSynchroData tabletSynchroData = new TabletSynchroData();
                        tabletSynchroData.setObjectType(TabletSynchroData.EnumTabletSynchroType.RECORD);
                        tabletSynchroData.setCreatedAt(new Date());
                        tabletSynchroData.setUuid(recodbean.getUuid());
                        uuidInserted.add(tabletSynchroData);
                    }
                }
                // In this branch the FIND is sent even when nothing was inserted, so the sender
                // always gets an answer to its INSERT.
                EnvelopBean envelopBeanFind = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.FIND);
                envelopBeanFind.setTabletSynchroDataArrayList(InterTabletHelper.getListOfTabletSynchro(uuidInserted, TabletSynchroData.EnumTabletSynchroType.RECORD));
                sendFindmessage(envelopBean.getHmac(), envelopBeanFind);

            } else if (envelopBean instanceof EnvelopIdOnServerRecordBean) {

                if (((EnvelopIdOnServerRecordBean) envelopBean).getRecordForms() != null && !((EnvelopIdOnServerRecordBean) envelopBean).getRecordForms().isEmpty()) {
                    List<TabletSynchroData> uuidInserted = new ArrayList<>();
                    for (RecordForm rec : ((EnvelopIdOnServerRecordBean) envelopBean).getRecordForms()) {
                        RecordInterTabletServiceBean.saveInterTabletSynchronizedInTransaction(rec);
                        // Re-read after saving: only records that now carry an idOnServer are
                        // confirmed back.
                        Record record = RecordDAO.getInstance().findByUuid(rec.getUuid());
                        if (record.getIdOnServer() != null) {
                            TabletSynchroData tabletSynchroData = TabletSynchroDataDAO.getInstance().getTabletSynchroData(rec.getUuid(), TabletSynchroData.EnumTabletSynchroType.RECORD);
                            uuidInserted.add(tabletSynchroData);
                        }
                    }
                    if (!uuidInserted.isEmpty()) {
                        EnvelopBean envelopBeanFind = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.FIND);
                        // Tagged ID_ON_SERVER_RECORD so the sender's processFound clears
                        // needsUpdate instead of the downloaded flag.
                        envelopBeanFind.setTabletSynchroDataArrayList(InterTabletHelper.getListOfTabletSynchro(uuidInserted, TabletSynchroData.EnumTabletSynchroType.ID_ON_SERVER_RECORD));
                        sendFindmessage(envelopBean.getHmac(), envelopBeanFind);
                    }
                }
            } else if (envelopBean instanceof EnvelopProductBean) {

                List<TabletSynchroData> uuidInserted = new ArrayList<>();
                if (((EnvelopProductBean) envelopBean).getProductBean() != null && !((EnvelopProductBean) envelopBean).getProductBean().isEmpty()) {
                    for (ProductTrackingInterTabletBean product : ((EnvelopProductBean) envelopBean).getProductBean()) {
                        InterTabletHelper.saveProductTracking(product);
                        // The sync row is looked up after saving and linked to the sending tablet
                        // through createBy.
                        TabletSynchroData tabletSynchroData = TabletSynchroDataDAO.getInstance().getTabletSynchroData(product.getUuid(), TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING);
                        InterTabletHelper.createBy(tabletSynchroData.getUuid(), tabletSynchroData, tablet);
                        uuidInserted.add(tabletSynchroData);

                    }
                }
                EnvelopBean envelopBeanFind = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.FIND);
                envelopBeanFind.setTabletSynchroDataArrayList(InterTabletHelper.getListOfTabletSynchro(uuidInserted, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING));
                sendFindmessage(envelopBean.getHmac(), envelopBeanFind);
            } else if (envelopBean instanceof EnvelopIdOnServerProductTrackingBean) {
                // Unlike the plain product branch, nothing is sent back when this envelope carries
                // no forms.
                if (((EnvelopIdOnServerProductTrackingBean) envelopBean).getRecordBeanForms() != null && !((EnvelopIdOnServerProductTrackingBean) envelopBean).getRecordBeanForms().isEmpty()) {
                    List<TabletSynchroData> uuidInserted = new ArrayList<>();
                    for (ProductTrackingBeanForm productTrackingBeanForm : ((EnvelopIdOnServerProductTrackingBean) envelopBean).getRecordBeanForms()) {
                        InterTabletHelper.saveProductTracking(productTrackingBeanForm);
                        TabletSynchroData tabletSynchroData = TabletSynchroDataDAO.getInstance().getTabletSynchroData(productTrackingBeanForm.getUuid(), TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING);
                        uuidInserted.add(tabletSynchroData);
                    }
                    EnvelopBean envelopBeanFind = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.FIND);
                    // ID_ONSERVER_PRODUCT_TRACKING makes processFound on the sender clear
                    // needsUpdate.
                    envelopBeanFind.setTabletSynchroDataArrayList(InterTabletHelper.getListOfTabletSynchro(uuidInserted, TabletSynchroData.EnumTabletSynchroType.ID_ONSERVER_PRODUCT_TRACKING));
                    sendFindmessage(envelopBean.getHmac(), envelopBeanFind);
                }
            } else if (envelopBean instanceof EnvelopToDoBean) {

                List<TabletSynchroData> uuidInserted = new ArrayList<>();
                if (((EnvelopToDoBean) envelopBean).getTodoEventBeen() != null && !((EnvelopToDoBean) envelopBean).getTodoEventBeen().isEmpty()) {
                    for (TodoEventInterTabletBean todo : ((EnvelopToDoBean) envelopBean).getTodoEventBeen()) {
                        TodoEventInterTabletServiceBean todoEventSynchronizeServiceBean = new TodoEventInterTabletServiceBean(todo);
                        todoEventSynchronizeServiceBean.saveInTransaction();
                        for (TodoEventRecordInterTabletBean todoEventRecordBean : todo.getTodoEventRecordInterTabletBeen()) {
                            TodoEventRecord todorecord = TodoEventRecordDAO.getInstance().findByUuid(todoEventRecordBean.getUuid());
                            if (todorecord != null) {

                                TabletSynchroData tabletSynchroData = new TabletSynchroData();
                                tabletSynchroData.setUuid(todorecord.getUuid());
                                tabletSynchroData.setCreatedAt(new Date());
                                tabletSynchroData.setObjectType(TabletSynchroData.EnumTabletSynchroType.TODO_EVENT);
                                InterTabletHelper.createBy(todorecord.getUuid(), tabletSynchroData, tablet);
                                uuidInserted.add(tabletSynchroData);

                            }
                        }

                    }
                    // Sent only when the envelope had events, even if none of their records were
                    // found afterwards.
                    EnvelopBean envelopBeanFind = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.FIND);
                    envelopBeanFind.setTabletSynchroDataArrayList(InterTabletHelper.getListOfTabletSynchro(uuidInserted, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT));
                    sendFindmessage(envelopBean.getHmac(), envelopBeanFind);
                }
            } else if (envelopBean instanceof EnvelopIdOnServerToDoEventBean) {
                if (((EnvelopIdOnServerToDoEventBean) envelopBean).getTodoEventBeen() != null && !((EnvelopIdOnServerToDoEventBean) envelopBean).getTodoEventBeen().isEmpty()) {
                    List<TabletSynchroData> uuidInserted = new ArrayList<>();
                    for (TodoEventForm todo : ((EnvelopIdOnServerToDoEventBean) envelopBean).getTodoEventBeen()) {
                        InterTabletHelper.saveTodo(todo);
                        for (TodoEventRecordBean todoEventRecordBean : todo.getTodoEventRecords()) {
                            TodoEventRecord todorecord = TodoEventRecordDAO.getInstance().findByUuid(todoEventRecordBean.getUuid());
                            // Only records that obtained an idOnServer after saveTodo are
                            // confirmed.
                            if (todorecord != null && todorecord.getIdOnServer() != null) {

                                TabletSynchroData tabletSynchroData = new TabletSynchroData();
                                tabletSynchroData.setUuid(todorecord.getUuid());
                                tabletSynchroData.setCreatedAt(new Date());
                                tabletSynchroData.setObjectType(TabletSynchroData.EnumTabletSynchroType.TODO_EVENT);
                                InterTabletHelper.createBy(todorecord.getUuid(), tabletSynchroData, tablet);
                                uuidInserted.add(tabletSynchroData);

                            }
                        }

                    }
                    EnvelopBean envelopBeanFind = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.FIND);
                    // ID_ON_SERVER_TODO_EVENT tells the sender to clear needsUpdate for these
                    // uuids.
                    envelopBeanFind.setTabletSynchroDataArrayList(InterTabletHelper.getListOfTabletSynchro(uuidInserted, TabletSynchroData.EnumTabletSynchroType.ID_ON_SERVER_TODO_EVENT));
                    sendFindmessage(envelopBean.getHmac(), envelopBeanFind);
                }

            }
        }

        /**
         * Updates the synchronization state of the data found by the other tablet
         * @param envelopBean received FIND message
         * @throws DatabaseException
         */

        private void processFound(EnvelopBean envelopBean) throws DatabaseException {
            // For each uuid the peer confirmed, loads this tablet's sync row and the row linking
            // it to the peer, then updates and saves the latter; a message without hmac is only
            // logged.
            if (envelopBean.getHmac() != null) {

                tablet = InterTabletHelper.ifTabletIsFromSite(envelopBean.getHmac());
                for (TabletSynchroDataBean tabletSynchroData : envelopBean.getTabletSynchroDataArrayList()) {

                    if (tablet != null && tabletSynchroData != null) {
                        TabletSynchroData mTabletSynchroData = TabletSynchroDataDAO.getInstance().getTabletSynchroData(tabletSynchroData.getUuid(), tabletSynchroData.getObjectType());
                        TabletSynchroDataTablet mTabletSynchroDataTablet = TabletSynchroDataTabletDAO.getInstance().getTabletSynchroDataTablet(tabletSynchroData.getUuid(), tablet, mTabletSynchroData);
                        // Enum compareTo returns 0 only for the same constant, so this is an
                        // equality test on the three id-on-server types: those clear needsUpdate,
                        // the plain types clear downloaded.
                        if (tabletSynchroData.getObjectType().compareTo(TabletSynchroData.EnumTabletSynchroType.ID_ON_SERVER_RECORD) == 0 || tabletSynchroData.getObjectType().compareTo(TabletSynchroData.EnumTabletSynchroType.ID_ON_SERVER_TODO_EVENT) == 0 || tabletSynchroData.getObjectType().compareTo(TabletSynchroData.EnumTabletSynchroType.ID_ONSERVER_PRODUCT_TRACKING) == 0) {
                            mTabletSynchroDataTablet.setNeedsUpdate(false);
                        } else {
                            mTabletSynchroDataTablet.setDownloaded(false);
                        }
                        TabletSynchroDataTabletDAO.getInstance().createOrUpdate(mTabletSynchroDataTablet);

                    } else {
                        // Null entries and an unknown peer are logged per entry and skipped, so
                        // the remaining entries are still processed.
                        if (tabletSynchroData == null) {
                            mLogger.error("no uuid founded", new PlatformException(CodeException.DATABASE_SEARCH, "Error during search uud hmac = " + envelopBean.getHmac()));
                        } else {
                            mLogger.error("no tablet founded", new PlatformException(CodeException.DATABASE_SEARCH, "Error during search tablet hmac = " + envelopBean.getHmac()));
                        }
                    }
                }

            } else {
                mLogger.error("no hmac in message", new PlatformException(CodeException.DATABASE_SEARCH, "no hmac in message" + envelopBean.toString()));
            }
        }

        /**
         * Sends the data not found by the other tablet
         * ({@link TodoEventRecord}, {@link ProductTracking}, {@link Record})
         * @param envelopBean received NOT_FIND message
         * @throws PlatformException
         */

        private void   processNotFound(EnvelopBean envelopBean) throws PlatformException {

            // Gathers the full content of every uuid the peer reported missing and sends at most
            // three INSERT envelopes, one per non-empty type, unbatched; uuids no longer present
            // here are skipped.
            List<RecordInterTabletBean> listRecord = new ArrayList<>();
            List<ProductTrackingInterTabletBean> listProductTracking = new ArrayList<>();
            List<TodoEventInterTabletBean> todoEventRecordInterTabletBeen = new ArrayList<>();
            for (TabletSynchroDataBean tabletSynchroData : envelopBean.getTabletSynchroDataArrayList()) {


                switch (tabletSynchroData.getObjectType()) {
                    case RECORD:
                        Record record = RecordDAO.getInstance().findByUuid(tabletSynchroData.getUuid());
                        if (record != null) {
                            RecordInterTabletBean recordBean = new RecordInterTabletBean();
                            recordBean.fill(record);
                            listRecord.add(recordBean);
                        }
                        break;
                    case PRODUCT_TRACKING:

                        ProductTracking productTracking = ProductTrackingDAO.getInstance().findByUuid(tabletSynchroData.getUuid());
                        if (productTracking != null) {
                            ProductTrackingInterTabletBean productTrackingInterTabletBean = new ProductTrackingInterTabletBean();
                            productTrackingInterTabletBean.fill(productTracking);
                            listProductTracking.add(productTrackingInterTabletBean);
                        }
                        break;
                    case TODO_EVENT:

                        TodoEventRecord todoEventRecord = TodoEventRecordDAO.getInstance().findByUuid(tabletSynchroData.getUuid());
                        if (todoEventRecord != null) {
                            TodoEventInterTabletBean todobean = new TodoEventInterTabletBean();
                            todobean.fill(todoEventRecord.getTodoEvent());
                            todoEventRecordInterTabletBeen.add(todobean);
                        }
                        break;

                }


            }

            if (!listRecord.isEmpty()) {
                EnvelopRecordBean envlopBeanInsert = new EnvelopRecordBean();
                envlopBeanInsert.setHmac(mTablethmac);
                envlopBeanInsert.setStatement(EnvelopBean.Statement.INSERT);
                envlopBeanInsert.setRecordBean(listRecord);
                // Replies reach the tablet that sent NOT_FIND: its socket as group owner, the
                // master otherwise.
                responseMessage(envelopBean.getHmac(), envlopBeanInsert);
            }
            if (!listProductTracking.isEmpty()) {
                EnvelopProductBean envlopBeanInsert = new EnvelopProductBean();
                envlopBeanInsert.setHmac(mTablethmac);
                envlopBeanInsert.setStatement(EnvelopBean.Statement.INSERT);
                envlopBeanInsert.setProductBean(listProductTracking);
                responseMessage(envelopBean.getHmac(), envlopBeanInsert);
            }

            if (!todoEventRecordInterTabletBeen.isEmpty()) {
                EnvelopToDoBean envlopBeanInsert = new EnvelopToDoBean();
                envlopBeanInsert.setHmac(mTablethmac);
                envlopBeanInsert.setStatement(EnvelopBean.Statement.INSERT);
                envlopBeanInsert.setTodoEventBeen(todoEventRecordInterTabletBeen);
                responseMessage(envelopBean.getHmac(), envlopBeanInsert);
            }
        }




        /**
         * when we proceed a no  data callback we  can check if we have file to uplaod
         *
         * @param envelopBean received NO_DATA message
         * @throws PlatformException
         * @throws IOException
         * @throws SQLException
         */
        private void processNoDataToSend(EnvelopBean envelopBean) throws PlatformException, IOException, SQLException {

            // Same cascade as processHelo (search, downloaded records, id-on-server data, files)
            // but without replying NO_DATA itself; when nothing else is pending the exchange ends
            // in file download. An unknown sender does nothing here.
            tablet = InterTabletHelper.ifTabletIsFromSite(envelopBean.getHmac());
            if (tablet != null) {
                //we verify if we have some data created localy :
                long countRecord = TabletSynchroDataDAO.getInstance().countToSynchronizedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD);
                long countProdductTracking = TabletSynchroDataDAO.getInstance().countToSynchronizedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING);
                long countTodo = TabletSynchroDataDAO.getInstance().countToSynchronizedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT);
                // Unsynchronized local data exists for this peer, so SEARCH batches are sent first
                // and the rest of the cascade waits for later messages.
                if (countRecord + countProdductTracking + countTodo > 0) {
                    //We prepare a lis of object to send  for check if we need to  upload  the file
                    processSearchrecord(envelopBean);
                } else {
                    // Here we veirfy if we have some record to updated
                    long countRecordToUodate = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD, "downloaded");
                    if (countRecordToUodate > 0) {
                        processusUpdateRecord(envelopBean, tablet);
                    } else {
                        long countidOnserverRecord = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD, "needs_update");
                        long countIdOnServerProduct = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING, "needs_update");
                        long countIdOnserverTodo = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT, "needs_update");
                        if (countidOnserverRecord + countIdOnServerProduct + countIdOnserverTodo > 0) {
                            processInsertIdOnserver(envelopBean, tablet);
                        } else {
                            // A client with a live master connection downloads from the master
                            // address; otherwise the host comes from the sender's registered
                            // server socket.
                            if (!isGroupOwner && mWebSocketClient != null) {
                                uploadFile(mMasterAddress, tablet, envelopBean);
                            } else {
                                if (mWebSocketServer != null) {
                                    uploadFile(mWebSocketServer.getIpadress(envelopBean.getHmac()), tablet, envelopBean);
                                }
                            }
                        }

                    }
                }

            }
        }


        /**
         * On a hello message we send the uuids of the data to synchronize,
         * or else the data to update, or else a NO_DATA message followed by the file transfer
         *
         * @param message received HELLO message
         * @throws PlatformException
         * @throws IOException
         * @throws SQLException
         */
        private void processHelo(EnvelopBean message) throws PlatformException, IOException, SQLException {


            // Handles one step per HELLO, in priority order: SEARCH for unsynchronized items, then
            // resend of downloaded records, then id-on-server data, and only when all counts are
            // zero a NO_DATA reply followed by file download. Later steps happen as further
            // messages arrive.
            if (message.getHmac() != null) {
                tablet = InterTabletHelper.ifTabletIsFromSite(message.getHmac());
                if (tablet != null) {
                    long countRecord = TabletSynchroDataDAO.getInstance().countToSynchronizedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD);
                    long countProductTracking = TabletSynchroDataDAO.getInstance().countToSynchronizedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING);
                    long countTodo = TabletSynchroDataDAO.getInstance().countToSynchronizedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT);
                    if (countRecord + countProductTracking + countTodo > 0) {
                        // SEARCH batches let the peer say which uuids it already has (FIND) and
                        // which it needs (NOT_FIND).
                        processSearchrecord(message);
                    } else {
                        // Here we verify if we have some downloaded record to update
                        long countRecordToUodate = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD, "downloaded");
                        if (countRecordToUodate > 0) {
                            processusUpdateRecord(message, tablet);
                        } else if (countRecord + countProductTracking + countTodo + countRecordToUodate == 0) {
                            // we check if we have some data with idonserver
                            long countIdOnServerRecord = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD, "needs_update");
                            long countIdOnServerProduct = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING, "needs_update");
                            long countIdOnserverTodo = TabletSynchroDataDAO.getInstance().countDataToupdatedByDataType(tablet, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT, "needs_update");
                            if (countIdOnServerRecord + countIdOnServerProduct + countIdOnserverTodo > 0) {
                                processInsertIdOnserver(message, tablet);
                            } else {

                                // no data to send
                                EnvelopBean envlopStatmentBean = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.NO_DATA);
                                responseMessage(message.getHmac(), envlopStatmentBean);
                                // check if we have to manage file transfer
                                if (!isGroupOwner && mWebSocketClient != null) {
                                    uploadFile(mMasterAddress, tablet, message);
                                } else {
                                    if (mWebSocketServer != null) {
                                        uploadFile(mWebSocketServer.getIpadress(message.getHmac()), tablet, message);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Unknown tablets get no reply at all, so the exchange stops here for them.
                    mLogger.error("no tablet founded process hello", new PlatformException(CodeException.DATABASE_SEARCH, "Error during search tablet hmac = " + message.getHmac()));
                }
            } else {
                mLogger.error("no hmac in message process hello ", new PlatformException(CodeException.DATABASE_SEARCH, "no hmac in message" + message.toString()));
            }

        }

        /**
         * Answers a SEARCH message with the found and not found uuids
         * @param message received SEARCH message
         * @throws DatabaseException
         */
        private void processSearch(EnvelopBean message) throws DatabaseException {
            // Classifies each uuid by a local lookup of its type; e.g. a SEARCH with record R1
            // present and product P2 absent produces FIND [R1] and NOT_FIND [P2], and an empty
            // class sends no message.
            if (message.getHmac() != null) {
                tablet = InterTabletHelper.ifTabletIsFromSite(message.getHmac());
                if (tablet != null) {

                    List<TabletSynchroDataBean> uuidFoundedList = new ArrayList<>();
                    List<TabletSynchroDataBean> uuidNotFoundedList = new ArrayList<>();
                    // Types other than the three handled ones are in neither list and get no
                    // answer.
                    for (TabletSynchroDataBean tabletSynchroData : message.getTabletSynchroDataArrayList()) {
                        switch (tabletSynchroData.getObjectType()) {

                            case RECORD:
                                Record record = RecordDAO.getInstance().findByUuid(tabletSynchroData.getUuid());
                                if (record != null) {
                                    uuidFoundedList.add(tabletSynchroData);

                                } else {
                                    uuidNotFoundedList.add(tabletSynchroData);
                                }
                                break;
                            case PRODUCT_TRACKING:

                                ProductTracking productTracking = ProductTrackingDAO.getInstance().findByUuid(tabletSynchroData.getUuid());
                                if (productTracking != null) {
                                    uuidFoundedList.add(tabletSynchroData);
                                } else {
                                    uuidNotFoundedList.add(tabletSynchroData);
                                }
                                break;
                            case TODO_EVENT:
                                TodoEventRecord todo = TodoEventRecordDAO.getInstance().findByUuid(tabletSynchroData.getUuid());
                                if (todo != null) {
                                    uuidFoundedList.add(tabletSynchroData);
                                } else {
                                    uuidNotFoundedList.add(tabletSynchroData);
                                }

                                break;
                        }
                    }
                    if (!uuidFoundedList.isEmpty()) {
                        EnvelopBean envelopBeanFind = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.FIND);
                        envelopBeanFind.setTabletSynchroDataArrayList(uuidFoundedList);
                        // The peer's processFound marks the found uuids as synchronized for this
                        // tablet.
                        sendFindmessage(message.getHmac(), envelopBeanFind);
                    }

                    if (!uuidNotFoundedList.isEmpty()) {
                        EnvelopBean envNotFound = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.NOT_FIND);
                        envNotFound.setTabletSynchroDataArrayList(uuidNotFoundedList);
                        // The peer answers NOT_FIND with INSERT envelopes from processNotFound.
                        responseMessage(message.getHmac(), envNotFound);
                    }


                } else {
                    mLogger.error("no tablet founded process search", new PlatformException(CodeException.DATABASE_SEARCH, "Error during search tablet hmac = " + message.getHmac()));
                }
            } else {
                mLogger.error("no hmac in message process search ", new PlatformException(CodeException.DATABASE_SEARCH, "no hmac in message" + message.toString()));
            }

        }

        /**
         * this mehod send a find anwser  when we have Found living object :
         *
         * @param hmacOfCLient hmac of the client to answer
         * @param envelopBean message to send
         */
        private void sendFindmessage(String hmacOfCLient, EnvelopBean envelopBean) {
            // Stamps the sender hmac if missing, then routes like responseMessage: to the client's
            // socket as group owner, to the master otherwise.
            if (envelopBean.getHmac() == null) {
                if (mTablethmac == null) {
                    mTablethmac = SessionApplication.getInstance().getTablet().getHmac();
                }
                envelopBean.setHmac(mTablethmac);
            }
            if (isGroupOwner) {
                mWebSocketServer.sendMessage(envelopBean, hmacOfCLient);
            } else {
                sendMessageToMaster(envelopBean);
            }
        }

        /**
         * Sends SEARCH messages with the uuids of the data to synchronize, in batches of 10
         *
         * @param message received message
         * @throws DatabaseException
         * @throws SQLException
         */
        private void processSearchrecord(EnvelopBean message) throws DatabaseException, SQLException {
            EnvelopBean envelopBeanSearch = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.SEARCH);
            List<TabletSynchroDataBean> tabletSynchroDataBeans = InterTabletHelper.getListOfTabletSynchro(TabletSynchroDataDAO.getInstance().getDataToSynchronized(tablet, TabletSynchroData.EnumTabletSynchroType.RECORD), TabletSynchroData.EnumTabletSynchroType.RECORD);
            tabletSynchroDataBeans.addAll(InterTabletHelper.getListOfTabletSynchro(TabletSynchroDataDAO.getInstance().getDataToSynchronized(tablet, TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING), TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING));
            tabletSynchroDataBeans.addAll(InterTabletHelper.getListOfTabletSynchro(TabletSynchroDataDAO.getInstance().getDataToSynchronized(tablet, TabletSynchroData.EnumTabletSynchroType.TODO_EVENT), TabletSynchroData.EnumTabletSynchroType.TODO_EVENT));

            // Request partitioning
            List<List<TabletSynchroDataBean>> searchList = Lists.partition(tabletSynchroDataBeans, 10);
            for (List<TabletSynchroDataBean> list : searchList) {
                envelopBeanSearch.setTabletSynchroDataArrayList(list);
                if (isGroupOwner) {
                    mWebSocketServer.sendMessage(envelopBeanSearch, message.getHmac());
                } else {
                    sendMessageToMaster(envelopBeanSearch);
                }
            }


        }


    }

    /**
     * Server Websocket side
     */
    private class WebSocketServer {

        /**
         * Accepts websocket connections at /websocket (protocol "hello") and file GETs at /file,
         * both on SERVER_PORT.
         */
        public AsyncHttpServer mAsyncHttpServer;
        /**
         * Maps a tablet hmac to its socket; entries are added only when that tablet sends HELLO
         * and removed after a failed send. Wrapped in synchronizedMap, so iteration needs an
         * explicit lock on the map.
         */
        private final Map<String, WebSocket> mTabletMapping = Collections.synchronizedMap(new HashMap<String, WebSocket>());
        /**
         * Used to parse incoming and serialize outgoing envelopes on this server.
         */
        private final ObjectMapper mObjectMapper = new ObjectMapper();

        public void init() {
            mAsyncHttpServer = new AsyncHttpServer();
            // The path and protocol match those the client dials in WebSocketClient's constructor.
            mAsyncHttpServer.websocket("/websocket", "hello", new AsyncHttpServer.WebSocketRequestCallback() {
                @Override
                public void onConnected(WebSocket webSocket, AsyncHttpServerRequest request) {
                    WebSocketServer.this.onConnected(webSocket);
                }
            });

            mAsyncHttpServer.get("/file", new HttpServerRequestCallback() {
                @Override
                public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                    // The header set by uploadFile names the file to stream back.
                    String uuid = request.getHeaders().get("UUID");

                    try {
                        File file = FileDAO.getInstance().findByUuid(uuid);
                        // Answers 200 with the file contents when both the File entry and the file
                        // on disk exist, 500 on a database error, and 404 in every other case.
                        if (file != null) {
                            java.io.File fileToSend = FileHelper.getDataFile(file.getPath());
                            if (fileToSend != null) {
                                response.sendFile(fileToSend);
                                return;
                            }

                        }

                    } catch (DatabaseException e) {
                        mLogger.error("Error during search file", new PlatformException(CodeException.DATABASE_SEARCH, "Error during search file", e));
                        response.code(500);
                        response.end();
                        return;
                    }
                    response.code(404);
                    response.end();
                }
            });

            // Starts listening; the callbacks above run for requests arriving after this call.
            mAsyncHttpServer.listen(SERVER_PORT);
        }


        /**
         * A new socket is not registered in the mapping until it sends HELLO, so messages cannot
         * be routed to it before then.
         */
        private void onConnected(final WebSocket webSocket) {

            webSocket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception e) {
                    WebSocketServer.this.onCompleted(e, webSocket);
                }
            });
            webSocket.setStringCallback(new WebSocket.StringCallback() {
                @Override
                public void onStringAvailable(String s) {
                    WebSocketServer.this.onStringAvailable(s, webSocket);
                }
            });
        }

        /**
         * Invoked when a socket closes: an error is logged, otherwise sendHelloMessage is tried on
         * the same socket.
         */
        private void onCompleted(Exception ex, WebSocket webSocket) {
            if (ex != null) {
                mLogger.error("Error connexion .", new PlatformException(CodeException.INTER_TABLET_SERVER_CONNEXION_ERROR, "Error connexion", ex));
            } else {
                sendHelloMessage(webSocket);
            }

        }

        private void onStringAvailable(String message, WebSocket webSocket) {

            try {
                // Unknown or malformed JSON is logged and dropped without a reply.
                EnvelopBean bean = mObjectMapper.readValue(message, EnvelopBean.class);
                if (EnvelopBean.Statement.HELLO.equals(bean.getStatement())) {
                    // Registration happens here on the socket thread, before the message is
                    // queued, so when the consumer handles this HELLO the reply can already be
                    // routed back by hmac.
                    fillTabletMapping(bean.getHmac(), webSocket);
                }

                addToQueue(bean);
                mLogger.info("####### MESSAGE  #### \n" + " recevied : from client " + message);
            } catch (JsonMappingException e) {
                mLogger.error("Unable to read message: " + message, new PlatformException(CodeException.INTER_TABLET_MESSAGE_DESERIALIZATION, "Unable to read message", e));
            } catch (IOException e) {
                mLogger.error("Error during read message", new PlatformException(CodeException.INTER_TABLET_MESSAGE_DESERIALIZATION, "Error during read  message ", e));
            }
        }

        private void fillTabletMapping(String hmac, WebSocket webSocket) {

            // A tablet reconnecting under the same hmac on a new socket has its old socket closed
            // and replaced; the same socket again changes nothing.
            if (mTabletMapping.containsKey(hmac)) {
                WebSocket previousWebsocket = mTabletMapping.get(hmac);
                if (!previousWebsocket.equals(webSocket)) {
                    previousWebsocket.close();
                    mTabletMapping.put(hmac, webSocket);
                }
            } else {
                mTabletMapping.put(hmac, webSocket);
            }
        }

        /**
         * Returns false for an unregistered hmac; a failed send closes the socket and unregisters
         * it, so later sends to that hmac fail fast until it says HELLO again.
         */
        public boolean sendMessage(String hmac, EnvelopBean bean) {
            boolean result = false;
            WebSocket webSocket = mTabletMapping.get(hmac);
            if (webSocket != null) {
                if (!sendMessage(webSocket, bean)) {
                    webSocket.close();
                    mTabletMapping.remove(hmac);
                } else {
                    result = true;
                }
            }

            return result;
        }

        public int notifyClients() {
            Set<String> hmacToRemove = new HashSet<String>();
            int i = 0;
            Map<String, WebSocket> tablets;
            // Copying under the map's lock gives a snapshot that can be iterated without holding
            // it while sending.
            synchronized (mTabletMapping) {
                tablets = new HashMap<String, WebSocket>(mTabletMapping);
            }
            // Counts successful HELLOs; failing tablets are collected and closed and unregistered
            // after the loop, e.g. three registered tablets with one dead socket return 2.
            for (Map.Entry<String, WebSocket> entry : tablets.entrySet()) {
                if (sendHelloMessage(entry.getValue())) {
                    i++;
                } else {
                    hmacToRemove.add(entry.getKey());
                }
            }
            for (String hmac : hmacToRemove) {
                WebSocket webSocket = mTabletMapping.get(hmac);
                webSocket.close();
                mTabletMapping.remove(hmac);
            }
            return i;
        }

        private boolean sendMessage(WebSocket webSocket, EnvelopBean bean) {
            boolean result = false;

            // Fills a missing sender hmac with this tablet's own, reading it from the session on
            // first use.
            if (bean.getHmac() == null) {
                if (mTablethmac == null) {
                    mTablethmac = SessionApplication.getInstance().getTablet().getHmac();
                }
                bean.setHmac(mTablethmac);
            }
            // Returns false when the socket is already closed or serialization fails, which
            // callers treat as a dead connection.
            if (webSocket.isOpen()) {
                try {
                    String message = mObjectMapper.writeValueAsString(bean);
                    if (webSocket.isOpen()) {
                        webSocket.send(message);
                    }
                    mLogger.info("#######" + bean.getStatement() + "#### \n" + " send to :\n" + message);
                    result = true;
                } catch (JsonProcessingException e) {
                    mLogger.error("Error during write message.", new PlatformException(CodeException.INTER_TABLET_MESSAGE_SERIALIZATON, "Error during write message", e));
                }
            }

            return result;
        }

        private boolean sendHelloMessage(WebSocket webSocket) {
            // Carries only this tablet's hmac, which the peer uses to route replies and to resolve
            // the tablet.
            EnvelopBean helloMessage = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.HELLO);
            return sendMessage(webSocket, helloMessage);
        }

        /**
         * this method returns the host name of the socket client for a given hmac
         *
         * @param hmac : hmac of the tablet
         * @return host name of the remote address, or null if the hmac is unknown
         */
        public String getIpadress(String hmac) {
            // Returns null for an unregistered hmac. The socket is cast to AsyncNetworkSocket to
            // reach its remote address, and InetSocketAddress.getHostName may do a reverse name
            // lookup. The result is used as the host for file downloads.
            String hostName = null;
            if (mTabletMapping.containsKey(hmac)) {
                WebSocket socket = mTabletMapping.get(hmac);
                hostName = ((AsyncNetworkSocket) socket.getSocket()).getRemoteAddress().getHostName();
            }
            return hostName;
        }
        /**
         * Returns 1 when the recipient's socket accepted the message, else 0. It goes through the
         * outer mWebSocketServer field, which holds the server init created.
         */
        private int sendMessage(EnvelopBean envelopBean, String recipientHmac) {

            int tabletsReached = 0;
            if (envelopBean.getHmac() == null) {
                if (mTablethmac == null) {
                    mTablethmac = SessionApplication.getInstance().getTablet().getHmac();
                }
                envelopBean.setHmac(mTablethmac);
            }


            if (mWebSocketServer.sendMessage(recipientHmac, envelopBean)) {
                tabletsReached++;
            }

            return tabletsReached;
        }
    }


    private class WebSocketClient {

        /**
         * Null until the connection completes; while null, sendOrQueueMessage queues instead of
         * sending.
         */
        private WebSocket mWebSocket;
        private final ObjectMapper mObjectMapper = new ObjectMapper();
        /**
         * Messages waiting for the connection, guarded by their own monitor, which also guards the
         * assignment of mWebSocket.
         */
        private final List<EnvelopBean> mPendingMessages = new ArrayList<EnvelopBean>();

        public WebSocketClient(String serverAddress) {
            AsyncHttpClient.WebSocketConnectCallback webSocketConnectCallback = new AsyncHttpClient.WebSocketConnectCallback() {
                @Override
                public void onCompleted(Exception ex, WebSocket webSocket) {
                    try {
                        WebSocketClient.this.onCompleted(ex, webSocket);
                    } catch (Exception e) {
                        mLogger.error("Error connexion .", new PlatformException(CodeException.INTER_TABLET_CLIENT_CONNEXION_ERROR, "Error connexion", e));
                    }
                }
            };
            AsyncHttpClient asyncHttpClient = AsyncHttpClient.getDefaultInstance();
            String url = "ws://" + serverAddress + ":" + SERVER_PORT + "/websocket";
            asyncHttpClient.websocket(url, "hello", webSocketConnectCallback);
        }

        private void onCompleted(Exception ex, WebSocket webSocket) {
            if (ex != null) {
                // On failure the outer reference is dropped so a later send or notifyMaster builds
                // a new client.
                onClientConnectionCompleted();
            } else {
                // A successful connection to a master makes this tablet route all replies to the
                // master from now on.
                isGroupOwner = false;
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        WebSocketClient.this.onStringAvailable(s);
                    }
                });
                // Holding the lock while assigning the socket, sending HELLO and flushing means a
                // concurrent sendOrQueueMessage either queues before the flush or sees the socket
                // afterwards; queued messages follow HELLO in their original order.
                synchronized (mPendingMessages) {
                    mWebSocket = webSocket;
                    sendHelloMessage();
                    flushPendingMessages();
                }
            }
        }


        /**
         * Returns false while not connected, which notifyMaster treats as a dead client.
         */
        public boolean sendHelloMessage() {
            EnvelopBean helloMessage = InterTabletHelper.createEnvlopBean(mTablethmac, EnvelopBean.Statement.HELLO);
            return sendMessage(helloMessage);
        }

        /**
         * Does not stamp the sender hmac; sendMessageToMaster does that before handing envelopes
         * over. Returns false if not connected or serialization fails.
         */
        public boolean sendMessage(EnvelopBean envelopBean) {
            boolean result = false;
            if (mWebSocket != null && mWebSocket.isOpen()) {
                try {
                    String jsonInString = mObjectMapper.writeValueAsString(envelopBean);
                    if (jsonInString != null) {
                        mWebSocket.send(jsonInString);
                        mLogger.info("####### send #### \n send  to" + jsonInString);
                        result = true;
                    }
                } catch (JsonProcessingException e) {
                    mLogger.error("Error during send message.", new PlatformException(CodeException.INTER_TABLET_MESSAGE_SERIALIZATON, "Error during send message", e));
                }
            }
            return result;
        }

        /**
         * The null check is under the lock; the send itself happens outside it and its result is
         * ignored.
         */
        public void sendOrQueueMessage(EnvelopBean envelopBean) {
            synchronized (mPendingMessages) {
                if (mWebSocket == null) {
                    mPendingMessages.add(envelopBean);
                    return;
                }
            }
            sendMessage(envelopBean);
        }

        /**
         * Sends in queue order and then empties the list regardless of individual send results.
         */
        private void flushPendingMessages() {
            synchronized (mPendingMessages) {
                for (EnvelopBean pending : mPendingMessages) {
                    sendMessage(pending);
                }
                mPendingMessages.clear();
            }
        }

        /**
         * Messages from the master are queued like server-side ones but need no hmac registration,
         * since replies always go back over this single socket.
         */
        private void onStringAvailable(String message) {

            try {
                EnvelopBean bean = mObjectMapper.readValue(message, EnvelopBean.class);
                addToQueue(bean);
                mLogger.info("####### MESSAGE #### \n recevied from server :" + message);
            } catch (JsonMappingException e) {
                mLogger.error("Unable to read message: " + message, new PlatformException(CodeException.INTER_TABLET_MESSAGE_DESERIALIZATION, "Unable to read message", e));
            } catch (IOException e) {
                mLogger.error("Error during read message.", new PlatformException(CodeException.INTER_TABLET_MESSAGE_DESERIALIZATION, "Error during read message", e));
            }
        }

        /**
         * Closes the socket but leaves mWebSocket set; the outer code decides whether to discard
         * this client.
         */
        public void close() {
            if (mWebSocket != null) {
                mWebSocket.close();
            }
        }
    }


    /**
     * Singleton holder
     */
    private static class TabletSynchronizeHolder {
        /**
         * Created once when the holder class is initialized, on the first getInstance call.
         */
        private static final TabletSynchronizationService instance = new TabletSynchronizationService();
    }
}
