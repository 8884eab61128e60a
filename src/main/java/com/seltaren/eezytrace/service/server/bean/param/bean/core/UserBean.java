/*
 * Moves a user's names, email, avatar URL, two dates and active flag, plus the ids of the tablet
 * password record and the profile, between the User entity and the bean. fill reduces the password
 * and profile links to ids. update resolves them again through PasswordInfoDAO and ProfileDAO. The
 * tablet password is optional and is cleared when its id is null, while the profile is always read
 * and looked up.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.PasswordInfoDAO;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

public class UserBean extends AbstractAuditedBean<User> {

    /* FirstName of the user */
    private String firstName;

    /* LastName of the user */
    private String lastName;

    /* Id of the password for the tablet */
    private Integer passwordTablet;

    /* Date of creation of the user */
    private Date creationDate;

    /* Modification date of the user */
    private Date lastModifiedDate;

    /* Email of the user */
    private String email;

    /* Id of the user profile */
    private Long profile;

    /* Url of the avatar */
    private String avatarUrl;

    @Override
    public void fill(User user) throws PlatformException {
        super.fill(user);
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        // active is inherited; here fill sets it from the entity after the parent's fill has run.
        this.active = user.isActive();
        // A user with no tablet password gives a null id, written explicitly so no earlier value
        // stays in the bean.
        if (user.getPasswordTablet() != null) {
            this.passwordTablet = user.getPasswordTablet().getId();
        } else {
            this.passwordTablet = null;
        }
        this.creationDate = user.getCreationDate();
        this.lastModifiedDate = user.getLastModifiedDate();
        this.email = user.getEmail();
        // getProfile is dereferenced without a check, so every user passed to fill needs a
        // profile.
        this.profile = user.getProfile().getId();
        this.avatarUrl = user.getAvatarUrl();
    }

    @Override
    public User update(User entity) throws PlatformException {
        User result = super.update(entity);
        result.setFirstName( firstName );
        result.setLastName( lastName );
        // A null id clears the entity's tablet password instead of leaving the old record in
        // place.
        if ( passwordTablet != null ) {
            // passwordTablet is an Integer id, the same type as the id held by PasswordInfoBean.
            result.setPasswordTablet( PasswordInfoDAO.getInstance().findById( passwordTablet ) );
        } else {
            result.setPasswordTablet( null );
        }
        // The dates are copied from the bean unchanged; nothing here sets them to the current
        // time.
        result.setCreationDate( creationDate );
        result.setLastModifiedDate( lastModifiedDate );
        result.setEmail( email );
        // The profile is looked up through the ProfileDAO singleton on every update.
        result.setProfile( ProfileDAO.getInstance().findById( profile ) );
        result.setAvatarUrl( avatarUrl );
        return result;
    }

    @Override
    protected User newInstance() throws PlatformException {
        return new User();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Integer getPasswordTablet() {
        return passwordTablet;
    }

    public void setPasswordTablet(Integer passwordTablet) {
        this.passwordTablet = passwordTablet;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getProfile() {
        return profile;
    }

    public void setProfile(Long profile) {
        this.profile = profile;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
