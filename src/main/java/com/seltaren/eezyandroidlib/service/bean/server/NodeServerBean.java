/*
 * Maps a Node to and from its server form, linking it to its parent by the parent's UUID string.
 * The create method builds a new Node through update and stamps the download date. The update
 * method copies the server values, marks the node active and decides whether a file must be
 * downloaded again by comparing the old and new modification dates.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Node;
import com.seltaren.eezyandroidlib.database.dao.NodeDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;

import java.util.Date;

public class NodeServerBean extends AbstractServerBean<Node> {
    private String uuid;
    private String name;
    private String path;
    private String title;
    private String parent;
    private boolean folder;
    private Date lastModified;
    private boolean publicNode;

    public NodeServerBean() {
        super();
    }

    public NodeServerBean(Node t) throws PlatformException {
        super(t);
    }

    @Override
    public void fill(Node t) throws PlatformException {
        uuid = t.getUuid();
        name = t.getName();
        title = t.getTitle();
        path = t.getPath();
        folder = t.isFolder();
        lastModified = t.getLastModified();
        publicNode = t.isPublicNode();
        // When the node has no parent, the parent field keeps whatever value it already held.
        if(t.getParent() != null) {
            parent = t.getParent().getUuid();
        }
    }

    @Override
    public Node create() throws PlatformException {
        Node t = new Node();
        t = update(t);

        // The download date is set only on creation, from the server's modification date; update
        // leaves it alone.
        t.setDownloadDate(lastModified);

        return t;
    }

    @Override
    public Node update(Node t) throws PlatformException {
        t.setActive(true);
        t.setUuid(uuid);
        t.setName(name);
        t.setTitle(title);
        t.setPath(path);
        t.setFolder(folder);
        t.setPublicNode(publicNode);

        // The stored date must be read before setLastModified overwrites it below, or the
        // comparison would always see equal dates.
        Date previousModified = t.getLastModified();

        // Folders have no content to download; files are downloaded again when modified on the server
        if(folder) {
            t.setDownloaded(true);
        } else {
            // Example: stored 10:00, server 11:00 gives downloaded false. Equal dates, or a null
            // on either side, leave the flag as it was.
            if(previousModified != null && lastModified != null && previousModified.before(lastModified)) {
                t.setDownloaded(false);
            }
        }

        t.setLastModified(lastModified);

        // The parent is looked up by UUID in the local database. If it is missing or not found,
        // the node's current parent is left unchanged.
        if(parent != null && !parent.isEmpty()) {
            Node parentNode = NodeDAO.getInstance().findByUuid(parent);
            if(parentNode != null) {
                t.setParent(parentNode);
            }
        }

        return t;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String id) {
        this.uuid = id;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPublicNode() {
        return publicNode;
    }

    public void setPublicNode(boolean publicNode) {
        this.publicNode = publicNode;
    }
}
