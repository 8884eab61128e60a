/*
 * Maps a Site entity to and from a flat form in which the owning client is held as an id. fill
 * copies the scalar fields and the client id out of an entity. create makes an empty Site with
 * only the id set and hands it to update. As a result, new and existing sites go through the same
 * field copying and the same ClientDAO lookup.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.database.dao.ClientDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

public class SiteServerBean extends AbstractServerBean<Site>{

	private Long id;
	private String name;
	private String code;
	private String description;
	private boolean active;
	private Long revision;
	private boolean sensitive;
	private Long client;

	public SiteServerBean() {
		
	}
	
	public SiteServerBean(Site entity) throws PlatformException {
		super(entity);
	}

	@Override
	public void fill(Site entity) {
		this.id = entity.getId();
		this.name = entity.getName();
		this.code = entity.getCode();
		this.description = entity.getDescription();
		this.active = entity.isActive();
		this.sensitive = entity.isSensitive();
		// The entity must have a client attached, or this throws NullPointerException.
		this.client = entity.getClient().getId();
	}

	@Override
	public Site create() {
		Site site = new Site();
		site.setId(id);

		// Delegating to update means a new site gets every field and the resolved client, while
		// only the id is set directly here.
		return update(site);
	}

	@Override
	public Site update(Site site) {
		// Unlike the link beans, this update rewrites all the editable fields and the client, not
		// just the active flag.
		site.setActive(active);
		site.setCode(code);
		site.setDescription(description);
		site.setName(name);
		site.setSensitive(sensitive);
		Client clientObj = null;
		try {
			// The scalar fields are already written onto site before this lookup, so if it throws,
			// the entity the caller passed in is left partly changed.
			clientObj = ClientDAO.getInstance().findById(client);
			if(clientObj == null)
				throw new IllegalArgumentException("client with id " + client + " does not exists or has been deleted.");
		} catch (DatabaseException e) {
			mLogger.error("Error in search bean.", e);
			throw new IllegalStateException("Error in search bean.", e);
		}
		site.setClient(clientObj);
		return site;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Long getRevision() {
		return revision;
	}

	public void setRevision(Long revision) {
		this.revision = revision;
	}

	public boolean isSensitive() {
		return sensitive;
	}

	public void setSensitive(boolean sensitive) {
		this.sensitive = sensitive;
	}

	public Long getClient() {
		return client;
	}

	public void setClient(Long client) {
		this.client = client;
	}
}
