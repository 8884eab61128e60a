package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TodoEventBean extends AbstractDataBean<TodoEvent> {

	private Long todo;
	private Long frequence;
	private Long section;
	private Date startDate;
	private Date endDate;
	/**
	 * Narrowed from the entity's value in fill, so it holds only what fits in a short.
	 */
	private Short todoExpected;
	private String codeType;
	private Long typeRecord;
	private Long element;
	private Long zone;
	private Long surface;
	private Long meals;
	private Long site;
	private boolean active;
	/**
	 * Nullable Boolean copied as is from the entity, unlike active, which is a primitive and so
	 * defaults to false.
	 */
	private Boolean isDeleted;
	private int todoDone;
	/**
	 * These lists start empty so that fill can append to them and update can iterate them; a
	 * setter can still replace them with null, which is why update checks for null.
	 */
	private List<TodoEventHistoryBean> todoEventHistorys = new ArrayList<TodoEventHistoryBean>();
	private List<TodoEventRecordBean> todoEventRecords = new ArrayList<TodoEventRecordBean>();
	private List<TodoEventProfileBean> todoEventProfiles = new ArrayList<TodoEventProfileBean>();

	

	@Override
	protected TodoEvent newInstance() throws PlatformException {
		return new TodoEvent();
	}

	@Override
	public void fill(TodoEvent entity) throws PlatformException {
		super.fill(entity);
		// Each optional relation is null-checked; when it is absent the id field keeps its
		// previous value, which is null on a newly built bean.
		Todo todo = entity.getTodo();
		if (todo != null) {
			this.todo = todo.getId();
		}
		Frequence frequence = entity.getFrequence();
		if (frequence != null) {
			this.frequence = frequence.getIdOnServer();
		}
		Section section = entity.getSection();
		if (section != null) {
			this.section = section.getId();
		}

		this.startDate = entity.getStartDate();
		this.endDate = entity.getEndDate();
		// The cast keeps only the low 16 bits, so for example 40000 becomes 40000 - 65536 =
		// -25536.
		this.todoExpected = (short) entity.getTodoExpected();
		this.codeType = entity.getTodoType().name();
		TypeRecord typeRecord = entity.getTypeRecord();
		if (typeRecord != null) {
			this.typeRecord = typeRecord.getId();
		}
		Element element = entity.getElement();
		if (element != null) {
			this.element = element.getIdOnServer();
		}
		Zone zone = entity.getZone();
		if (zone != null) {
			this.zone = zone.getIdOnServer();
		}
		Surface surface = entity.getSurface();
		if (surface != null) {
			this.surface = surface.getIdOnServer();
		}
		Meals meals = entity.getMeals();
		if (meals != null) {
			this.meals = meals.getIdOnServer();
		}
		Site site = entity.getSite();
		if (site != null) {
			this.site = site.getId();
		}
		this.active = entity.isActive();
		this.todoDone = entity.getTodoDone();
		this.isDeleted = entity.getDeleted();
		// Each child entity becomes its own bean through that bean's fill. Beans are appended to
		// the existing list, so on a new bean the list follows the entity's collection order.
		Collection<TodoEventHistory> todoEventHistoryCollection = entity.getTodoEventHistorys();
		if (todoEventHistoryCollection != null && !todoEventHistoryCollection.isEmpty()) {
			for (TodoEventHistory todoEventHistory : todoEventHistoryCollection) {
				TodoEventHistoryBean todoEventHistoryBean = new TodoEventHistoryBean();
				todoEventHistoryBean.fill(todoEventHistory);
				this.todoEventHistorys.add(todoEventHistoryBean);
			}
		}
		Collection<TodoEventRecord> todoEventRecordCollection = entity.getTodoEventRecords();
		if (todoEventRecordCollection != null && !todoEventRecordCollection.isEmpty()) {
			for (TodoEventRecord todoEventRecord : todoEventRecordCollection) {
				TodoEventRecordBean todoEventRecordBean = new TodoEventRecordBean();
				todoEventRecordBean.fill(todoEventRecord);
				this.todoEventRecords.add(todoEventRecordBean);
			}
		}
		Collection<TodoEventProfile> todoEventProfileCollection = entity.getTodoEventProfiles();
		if (todoEventProfileCollection != null && !todoEventProfileCollection.isEmpty()) {
			for (TodoEventProfile todoEventProfile : todoEventProfileCollection) {
				TodoEventProfileBean todoEventProfileBean = new TodoEventProfileBean();
				todoEventProfileBean.fill(todoEventProfile);
				this.todoEventProfiles.add(todoEventProfileBean);
			}
		}
	}

	@Override
	public TodoEvent update(TodoEvent entity) throws PlatformException {
		entity = super.update(entity);
		entity.setTodoDone(todoDone);
		// Skipped when the list is null or empty, in which case the entity's histories are
		// untouched.
		if (this.todoEventHistorys != null && !this.todoEventHistorys.isEmpty()) {
			for (TodoEventHistoryBean todoEventHistoryBean : this.todoEventHistorys) {
				boolean found = false;
				// A linear search by uuid through the entity's histories. Both uuids must be
				// non-null, and the entity collection must be non-null and allow add.
				for (TodoEventHistory todoEventHistory : entity.getTodoEventHistorys()) {
					if (todoEventHistoryBean.getUuid().compareTo(todoEventHistory.getUuid()) == 0) {
						todoEventHistoryBean.update(todoEventHistory);
						found = true;
						break;
					}
				}
				// The add happens only after the inner loop has finished. For example, if the
				// beans hold uuids A and B and the entity holds A and C, then A is updated, B is
				// created and added, and C stays.
				if (!found) {
					entity.getTodoEventHistorys().add(todoEventHistoryBean.create());
				}
			}
		}
		// Records are merged by uuid in the same way as histories.
		if (this.todoEventRecords != null && !this.todoEventRecords.isEmpty()) {
			for (TodoEventRecordBean todoEventRecordBean : this.todoEventRecords) {
				boolean found = false;
				for (TodoEventRecord todoEventRecord : entity.getTodoEventRecords()) {
					if (todoEventRecordBean.getUuid().compareTo(todoEventRecord.getUuid()) == 0) {
						todoEventRecordBean.update(todoEventRecord);
						found = true;
						break;
					}
				}
				if (!found) {
					entity.getTodoEventRecords().add(todoEventRecordBean.create());
				}
			}
		}
		// Profiles are merged in the same way; each profile bean's update in turn merges its own
		// history list.
		if (this.todoEventProfiles != null && !this.todoEventProfiles.isEmpty()) {
			for (TodoEventProfileBean todoEventProfileBean : this.todoEventProfiles) {
				boolean found = false;
				for (TodoEventProfile todoEventProfile : entity.getTodoEventProfiles()) {
					if (todoEventProfileBean.getUuid().compareTo(todoEventProfile.getUuid()) == 0) {
						todoEventProfileBean.update(todoEventProfile);
						found = true;
						break;
					}
				}
				if (!found) {
					entity.getTodoEventProfiles().add(todoEventProfileBean.create());
				}
			}
		}
		return entity;
	}

	public Long getTodo() {
		return todo;
	}

	public void setTodo(Long todo) {
		this.todo = todo;
	}

	public Long getFrequence() {
		return frequence;
	}

	public void setFrequence(Long frequence) {
		this.frequence = frequence;
	}

	public Long getSection() {
		return section;
	}

	public void setSection(Long section) {
		this.section = section;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Short getTodoExpected() {
		return todoExpected;
	}

	public void setTodoExpected(Short todoExpected) {
		this.todoExpected = todoExpected;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public Long getTypeRecord() {
		return typeRecord;
	}

	public void setTypeRecord(Long typeRecord) {
		this.typeRecord = typeRecord;
	}

	public Long getElement() {
		return element;
	}

	public void setElement(Long element) {
		this.element = element;
	}

	public Long getZone() {
		return zone;
	}

	public void setZone(Long zone) {
		this.zone = zone;
	}

	public Long getSurface() {
		return surface;
	}

	public void setSurface(Long surface) {
		this.surface = surface;
	}

	public Long getMeals() {
		return meals;
	}

	public void setMeals(Long meals) {
		this.meals = meals;
	}

	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getTodoDone() {
		return todoDone;
	}

	public void setTodoDone(int todoDone) {
		this.todoDone = todoDone;
	}

	public List<TodoEventHistoryBean> getTodoEventHistorys() {
		return todoEventHistorys;
	}

	public void setTodoEventHistorys(List<TodoEventHistoryBean> todoEventHistorys) {
		this.todoEventHistorys = todoEventHistorys;
	}

	public List<TodoEventRecordBean> getTodoEventRecords() {
		return todoEventRecords;
	}

	public void setTodoEventRecords(List<TodoEventRecordBean> todoEventRecords) {
		this.todoEventRecords = todoEventRecords;
	}

	public List<TodoEventProfileBean> getTodoEventProfiles() {
		return todoEventProfiles;
	}

	public void setTodoEventProfiles(List<TodoEventProfileBean> todoEventProfiles) {
		this.todoEventProfiles = todoEventProfiles;
	}

	public Boolean getDeleted() {
		return isDeleted;
	}

	public void setDeleted(Boolean deleted) {
		isDeleted = deleted;
	}
}
