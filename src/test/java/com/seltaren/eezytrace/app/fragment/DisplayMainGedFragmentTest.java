/*
 * Checks the tablet's document screen against the stub server. After login, the test stores a
 * folder node and a PDF node and writes a minimal PDF file where the app keeps its documents. It
 * reports storage as mounted and registers a PDF reader for the file's view intent. It then opens
 * the documents screen, waits for its child list to show both titles, and clicks the PDF row. The
 * next started activity must be the app's own document screen; the last toast text is given as the
 * failure message.
 */
package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.activity.ged.DisplayDocumentsNativeActivity;
import com.seltaren.eezytrace.app.fragment.ged.EezyGedFragment;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.ged.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import stubserver.StubServer;

/** The documents of the tablet, a folder and a PDF that opens in the PDF screen. */
@RunWith(RobolectricTestRunner.class)
public class DisplayMainGedFragmentTest {

    @Test
    public void listsTheDocumentsAndOpensAPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            // Nodes are stored after login, so they are in the database by the time the documents
            // screen lists them.
            node(1, "Procedures", true, null);
            node(2, "Cleaning plan", false, "plan.pdf");
            // The file name matches the downloaded path given to the PDF node, so the row resolves
            // to this file in the document directory.
            File pdf = new File(FileHelper.getGedDirectory(), "plan.pdf");
            pdf.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                // Only a PDF header and an end marker, enough for a file typed as PDF to exist on
                // disk.
                out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
            }
            // The tablet's storage is mounted and a PDF reader is installed.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
            ResolveInfo reader = new ResolveInfo();
            reader.activityInfo = new ActivityInfo();
            reader.activityInfo.packageName = "reader";
            reader.activityInfo.name = "reader.Pdf";
            // The reader is registered for an intent equal to the one the app would build for this
            // file, so a lookup for it finds one activity.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, reader);

            processus.findViewById(R.id.gedLayout).performClick();
            StartApp.await(() -> processus.getFragmentManager().findFragmentById(R.id.frame_main_container) instanceof DisplayMainGedFragment);
            Fragment documents = processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
            assertTrue(String.valueOf(documents), documents instanceof DisplayMainGedFragment);
            // The list lives in a child fragment of the documents screen, so it is awaited on the
            // child fragment manager.
            StartApp.await(() -> documents.getChildFragmentManager().findFragmentById(R.id.gedFragmentContainer) instanceof EezyGedFragment);
            ListView list = ((EezyGedFragment) documents.getChildFragmentManager().findFragmentById(R.id.gedFragmentContainer)).getListView();
            // Two rows, one per stored node, before their texts are read.
            assertTrue(StartApp.await(() -> list.getChildCount() == 2));
            String shown = ScreensSupport.texts(list);
            assertTrue(shown, shown.contains("Procedures") && shown.contains("Cleaning plan"));

            ScreensSupport.clickRow(list, "Cleaning plan");
            Intent next = shadowOf(app).getNextStartedActivity();
            // If no activity started, the latest toast is printed, which shows why the app refused
            // to open the file.
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), next != null);
            // The started activity must be the app's own document screen, not the registered
            // reader.
            assertEquals(DisplayDocumentsNativeActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds an active, downloaded node whose title doubles as its name and path, with a uuid made
     * from the id. Only a non-null path adds the PDF mime type and the downloaded path.
     * createOrUpdate then writes it to the database.
     */
    private static void node(int id, String title, boolean folder, String path) throws Exception {
        Node node = new Node();
        node.setTitle(title);
        node.setName(title);
        node.setPath("/" + title);
        node.setUuid("node-" + id);
        node.setDownloadDate(new Date());
        node.setFolder(folder);
        node.setActive(true);
        node.setDownloaded(true);
        if (path != null) {
            node.setMimeType("application/pdf");
            node.setDownloadedPath(path);
        }
        NodeDAO.getInstance().createOrUpdate(node);
    }
}
