package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.BaseCreatedOnTabletBean;
import com.seltaren.eezyandroidlib.database.dao.BaseSynchronizedDao;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

/**
 * La classe AbstractCreatedOnTabletServerBean è la classe che deve essere estesa dalle classi di tipo ServerBean che vengono
 * create sul Tablet. Di fatto devono essere quei contenitori che vengono inviati al server e che hanno a fisco tutte le informazioni
 * per andare a inserire il corrispondente {@link BaseCreatedOnTabletBean} all'interno del database, e riconvertire i dati delle chiavi
 * come il suo Id o UUID
 */
public abstract class AbstractCreatedOnTabletServerBean<T extends BaseCreatedOnTabletBean, D extends BaseSynchronizedDao> extends AbstractServerBean<T> {
    /**
     * Id of the object released by the server
     */
    protected Long idOnServer;

    /**
     * Id UUID of the object on tablet
     */
    protected String uuid;

    /**
     * Default constructor
     */
    protected AbstractCreatedOnTabletServerBean() {
        super();
    }

    /**
     * Constructor with parameters
     *
     * @param t bean used to fill the server bean
     * @throws PlatformException
     */
    protected AbstractCreatedOnTabletServerBean(T t) throws PlatformException {
        super(t);
        idOnServer = t.getIdOnServer();
        if(t.getUuid() != null) {
            uuid = t.getUuid().toString();
        }
    }

    /**
     * Metodo che recupera il valore dell'attributo id dell'entità sul server
     *
     * @return Long
     */
    public Long getIdOnServer() {
        return idOnServer;
    }

    /**
     * Metodo che recupera il valore dell'attributo uuid dell'entità sul tablet espresso come stringa
     *
     * @return String
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Metodo che modifica il valore dell'attributo id dell'entità sul server
     *
     * @param idOnServer valore di id
     */
    public void setIdOnServer(Long idOnServer) {
        this.idOnServer = idOnServer;
    }

    /**
     * Metodo che modifica il valore dell'attributo UUID dell'entità sul tablet
     *
     * @param uuid valore di uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Applies the server's id to a bean created on the tablet. The bean's UUID and uuid must both
     * be set, and uuid must be a valid UUID string; otherwise an exception is thrown before
     * anything is saved.
     */
    @Override
    public T update(T bean) throws PlatformException {
        if(bean == null) {
            throw new IllegalArgumentException("Bean can't be null");
        }

        // The bean must carry the same UUID this server bean was built from, so the server id is
        // never attached to a different record.
        if(bean.getUuid().compareTo(UUID.fromString(uuid)) != 0) {
            throw new IllegalArgumentException("The id of bean '" + bean.getId() + "' is not the same as the id of ServerBean " + uuid);
        }

        bean.setIdOnServer(idOnServer);
        // The updated bean is persisted through the DAO the subclass provides.
        getInstanceDao().saveSynchronized(bean);

        return bean;
    }

    @Override
    public void fill(T t) throws PlatformException {
        idOnServer = t.getIdOnServer();

        if(t.getUuid() != null) {
            uuid = t.getUuid().toString();
        }
    }

    /**
     * Builds a fresh entity from getEntity() and copies the keys. A null uuid leaves the entity's
     * UUID unset.
     */
    @Override
    public T create() throws PlatformException {
        T entity = getEntity();
        entity.setIdOnServer(idOnServer);

        if(uuid != null) {
            entity.setUuid(UUID.fromString(uuid));
        }

        return entity;
    }

    /**
     * Marked JsonIgnore so Jackson never treats these accessors as properties.
     */
    @JsonIgnore
    protected abstract T getEntity() throws PlatformException;

    @JsonIgnore
    protected abstract D getInstanceDao();
}
