/*
 * Copies an icon's name, hash and MIME type between the entity and this bean.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Carries an icon by id, name, hash and MIME type; like the library's IconServerBean, every update
 * marks the icon to be downloaded again.
 */
public class IconBean extends AbstractAuditedBean<Icon> {

	/**
	 * Only metadata travels here; the icon content itself is not part of the bean.
	 */
	private String name;
	private String hash;
	private String mimeType;

	@Override
	public void fill(Icon entity) throws PlatformException {
		super.fill(entity);
		name = entity.getName();
		hash = entity.getHash();
		mimeType = entity.getMimeType();
	}

	@Override
	public Icon update(Icon entity) throws PlatformException {
		// The name, hash and MIME type overwrite the entity, nulls included.
		Icon result = super.update(entity);
		result.setName(name);
		result.setHash(hash);
		result.setMimeType(mimeType);
		// The reset happens whatever the new hash is: an icon sent again with the same hash also
		// loses its download date.
		result.setDownloaded(false);
		result.setDownloadDate(null);
		return result;
	}

	@Override
	protected Icon newInstance() throws PlatformException {
		return new Icon();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
