/*
 * Assigns a user to a section by id. fill copies the section and user ids from the entity after
 * the parent's fill. update runs the parent's update and then sets the user and the section to
 * entities fetched through UserDAO and SectionDAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.models.core.UserSection;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class UserSectionBean extends AbstractAuditedBean<UserSection> {

    /* Id of the section */
    private Long section;

    /* Id of the user */
    private Long user;

    @Override
    public void fill(UserSection userSection) throws PlatformException {
        super.fill(userSection);
        // getSection and getUser are called without null checks, so both links must be present.
        this.section = userSection.getSection().getId();
        this.user = userSection.getUser().getId();
    }

    @Override
    public UserSection update(UserSection entity) throws PlatformException {
        UserSection result = super.update( entity );
        // The user is resolved before the section, and each call queries its own DAO singleton.
        result.setUser( UserDAO.getInstance().findById( user ) );
        result.setSection( SectionDAO.getInstance().findById( section ) );
        return result;
    }

    @Override
    protected UserSection newInstance() throws PlatformException {
        return new UserSection();
    }

    public Long getSection() {
        return section;
    }

    public void setSection(Long section) {
        this.section = section;
    }

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }
}
