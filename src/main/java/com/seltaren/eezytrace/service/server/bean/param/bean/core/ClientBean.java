/*
 * Copies a Client's code, name and description into this bean and writes them back onto an entity
 * in update, after the base class has done its part.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Holds no links to other entities, so fill and update need no DAO lookups.
 */
public class ClientBean extends AbstractAuditedBean<Client> {

    /* Code of the client */
    private String code;

    /* Name of the client */
    private String name;

    /* Description of the client */
    private String description;

    @Override
    public void fill(Client client) throws PlatformException {
        // Base fields are copied first, then the client's own.
        super.fill(client);
        this.code = client.getCode();
        this.name = client.getName();
        this.description = client.getDescription();
    }

    @Override
    public Client update(Client entity) throws PlatformException {
        Client result = super.update(entity);
        // All three fields overwrite the entity, nulls included.
        result.setCode(code);
        result.setName(name);
        result.setDescription(description);
        return result;
    }

    @Override
    protected Client newInstance() throws PlatformException {
        // Factory method overridden from the base class; returns a new Client.
        return new Client();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
