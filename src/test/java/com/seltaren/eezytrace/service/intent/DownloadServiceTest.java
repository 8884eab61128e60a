/*
 * Runs DownloadService on a tablet initialised from a StubServer and checks the files it writes.
 * The icon case adds icon 9, with its content and an MD5 hash, to the server's site data before
 * initialisation. The template case downloads once, swaps the served content, marks the template
 * as not downloaded and downloads again; each test stops the server in finally.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.database.dao.printer.PrinterTemplateDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

import stubserver.StubServer;

/** DownloadService fetches an icon that the server holds and checks it against its hash. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void downloadsAnIconOfTheSite() throws Exception {
        byte[] content = "an icon".getBytes(StandardCharsets.UTF_8);
        StubServer server = initialisedWithIcon(content);
        try {
            ServiceTests.run(DownloadService.class);

            // After the run, icon 9 must not be among those findToDownloadIcon(10) still lists.
            for (Icon pending : IconDAO.getInstance().findToDownloadIcon(10)) {
                assertNotEquals(9L, (long) pending.getId());
            }
            // The saved file holds exactly the bytes served.
            assertArrayEquals(content, Files.readAllBytes(FileHelper.getIcon("fridge.png").toPath()));
        } finally {
            server.stop();
        }
    }

    /** An updated label template whose new file does not match its hash leaves the working one in place. */
    @Test
    public void keepsTheWorkingTemplateWhenAnUpdateDoesNotMatchItsHash() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            ServiceTests.run(DownloadService.class);
            PrinterTemplate template = PrinterTemplateDAO.getInstance().findById(1L);
            // The file written by the first run is kept, to compare against after the failed
            // update.
            byte[] working = Files.readAllBytes(Paths.get(template.getTemplateFilePath()));

            ((ObjectNode) server.site(server.tablet("TAB-0001")).with("printerCompositeBean").withArray("printerTemplates").get(0))
                    .put("_content", Base64.getEncoder().encodeToString("a broken download".getBytes(StandardCharsets.UTF_8)));
            // Clearing downloaded and saving makes the next run fetch the template again, now from
            // the altered content.
            template.setDownloaded(false);
            PrinterTemplateDAO.getInstance().createOrUpdate(template);
            ServiceTests.run(DownloadService.class);

            // The file at the template's path after the second run still holds the working bytes.
            assertArrayEquals(working, Files.readAllBytes(Paths.get(PrinterTemplateDAO.getInstance().findById(1L).getTemplateFilePath())));
        } finally {
            server.stop();
        }
    }

    /** The tablet, initialised from a server whose site has one icon. */
    private static StubServer initialisedWithIcon(byte[] content) throws Exception {
        return ServiceTests.initialisedTablet(server -> {
            ObjectNode icon = server.site(server.tablet("TAB-0001")).with("coreCompositeBean").withArray("icons").addObject();
            icon.put("id", 9).put("active", true).put("name", "fridge.png").put("mimeType", "image/png");
            try {
                // The hash is the Base64 of the MD5 of the content; MessageDigest.getInstance
                // throws a checked exception that the lambda cannot pass on, so it is wrapped.
                icon.put("hash", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The content itself is served Base64-encoded in _content.
            icon.put("_content", Base64.getEncoder().encodeToString(content));
        });
    }
}
