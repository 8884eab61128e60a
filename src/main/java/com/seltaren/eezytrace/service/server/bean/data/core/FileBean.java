/*
 * Maps a File entity to a bean and back. The file type travels as its enum constant name and the
 * tablet as its id. On update the name is turned back into the enum and the id into a Tablet
 * loaded through TabletDAO. Some fields are written back only when present, others always: type,
 * creationDate and tablet keep the entity's value when the bean has none, while name, mimeType,
 * path, hash and endDate are overwritten even with null.
 */
package com.seltaren.eezytrace.service.server.bean.data.core;

import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

/**
 * Describes a file (photo, audio, signature, ...) exchanged with the server. The content itself
 * goes through the upload; the path is relative to the data directory.
 */
public class FileBean extends AbstractDataBean<File>
{
    private String name;
    private String mimeType;
    /**
     * Holds the enum constant name rather than the enum itself.
     */
    private String type;
    private String path;
    private String hash;
    private Date creationDate;
    private Date endDate;
    /**
     * Tablet id only; update resolves it back to a Tablet.
     */
    private Long tablet;

    public FileBean()
    {
        super();
    }

    public FileBean(File file) throws PlatformException
    {
        super(file);
    }

    @Override
    public void fill(File file) throws PlatformException
    {
        super.fill(file);
        name = file.getName();
        mimeType = file.getMimeType();
        // A null type leaves this field null instead of failing on name().
        if (file.getType() != null) type = file.getType().name();
        path = file.getPath();
        hash = file.getHash();
        creationDate = file.getCreationDate();
        endDate = file.getEndDate();
        // Only the id is copied, so the Tablet object itself is not serialized.
        if (file.getTablet() != null) tablet = file.getTablet().getId();
    }

    @Override
    public File update(File file) throws PlatformException
    {
        // The parent's update runs first and returns the same File object.
        File file1 = super.update(file);
        file1.setName(name);
        file1.setMimeType(mimeType);
        // The string must match an EnumTypeFile constant name exactly, case included, or valueOf
        // throws IllegalArgumentException.
        if (type != null) file1.setType(EnumTypeFile.valueOf(type));
        file1.setPath(path);
        file1.setHash(hash);
        // A missing creationDate keeps the entity's existing date. endDate, on the next line, is
        // written even when null.
        if (creationDate != null) file1.setCreationDate(creationDate);
        file1.setEndDate(endDate);
        // Each update with a tablet id performs one TabletDAO lookup and sets whatever findById
        // returns.
        if (tablet != null) file1.setTablet(TabletDAO.getInstance().findById(tablet));
        return file1;
    }

    @Override
    protected File newInstance() throws PlatformException
    {
        return new File();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public Long getTablet()
    {
        return tablet;
    }

    public void setTablet(Long tablet)
    {
        this.tablet = tablet;
    }
}
