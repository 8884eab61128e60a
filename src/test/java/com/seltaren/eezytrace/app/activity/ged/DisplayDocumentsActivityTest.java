/*
 * Logs Martin in and stores one downloaded PDF document, both as a node in the database and as a
 * file in the document directory. It registers a PDF viewer and opens the document from the
 * documents list. The native screen's intent is then replayed on the pdfview screen, which must
 * load the pages, show the session and close on Back. A second test hands the native screen a path
 * with no extension and checks that it closes with the not-a-PDF toast.
 */
package com.seltaren.eezytrace.app.activity.ged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.joanzapata.pdfview.PDFView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.DisplayMainGedFragment;
import com.seltaren.eezytrace.app.fragment.ged.EezyGedFragment;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.ged.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import stubserver.StubServer;

/**
 * The old-Android path: a PDF of the documents opens in the PDF screen of the pdfview library.
 * The code picks that screen below SDK 21 (DisplayGedFragment.getClassActivityToDisplayPDF); Robolectric
 * 4.18.1 runs SDK 24 and up, so the documents screen starts the native one and this test hands its
 * intent to the old screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayDocumentsActivityTest {

    @Test
    public void opensAPdfOfTheDocumentsInThePdfViewScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            // The node is marked active and downloaded, with a PDF mime type, so the documents
            // list shows it as a local file.
            Node node = new Node();
            node.setTitle("Cleaning plan");
            node.setName("Cleaning plan");
            node.setPath("/Cleaning plan");
            node.setUuid("node-700");
            node.setDownloadDate(new Date());
            node.setActive(true);
            node.setDownloaded(true);
            node.setMimeType("application/pdf");
            // The downloaded path is the bare file name, and the file is written under that name
            // in the document directory below.
            node.setDownloadedPath("plan.pdf");
            NodeDAO.getInstance().createOrUpdate(node);
            File pdf = new File(FileHelper.getGedDirectory(), "plan.pdf");
            // The directory may not exist yet in a fresh test environment, so it is created before
            // the file is written.
            pdf.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                // The minimal PDF holds two Page objects, and the viewer is expected below to
                // count 2 pages.
                out.write("%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Pages >> endobj\n%%EOF\n".getBytes("US-ASCII"));
            }
            // External storage is reported as mounted so that file access through it is not
            // refused.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ResolveInfo reader = new ResolveInfo();
            reader.activityInfo = new ActivityInfo();
            reader.activityInfo.packageName = "reader";
            reader.activityInfo.name = "reader.Pdf";
            // Registering a viewer for ACTION_VIEW on this file's URI with the PDF type makes the
            // package manager report a PDF reader installed.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"), reader);

            processus.findViewById(R.id.gedLayout).performClick();
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof DisplayMainGedFragment));
            Fragment documents = ScreensSupport.main(processus);
            assertTrue(StartApp.await(() -> documents.getChildFragmentManager().findFragmentById(R.id.gedFragmentContainer) instanceof EezyGedFragment));
            ListView list = ((EezyGedFragment) documents.getChildFragmentManager().findFragmentById(R.id.gedFragmentContainer)).getListView();
            // Exactly one child means the list shows only the stored node.
            assertTrue(StartApp.await(() -> list.getChildCount() == 1));
            ScreensSupport.clickRow(list, "Cleaning plan");
            Intent next = shadowOf(app).getNextStartedActivity();
            // The row click must start the native documents screen, whose intent is reused next.
            assertEquals(DisplayDocumentsNativeActivity.class.getName(), next.getComponent().getClassName());

            // Copying the intent keeps its extras, such as the PDF path, and only changes the
            // target class to the pdfview screen.
            DisplayDocumentsActivity viewer = Robolectric.buildActivity(DisplayDocumentsActivity.class,
                    new Intent(next).setClass(app, DisplayDocumentsActivity.class)).setup().get();
            assertFalse(viewer.isFinishing());
            assertEquals(2, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
            // The viewer starts on page 1 of the 2.
            assertEquals(1, viewer.getPageNumber());
            String shown = ScreensSupport.texts(viewer.getWindow().getDecorView());
            // The screen's header shows the session's section and user.
            assertTrue(shown, shown.contains("Kitchen") && shown.contains("Martin"));

            ScreensSupport.clickText(viewer.getWindow().getDecorView(), viewer.getString(R.string.footer_button_back));
            // Back is found by its localised label, and its click must finish the viewer.
            assertTrue(viewer.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDocumentWithoutExtensionIsRefusedAsNotAPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StartApp.startServer();
        try {
            ScreensSupport.login("Kitchen", "Martin", "1234");
            // The name has no .pdf extension, and no file is created under it.
            File plan = new File(FileHelper.getGedDirectory(), "plan");

            DisplayDocumentsNativeActivity viewer = Robolectric.buildActivity(DisplayDocumentsNativeActivity.class,
                    new Intent(app, DisplayDocumentsNativeActivity.class).putExtra("PDF", plan.getAbsolutePath())).setup().get();
            assertTrue(viewer.isFinishing());
            // The screen must finish at once and show the must-be-PDF toast.
            assertEquals(viewer.getString(R.string.file_must_be_pdf_message), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
