/*
 * Downloads pending icons, then printer templates, then documents from the server in one
 * background pass, and can notify a caller when the pass ends. onHandleIntent checks connectivity
 * and a service-wide back-off entry, then runs the three download loops in that order. Each loop
 * asks its DAO for items still to download and fetches them in batches through the HTTP service.
 * It stores each file under the app directories and marks the item as downloaded. Per-item
 * back-off entries, keyed by hash or UUID, hold failing items back, and a failure counter ends the
 * loop. On a global error the service-wide key is handed to stopService.
 */
package com.seltaren.eezytrace.service.intent;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.NetworkException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.database.dao.printer.PrinterTemplateDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.seltaren.eezytrace.service.IService;
import com.seltaren.eezytrace.service.ServiceHttp;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.IconBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ged.NodeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.PrinterTemplateBean;
import com.seltaren.eezytrace.service.server.exponentialBackoff.BackOffKey;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffSingleton;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffValue;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadService extends IntentService {

    private static final Logger mLogger = Logger.getLogger(DownloadService.class);

    /**
     * Intent extra key under which a caller passes the ResultReceiver that is sent
     * RESULT_UPDATE_DONE.
     */
    private static final String RECEIVER_EXTRAS = "receiver";

    /**
     * Service-wide back-off key, rebuilt on each intent; every loop passes it to stopService when
     * it meets a global error.
     */
    private BackOffKey backOffKey;
    /**
     * May be null when the caller sets no receiver; it is only checked before the final
     * notification.
     */
    private ResultReceiver resultReceiver;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mLogger.debug("DownloadService onHandleIntent");
        resultReceiver = intent.getParcelableExtra(RECEIVER_EXTRAS);
        backOffKey = new BackOffKey(BackOffKey.ExponentialBackoffKeyType.DOWNLOADED_SERVICE.name(), BackOffKey.ExponentialBackoffKeyType.DOWNLOADED_SERVICE);
        // A null value means no back-off has been recorded for this service.
        ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(backOffKey);

        // The pass runs when the device is online with no service-wide back-off recorded, or
        // whenever the recorded back-off allows a start; in the second case connectivity is not
        // checked here.
        if ((EezyTraceApplication.getInstance().isOnlineAndConnectedToServer() && exponentialBackOffValue == null)
                || ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
            // The batch size caps each DAO fetch. The max-error value caps each loop's failure
            // counter, but the while test is only rechecked between batches, so one batch can push
            // the counter past the limit.
            int downloadBatchSize = getResources().getInteger(R.integer.downloadBatchSize);
            int synchroDownloadMaxSendError = getResources().getInteger(R.integer.downloadMaxSendError);
            EezyTraceApplication appli = (EezyTraceApplication) getApplication();
            // The cast assumes the application's service is the HTTP implementation;
            // downloadDocuments takes that type.
            ServiceHttp service = (ServiceHttp) appli.getService();

            try {
                // An exception escaping any of these calls skips the loops after it and the done
                // notification.
                downloadIcon(service, downloadBatchSize, synchroDownloadMaxSendError);
                downloadPrinterTemplate(service, downloadBatchSize, synchroDownloadMaxSendError);
                downloadDocuments(service, downloadBatchSize, synchroDownloadMaxSendError);

                // Sent whenever all three calls return without throwing, including when a loop
                // stopped early on a global error.
                if (resultReceiver != null) {
                    resultReceiver.send(Constants.RESULT_UPDATE_DONE, null);
                }
            }
            catch (PlatformException e) {
                mLogger.error("Error during download files.", e);
            }
            catch (Exception ex) {
                mLogger.error("Error during download files.", new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Error during download file", ex));
            }
        }
    }

    /**
     * Downloads printer templates batch by batch while the DAO reports some left and the failure
     * counter stays within the limit, and returns whether at least one template was stored. While
     * templates remain, only counted failures or a global error end the loop.
     */
    private boolean downloadPrinterTemplate(IService service, int downloadBatchSize, int synchroDownloadMaxSendError) throws PlatformException {
        boolean atLeastOneSynchroIsOK = false;

        int index = 0;
        while (PrinterTemplateDAO.getInstance().countDownloadPrinterTemplate() > 0 && index <= synchroDownloadMaxSendError) {
            List<PrinterTemplate> printerTemplatesToDownload = PrinterTemplateDAO.getInstance().findAllToDownload(downloadBatchSize);

            for (PrinterTemplate printerTemplate : printerTemplatesToDownload) {
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(printerTemplate.getHash(), BackOffKey.ExponentialBackoffKeyType.DOWNLOADED));
                // Back-off is tracked per template hash. Items whose back-off does not allow a
                // start are skipped and counted, so that a batch of them ends the loop.
                if (!ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) index += 1;
                // An item with no back-off entry is always attempted; an item with an entry is
                // attempted only when canStart allows it.
                if (exponentialBackOffValue == null || (exponentialBackOffValue != null && ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue))) {
                    mLogger.debug("printerTemplate to download : " + printerTemplate.getName());

                    try {
                        PrinterTemplateBean printerTemplateBean = new PrinterTemplateBean();
                        printerTemplateBean.fill(printerTemplate);
                        // A null file counts as a failure and extends the back-off for the
                        // template's hash.
                        File customFile = service.downloadTemplate(printerTemplateBean);

                        if(customFile != null){
                            // The file name is taken from the template's server path. A null name,
                            // or a name that does not resolve below the checked directory, counts
                            // as a failure and extends the back-off.
                            String filename = FileHelper.getNameOftemplateFromServerPath(printerTemplate);
                            if(filename != null && isInDirectory(FileHelper.getPrinterTemplateDirectory().getName() + "/template_" + printerTemplate.getId(), filename)){
                                // The per-template folder is template_ plus the id; for example,
                                // id 12 gives template_12 under the printer template directory.
                                String directoryName = "template_"+printerTemplate.getId();
                                FileHelper.createFileOnFS(FileHelper.getPrinterTemplateDirectory().getName(), directoryName);
                                String path = FileHelper.getPrinterTemplateDirectory().getName() + "/" + directoryName + "/";
                                // The downloaded file is moved in place only after its HMAC-MD5
                                // matches the expected hash. The comparison ignores case.
                                String hash = HashHelper.hashFile(HashHelper.EnumHashAlgo.REQUEST_ALGO_HMAC_MD5, customFile);
                                if (hash.equalsIgnoreCase(printerTemplate.getHash())) {
                                    customFile = FileHelper.createFileOnFS(path, filename, customFile);
                                    // When the stored path changes, the previous path is passed to
                                    // deleteDatabase before the new path is saved.
                                    if(printerTemplate.getTemplateFilePath() != null && !printerTemplate.getTemplateFilePath().equals(customFile.getAbsolutePath())){
                                        deleteDatabase(printerTemplate.getTemplateFilePath());
                                    }
                                    printerTemplate.setTemplateFilePath(customFile.getAbsolutePath());
                                    // The DAO is told the template is downloaded only after the
                                    // new path is set on it.
                                    PrinterTemplateDAO.getInstance().downloaded(printerTemplate);
                                    atLeastOneSynchroIsOK = true;
                                    mLogger.debug("printertemplate : " + printerTemplate.getName() + " of bean " + printerTemplate.getId() + " is downloaded.");
                                }
                                else {
                                    index += 1;
                                    mLogger.error("printertemplate : " + printerTemplate.getName() + " of bean " + printerTemplate.getId() + " is not downloaded.", new PlatformException(CodeException.DOWNLOAD_ERROR, "Problem during the download of printertemplate of bean : " + printerTemplate.getName() + " of bean " + printerTemplate.getId()));
                                    BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(printerTemplate.getHash());
                                }
                            } else {
                                index += 1;
                                BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(printerTemplate.getHash());
                            }
                        } else {
                            index += 1;
                            mLogger.debug("printertemplate : " + printerTemplate.getName() + " of bean " + printerTemplate.getId() + " is not downloaded.");
                            BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(printerTemplate.getHash());
                        }
                    }
                    catch (PlatformException e) {
                        // A global error, as judged by the back-off singleton, ends the whole
                        // method with false even if earlier templates succeeded. Other platform
                        // errors count as one failure for this template.
                        if (ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                            ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                            return false;
                        }
                        else {
                            index += 1;
                            mLogger.error("Problem during the icon of bean : " + printerTemplate.getName() + " of bean " + printerTemplate.getId(), e);
                            BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(printerTemplate.getHash());
                        }
                    }
                    catch (Exception ex) {
                        index += 1;
                        mLogger.error("Problem during the icon of bean : " + printerTemplate.getName() + " of bean " + printerTemplate.getId(), new PlatformException(CodeException.DOWNLOAD_ERROR, "Problem during the download of icon of bean : " + printerTemplate.getName() + " of bean " + printerTemplate.getId(), ex));
                        BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(printerTemplate.getHash());
                    }
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Runs the same batch loop as for printer templates, but for icons, stored directly under the
     * icons directory by icon name. Here the whole loop is wrapped, so DAO and other errors are
     * logged and the method returns its flag instead of throwing.
     */
    private boolean downloadIcon(IService service, int downloadBatchSize, int synchroDownloadMaxSendError) throws PlatformException {
        boolean atLeastOneSynchroIsOK = false;

        try{
            int index = 0;
            while (IconDAO.getInstance().countToDownloadIcon() > 0 && index <= synchroDownloadMaxSendError) {
                List<Icon> iconToDownload = IconDAO.getInstance().findToDownloadIcon(downloadBatchSize);

                for (Icon icon : iconToDownload) {
                    ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(icon.getHash(), BackOffKey.ExponentialBackoffKeyType.DOWNLOADED));
                    if (!ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) index += 1;
                    if (exponentialBackOffValue == null || (exponentialBackOffValue != null && ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue))) {
                        mLogger.debug("Icon to download : " + icon.getName());

                        try {
                            IconBean iconBean = new IconBean();
                            iconBean.fill(icon);
                            File customFile = service.downloadIcon(iconBean);

                            // Unlike templates, the icon is written to its final place before its
                            // hash is checked. On a mismatch the icon is not marked downloaded and
                            // its back-off grows.
                            if(customFile != null && isInDirectory(FileHelper.getIconsDirectory().getName(), icon.getName())){
                                customFile = FileHelper.createFileOnFS(FileHelper.getIconsDirectory().getName(), icon.getName(), customFile);
                                String hash = HashHelper.hashFile(HashHelper.EnumHashAlgo.REQUEST_ALGO_HMAC_MD5, customFile);
                                if (hash.equalsIgnoreCase(icon.getHash())) {
                                    IconDAO.getInstance().downloaded(icon);
                                    atLeastOneSynchroIsOK = true;
                                    mLogger.debug("icon : " + icon.getName() + " of bean " + icon.getId() + " is downloaded.");
                                }
                                else {
                                    index += 1;
                                    mLogger.error("icon : " + icon.getName() + " of bean " + icon.getId() + " is not downloaded.", new PlatformException(CodeException.DOWNLOAD_ERROR, "Problem during the download of icon of bean : " + icon.getName() + " of bean " + icon.getId()));
                                    BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(icon.getHash());
                                }
                            } else {
                                index += 1;
                                mLogger.debug("icon : " + icon.getName() + " of bean " + icon.getId() + " is not downloaded.");
                                BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(icon.getHash());
                            }
                        }
                        catch (PlatformException e) {
                            // The error is logged before the global-error test, so global errors
                            // are logged here too.
                            mLogger.error("Problem during the icon of bean : " + icon.getName() + " of bean " + icon.getId(), e);
                            if (ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                                ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                                return false;
                            }
                            else {
                                index += 1;
                                BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(icon.getHash());
                            }
                        }
                        catch (Exception ex) {
                            index += 1;
                            mLogger.error("Problem during the icon of bean : " + icon.getName() + " of bean " + icon.getId(), new PlatformException(CodeException.DOWNLOAD_ERROR, "Problem during the download of icon of bean : " + icon.getName() + " of bean " + icon.getId(), ex));
                            BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(icon.getHash());
                        }
                    }
                }
            }
        }
        catch (PlatformException e) {
            mLogger.error("Error during download files.", e);
        }
        catch (Exception ex) {
            mLogger.error("Error during download files.", new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Error during download file", ex));
        }

        return atLeastOneSynchroIsOK;
    }

    /**
     * Downloads document nodes in batches, with back-off keyed by node UUID. No hash is checked
     * for documents. The DAO calls in the while test sit outside any try, so their errors
     * propagate to onHandleIntent.
     */
    private void downloadDocuments(ServiceHttp service, int downloadBatchSize, int synchroDownloadMaxSendError) throws PlatformException {
        int index = 0;
        while (NodeDAO.getInstance().countToDownload() > 0 && index <= synchroDownloadMaxSendError) {
            List<Node> nodeToDownload = NodeDAO.getInstance().findToDownload(downloadBatchSize);

            for (Node node : nodeToDownload) {
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(node.getUuid(), BackOffKey.ExponentialBackoffKeyType.DOWNLOADED));
                if (!ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) index += 1;
                if (exponentialBackOffValue == null || (exponentialBackOffValue != null && ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue))) {
                    mLogger.debug("Node to download : " + node.getName());

                    try {
                        NodeBean nodeBean = new NodeBean();
                        nodeBean.fill(node);
                        File customFile = service.downloadDocument(nodeBean);

                        if(customFile != null){
                            String directory = FileHelper.getGedDirectory().getName();
                            // The on-disk name joins the GED directory name, the UUID and the node
                            // name with underscores; for example, ged, abc and report.pdf give
                            // ged_abc_report.pdf.
                            String nodeNameInFS = getNodeNameOnFS(node);
                            String filePath = nodeNameInFS;
                            // Nodes with a type record go into a typerecord_ subfolder. For
                            // example, type record 5 gives directory <ged>/typerecord_5 and stored
                            // path /typerecord_5/<name>, a path relative to the GED directory.
                            if(node.getTypeRecord() != null){
                                filePath = "/typerecord_"+node.getTypeRecord().getId()+"/"+filePath;
                                directory += "/typerecord_"+node.getTypeRecord().getId();
                            }
                            if (isInDirectory(directory, nodeNameInFS)) {
                                FileHelper.createFileOnFS(directory, nodeNameInFS, customFile);
                                // The relative path, not an absolute one, is saved with the node.
                                NodeDAO.getInstance().downloaded(node, filePath);
                                mLogger.debug("node : " + node.getName() + " of bean " + node.getId() + " is downloaded.");
                            }
                            else {
                                index += 1;
                                mLogger.debug("node : " + node.getName() + " of bean " + node.getId() + " is not downloaded.");
                                BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(node.getUuid());
                            }
                        }
                        else {
                            index += 1;
                            mLogger.debug("node : " + node.getName() + " of bean " + node.getId() + " is not downloaded.");
                        }
                    }
                    catch (NetworkException e) {
                        // A file-not-found response deactivates and saves the node without
                        // counting a failure; the back-off is still extended unless the error is
                        // global.
                        if (e.getCodeException() == CodeException.HTTP_CODE_FILE_NOT_FOUND) {
                            node.setActive(false);
                            NodeDAO.getInstance().createOrUpdate(node);
                        }
                        else {
                            index += 1;
                            mLogger.error("Problem during the node of bean : " + node.getId(), e);
                        }

                        // This test runs after the not-found handling, so a deactivated node is
                        // saved even when the method then returns.
                        if (ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                            ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                            return;
                        }
                        else {
                            BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(node.getUuid());
                        }
                    }
                    catch (PlatformException e) {
                        // Non-network platform errors count as one failure and extend the node's
                        // back-off; other exceptions are not caught in this method.
                        index += 1;
                        mLogger.error("Problem during the node of bean : " + node.getId(), e);
                        BackOffKey.ExponentialBackoffKeyType.DOWNLOADED.updateExponentialBackup(node.getUuid());
                    }
                }
            }
        }
    }

    private String getNodeNameOnFS(Node node){
        return FileHelper.getGedDirectory().getName()+"_"+node.getUuid()+"_"+node.getName();
    }

    /**
     * Resolves both paths canonically, which collapses .. segments, and accepts the name only if
     * it lands strictly below the base. The separator suffix rejects the base itself and sibling
     * folders sharing its prefix; for example, base /a/icons rejects /a/icons2/x. A null name or
     * an I/O error gives false.
     */
    private static boolean isInDirectory(String directory, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(directory).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }
}
