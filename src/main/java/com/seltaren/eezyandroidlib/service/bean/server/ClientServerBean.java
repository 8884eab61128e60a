/*
 * Carries a Client's id, code and name to and from the server. fill copies them out of an entity,
 * and create builds a new Client with the server's id and then applies update. update sets only
 * code and name, so updating an existing Client keeps its own id.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezytrace.models.core.Client;

public class ClientServerBean extends AbstractServerBean<Client> {
	private Long id;
	private String code;
	private String name;

	public ClientServerBean() {
	}

	@Override
	public void fill(Client entity) {
		this.id = entity.getId();
		this.code = entity.getCode();
		this.name = entity.getName();
	}

	@Override
	public Client create() {
		Client client = new Client();
		client.setId(id);
		return update(client);
	}

	@Override
	public Client update(Client client) {
		client.setCode(code);
		client.setName(name);
		return client;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
}
