package com.seltaren.eezytrace.service.server.bean.param.bean.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.models.todo.TodoProfile;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class TodoProfileBean extends AbstractAuditedBean<TodoProfile> {

    private Long todo;

    private Long profile;

    @Override
    protected TodoProfile newInstance() throws PlatformException {
	return new TodoProfile();
    }

    @Override
    public void fill(TodoProfile object) throws PlatformException {
	super.fill(object);
	// Both sides are read without null checks, so the link must be complete before fill.
	todo = object.getTodo().getId();
	profile = object.getProfile().getId();
    }

    @Override
    public TodoProfile update(TodoProfile object) throws PlatformException {
	TodoProfile todo_Profile = super.update(object);
	todo_Profile.setTodo(TodoDAO.getInstance().findById(todo));
	todo_Profile.setProfile(ProfileDAO.getInstance().findById(profile));

	return todo_Profile;
    }

    public Long getTodo() {
	return todo;
    }

    public void setTodo(Long todo) {
	this.todo = todo;
    }

    public Long getProfile() {
	return profile;
    }

    public void setProfile(Long profile) {
	this.profile = profile;
    }

}
