package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.enums.todo.EnumModifyTodo;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoSectionDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoSiteDAO;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoProfile;
import com.seltaren.eezytrace.models.todo.TodoSection;
import com.seltaren.eezytrace.models.todo.TodoSite;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoProfileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.todo.TodoSiteBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.TodoCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Todo service bean
 */
public class TodoServiceBean extends AbstractParamServiceBean<TodoCompositeBean> {

    // Liste des todo modifies
    HashMap<Long, Set<EnumModifyTodo>> mModifyTodo = new HashMap<>();

    /**
     * Constructor
     * @param data : bean des donnees
     * @param initOrUpdateBean : bean d'initialisation ou mise a jour
     */
    public TodoServiceBean(TodoCompositeBean data, InitOrUpdateBean initOrUpdateBean) {
        // The parent holds the payload as data and the context as initOrUpdateBean, and both are
        // read here and in executeAfterSave.
        super(data, initOrUpdateBean);
    }

    @Override
    public void save() throws PlatformException {
        if(data != null) {
            Set<Long> listTodoIdManagedOnServer = new HashSet<>();
            // ---- TODO
            if (data.getTodos() != null && !data.getTodos().isEmpty()) {
                for (TodoBean todoServerBean : data.getTodos()) {
                    Todo todo = TodoDAO.getInstance().findById(todoServerBean.getId());
                    if (todo == null) {
                        todo = todoServerBean.create();
                    } else {
                        // Both comparisons run against the entity as it was read, before the
                        // update call further down is applied.
                        if (todoServerBean.isFrequencyUpdated(todo)) {
                            if (mModifyTodo.containsKey(todoServerBean.getId())) {
                                Set<EnumModifyTodo> listModify = mModifyTodo.get(todoServerBean.getId());
                                listModify.add(EnumModifyTodo.FREQUENCY);
                            } else {
                                Set<EnumModifyTodo> listModify = new HashSet<>();
                                listModify.add(EnumModifyTodo.FREQUENCY);
                                mModifyTodo.put(todoServerBean.getId(), listModify);
                            }
                        }
                        if (todoServerBean.isActiveUpdated(todo)) {
                            if (mModifyTodo.containsKey(todoServerBean.getId())) {
                                Set<EnumModifyTodo> listModify = mModifyTodo.get(todoServerBean.getId());
                                listModify.add(EnumModifyTodo.ACTIVE);
                            } else {
                                Set<EnumModifyTodo> listModify = new HashSet<>();
                                listModify.add(EnumModifyTodo.ACTIVE);
                                mModifyTodo.put(todoServerBean.getId(), listModify);
                            }
                        }
                        listTodoIdManagedOnServer.add(todoServerBean.getId());
                        todo = todoServerBean.update(todo);
                    }
                    // Persisted once per bean, after the change flags have been computed.
                    TodoDAO.getInstance().createOrUpdate(todo);
                }
            }
            // ---- TODO PROFILE
            if (data.getTodoProfiles() != null && !data.getTodoProfiles().isEmpty()) {
                for (TodoProfileBean todoProfileServerBean : data.getTodoProfiles()) {
                    TodoProfile todoProfile = TodoProfileDAO.getInstance().findById(todoProfileServerBean.getId());
                    if (todoProfile == null) {
                        todoProfile = todoProfileServerBean.create();
                        if(!listTodoIdManagedOnServer.isEmpty()) {
                            for(Long todoId : listTodoIdManagedOnServer) {
                                if(todoProfileServerBean.getTodo().equals(todoId)) {
                                    if (mModifyTodo.containsKey(todoProfileServerBean.getTodo())) {
                                        Set<EnumModifyTodo> listModify = mModifyTodo.get(todoProfileServerBean.getTodo());
                                        listModify.add(EnumModifyTodo.PROFILE);
                                    } else {
                                        Set<EnumModifyTodo> listModify = new HashSet<>();
                                        listModify.add(EnumModifyTodo.PROFILE);
                                        mModifyTodo.put(todoProfileServerBean.getTodo(), listModify);
                                    }
                                }
                            }
                        }
                    } else {
                        if(todoProfileServerBean.isActiveUpdated(todoProfile)) {
                            if (mModifyTodo.containsKey(todoProfileServerBean.getTodo())) {
                                Set<EnumModifyTodo> listModify = mModifyTodo.get(todoProfileServerBean.getTodo());
                                listModify.add(EnumModifyTodo.PROFILE);
                            } else {
                                Set<EnumModifyTodo> listModify = new HashSet<>();
                                listModify.add(EnumModifyTodo.PROFILE);
                                mModifyTodo.put(todoProfileServerBean.getTodo(), listModify);
                            }
                        }
                        todoProfile = todoProfileServerBean.update(todoProfile);
                    }
                    TodoProfileDAO.getInstance().createOrUpdate(todoProfile);
                }
            }
            // ---- TODO SITE
            if (data.getTodoSites() != null && !data.getTodoSites().isEmpty()) {
                for (TodoSiteBean todoSiteServerBean : data.getTodoSites()) {
                    TodoSite todoSite = TodoSiteDAO.getInstance().findById(todoSiteServerBean.getId());
                    // New sites are never flagged. Only a change in the active state of an
                    // existing site adds SITE.
                    if (todoSite == null) {
                        todoSite = todoSiteServerBean.create();
                    } else {
                        // The check runs before update so that the old state is still available to
                        // compare.
                        if(todoSiteServerBean.isActiveUpdated(todoSite)) {
                            if (mModifyTodo.containsKey(todoSiteServerBean.getTodo())) {
                                Set<EnumModifyTodo> listModify = mModifyTodo.get(todoSiteServerBean.getTodo());
                                listModify.add(EnumModifyTodo.SITE);
                            } else {
                                Set<EnumModifyTodo> listModify = new HashSet<>();
                                listModify.add(EnumModifyTodo.SITE);
                                mModifyTodo.put(todoSiteServerBean.getTodo(), listModify);
                            }
                        }
                        todoSite = todoSiteServerBean.update(todoSite);
                    }
                    TodoSiteDAO.getInstance().createOrUpdate(todoSite);
                }
            }
            // ---- TODO SECTION
            if (data.getTodoSections() != null && !data.getTodoSections().isEmpty()) {
                for (TodoSectionBean todoSectionServerBean : data.getTodoSections()) {
                    TodoSection todoSection = TodoSectionDAO.getInstance().findById(todoSectionServerBean.getId());
                    if (todoSection == null) {
                        todoSection = todoSectionServerBean.create();
                        if(!listTodoIdManagedOnServer.isEmpty()) {
                            for(Long todoId : listTodoIdManagedOnServer) {
                                if(todoSectionServerBean.getTodo().equals(todoId)) {
                                    if (mModifyTodo.containsKey(todoSectionServerBean.getTodo())) {
                                        Set<EnumModifyTodo> listModify = mModifyTodo.get(todoSectionServerBean.getTodo());
                                        listModify.add(EnumModifyTodo.SECTION);
                                    } else {
                                        Set<EnumModifyTodo> listModify = new HashSet<>();
                                        listModify.add(EnumModifyTodo.SECTION);
                                        mModifyTodo.put(todoSectionServerBean.getTodo(), listModify);
                                    }
                                }
                            }
                        }
                    } else {
                        // An existing section is flagged only when its active state changes.
                        if(todoSectionServerBean.isActiveUpdated(todoSection)) {
                            if (mModifyTodo.containsKey(todoSectionServerBean.getTodo())) {
                                Set<EnumModifyTodo> listModify = mModifyTodo.get(todoSectionServerBean.getTodo());
                                listModify.add(EnumModifyTodo.SECTION);
                            } else {
                                Set<EnumModifyTodo> listModify = new HashSet<>();
                                listModify.add(EnumModifyTodo.SECTION);
                                mModifyTodo.put(todoSectionServerBean.getTodo(), listModify);
                            }
                        }
                        todoSection = todoSectionServerBean.update(todoSection);
                    }
                    // One write per section bean.
                    TodoSectionDAO.getInstance().createOrUpdate(todoSection);
                }
            }
        }
    }

    @Override
    public void executeAfterSave() throws PlatformException {

        // Does nothing during an init, or without a context or payload. The service restart
        // applies only to updates.
        if(initOrUpdateBean == null || initOrUpdateBean.isInit() || data == null) {
            return;
        }
        if(((data.getTodos() != null && !data.getTodos().isEmpty()) ||
                (data.getTodoProfiles() != null && !data.getTodoProfiles().isEmpty()) ||
                (data.getTodoSites() != null && !data.getTodoSites().isEmpty()) ||
                (data.getTodoSections() != null && !data.getTodoSections().isEmpty()))) {
            // On stop le service todo generated
            EezyTraceApplication.getInstance().stopTodoIntentService();
            // On redemarre le service todo generated
            EezyTraceApplication.getInstance().startTodoService(mModifyTodo);
        }
    }
}
