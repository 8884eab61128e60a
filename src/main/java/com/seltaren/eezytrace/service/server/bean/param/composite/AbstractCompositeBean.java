package com.seltaren.eezytrace.service.server.bean.param.composite;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;

/**
 * Classe représentant une base de structure de données permettant de server à échanger des données de type composite entre le serveur et le client. 
 * @param <T> le type d'entité sur laquelle porte cette structure.
 */
public abstract class AbstractCompositeBean<T> extends AbstractBean<T>{
	
	/**
	 * A composite maps to no single entity, so fill does nothing.
	 */
	@Override
	public void fill(T item) throws PlatformException {}

	@Override
	public T create() throws PlatformException {
		// A composite never builds an entity; create always returns null.
		return null;
	}

	@Override
	public T update(T item) throws PlatformException {
		// The item is handed back unchanged.
		return item;
	}
}
