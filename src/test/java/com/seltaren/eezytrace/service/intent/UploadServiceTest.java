/*
 * Writes a photo's bytes under the app's data directory and saves a File row that points to that
 * path and carries a server id. It then runs UploadService and reads what the stub stored. The
 * stub keeps uploads under _uploads, keyed by server id and encoded as Base64. The test decodes
 * entry 5000 and compares it byte for byte.
 */
package com.seltaren.eezytrace.service.intent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.core.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.StubServer;

/** UploadService sends a photo that the server knows (it has an idOnServer) and marks it sent. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void uploadsAPhotoOfTheTablet() throws Exception {
        StubServer server = ServiceTests.initialisedTablet();
        try {
            // The content holds CR LF followed by a line that looks like a boundary, and it must
            // still arrive unchanged; ISO-8859-1 maps each character to exactly one byte.
            byte[] content = "a photo\r\n--not a boundary".getBytes(StandardCharsets.ISO_8859_1);
            Files.write(FileHelper.createDataFile("photos/photo1.jpg").toPath(), content);
            File photo = new File();
            photo.setName("photo1.jpg");
            photo.setMimeType("image/jpeg");
            photo.setType(EnumTypeFile.CONTROL_RESPONSE_PHOTO);
            photo.setPath("photos/photo1.jpg");
            photo.setTablet(ServiceTests.tablet());
            photo.setHash("hash of an earlier content");
            photo.setIdOnServer(5000L);
            FileDAO.getInstance().createOrUpdate(photo);

            ServiceTests.run(UploadService.class);

            // The stub logged a successful file POST.
            assertTrue(server.log().contains("POST /synchronize/file 200"));
            assertArrayEquals(content, Base64.getDecoder().decode(server.data().path("_uploads").path("5000").asText()));
            // No file of this tablet is left to upload.
            assertEquals(0, FileDAO.getInstance().countToUpload(ServiceTests.tablet()));
        } finally {
            server.stop();
        }
    }
}
