/*
 * Builds an insert envelope that holds one record and one sync entry, writes it to JSON with a
 * plain Jackson ObjectMapper and reads it back as the base EnvelopBean. The instanceof check
 * passes only if the JSON carries enough type information for Jackson to choose EnvelopRecordBean.
 */
package com.seltaren.eezytrace.service.server.bean.intertablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;

import org.junit.Test;

import java.util.Collections;

/**
 * Inter-tablet sync: a message read back from its JSON, as the other tablet's websocket does,
 * is of the class that was sent, with its data.
 */
public class EnvelopBeanTest {

    @Test
    public void aMessageIsReadBackAsTheClassThatWasSent() throws Exception {
        RecordInterTabletBean record = new RecordInterTabletBean();
        record.setUuid("0b5c2a8e-5d1e-4c52-9a36-2f3b9d1c7e11");
        EnvelopRecordBean insert = new EnvelopRecordBean();
        insert.setHmac("02:00:00:00:00:01");
        insert.setStatement(EnvelopBean.Statement.INSERT);
        insert.setRecordBean(Collections.singletonList(record));
        TabletSynchroDataBean found = new TabletSynchroDataBean();
        found.setUuid(record.getUuid());
        found.setObjectType(TabletSynchroData.EnumTabletSynchroType.RECORD);
        // The sync entry points at the same uuid as the record and is marked RECORD, the pairing
        // the receiving side reads back below.
        insert.setTabletSynchroDataArrayList(Collections.singletonList(found));

        ObjectMapper mapper = new ObjectMapper();
        // Reading as EnvelopBean rather than the subclass is what exercises the type mapping. A
        // default mapper is used, so that mapping must come from the beans themselves.
        EnvelopBean read = mapper.readValue(mapper.writeValueAsString(insert), EnvelopBean.class);

        assertTrue(read instanceof EnvelopRecordBean);
        assertEquals(EnvelopBean.Statement.INSERT, read.getStatement());
        // The record's uuid surviving the round trip shows that the record list was written and
        // read back, not only the envelope's own fields.
        assertEquals(record.getUuid(), ((EnvelopRecordBean) read).getListRecordBean().get(0).getUuid());
        assertEquals(TabletSynchroData.EnumTabletSynchroType.RECORD, read.getTabletSynchroDataArrayList().get(0).getObjectType());
    }
}
