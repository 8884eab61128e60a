package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;

import java.util.List;

/**
 * A message between two tablets: the sender's hmac, what the message says and the synchronization
 * data it is about. The subclasses carry the data themselves; the JSON names the class so that the
 * receiver reads back the right one.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EnvelopBean {

    public enum Statement {
        HELLO, SEARCH, NOT_FIND, NO_DATA, FIND, INSERT, FINISH
    }

    private String hmac;
    private Statement statement;
    private List<TabletSynchroDataBean> tabletSynchroDataArrayList = new ArrayList<>();

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public Statement getStatement() {
        return statement;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    public List<TabletSynchroDataBean> getTabletSynchroDataArrayList() {
        return tabletSynchroDataArrayList;
    }

    public void setTabletSynchroDataArrayList(List<TabletSynchroDataBean> tabletSynchroDataArrayList) {
        this.tabletSynchroDataArrayList = tabletSynchroDataArrayList;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{hmac=" + hmac + ", statement=" + statement + ", data=" + tabletSynchroDataArrayList.size() + "}";
    }
}
