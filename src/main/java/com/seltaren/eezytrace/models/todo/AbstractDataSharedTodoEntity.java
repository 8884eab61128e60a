package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.Date;

// Base for shared todo entities: the uuid is computed by the subclass from the constructor arguments
abstract class AbstractDataSharedTodoEntity extends AbstractDataEntity {

    /**
     * uuid and idOnServer both stay null.
     */
    AbstractDataSharedTodoEntity() {
        this.idOnServer = null;
        uuid = null;
    }

    /**
     * The subclass hook runs here, during construction, before the subclass's own fields are
     * assigned.
     */
    AbstractDataSharedTodoEntity(TodoEvent todoEvent, Profile profile) {
        this.idOnServer = null;
        this.uuid = createUUIDShared(new Object[]{todoEvent, profile});
    }

    /**
     * Passes the six values in the order the subclass hook reads them.
     */
    AbstractDataSharedTodoEntity(Todo todo, Site site, TypeRecord typeRecord, Section section, Date start, Date end) {
        this.idOnServer = null;
        this.uuid = createUUIDShared(new Object[]{todo, site, typeRecord, section, start, end});
    }

    // Builds the shared uuid; the parameters are specific to each subclass
    protected abstract String createUUIDShared(Object... params);
}
