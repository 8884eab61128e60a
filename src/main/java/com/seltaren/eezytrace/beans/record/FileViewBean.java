/*
 * Copies a File's name, MIME type, type, path and hash into the view bean with fill, and writes
 * them back onto an entity with update, each after the superclass's own step.
 */
package com.seltaren.eezytrace.beans.record;

import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.File;

/**
 * Bean de vue d'un fichier (photo, signature, audio) associé à une réponse
 */
public class FileViewBean extends AbstractViewDataBean<File> {
    private String name;
    private String mimeType;
    private EnumTypeFile type;
    private String path;
    private String hash;

    public FileViewBean() {
    }

    public FileViewBean(File entity) {
        super(entity);
    }

    @Override
    public void fill(File entity) {
        super.fill(entity);
        this.name = entity.getName();
        this.mimeType = entity.getMimeType();
        this.type = entity.getType();
        this.path = entity.getPath();
        this.hash = entity.getHash();
    }

    @Override
    public File update(File entity) throws PlatformException {
        // The superclass runs first, and the entity it returns is the one these five fields are
        // written onto and returned.
        entity = super.update(entity);
        entity.setName(this.name);
        entity.setMimeType(this.mimeType);
        entity.setType(this.type);
        entity.setPath(this.path);
        entity.setHash(this.hash);
        return entity;
    }

    @Override
    protected File newInstance() {
        return new File();
    }

    /**
     * Only the path has a getter; the other copied fields go back out only through update.
     */
    public String getPath() {
        return path;
    }
}
