/*
 * Holds the four to-do bean lists of one init or update answer: to-dos, their profiles, sites and
 * sections. Each starts as an empty ArrayList. Getters return the held list itself and setters
 * replace the reference without copying, so the caller and the bean share one list.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoProfileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoSiteBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the to-do beans that the server sends at init or update.
 */
public class TodoCompositeBean extends AbstractCompositeBean {

	/**
	 * Empty by default, so a part the answer leaves out reads as empty; a setter given null
	 * overrides this.
	 */
	private List<TodoBean> todos = new ArrayList<>();
	private List<TodoProfileBean> todoProfiles = new ArrayList<>();
	private List<TodoSiteBean> todoSites = new ArrayList<>();
	private List<TodoSectionBean> todoSections = new ArrayList<>();

	public List<TodoBean> getTodos() {
		return todos;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setTodos(List<TodoBean> todos) {
		this.todos = todos;
	}

	public List<TodoProfileBean> getTodoProfiles() {
		return todoProfiles;
	}

	public void setTodoProfiles(List<TodoProfileBean> todoProfiles) {
		this.todoProfiles = todoProfiles;
	}

	public List<TodoSiteBean> getTodoSites() {
		return todoSites;
	}

	public void setTodoSites(List<TodoSiteBean> todoSites) {
		this.todoSites = todoSites;
	}

	public List<TodoSectionBean> getTodoSections() {
		return todoSections;
	}

	public void setTodoSections(List<TodoSectionBean> todoSections) {
		this.todoSections = todoSections;
	}
}
