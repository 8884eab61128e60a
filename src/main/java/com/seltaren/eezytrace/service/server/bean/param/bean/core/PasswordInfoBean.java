/*
 * Carries a PasswordInfo's id, hasher name, hashed password and salt between the entity and the
 * service layer. fill copies all four values out of an entity. create builds a new entity holding
 * only the bean's id and passes it to update, which copies the other three values in. Beans
 * compare and hash by id alone.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.PasswordInfo;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;

public class PasswordInfoBean extends AbstractBean<PasswordInfo> {

    /* Id of the password info */
    private Integer id;

    /* Hasher algo to use */
    private String hasher;

    /* Password with hash forma. */
    private String password;

    /* Salt used for the password */
    private String salt;

    @Override
    public void fill(PasswordInfo userPassword) {
        this.id = userPassword.getId();
        this.hasher = userPassword.getHasher();
        this.password = userPassword.getPassword();
        this.salt = userPassword.getSalt();
    }

    @Override
    public PasswordInfo create() throws PlatformException {
        // create sets only the id itself and leaves the remaining fields to update, so any change
        // to update also changes what create produces.
        PasswordInfo passwordInfo = new PasswordInfo();
        passwordInfo.setId(id);
        return update(passwordInfo);
    }

    @Override
    public PasswordInfo update(PasswordInfo entity) throws PlatformException {
        // update writes into the entity it receives and returns that same instance; it never sets
        // the id.
        entity.setSalt(salt);
        entity.setPassword(password);
        entity.setHasher(hasher);
        return entity;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHasher() {
        return hasher;
    }

    public void setHasher(String hasher) {
        this.hasher = hasher;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    @Override
    public boolean equals(Object o) {
        boolean  equal = true;
        if ( this != o ) {
            if ( o == null || getClass() != o.getClass() ) {
                equal = false;
            }
            else {
                PasswordInfoBean siteBean = (PasswordInfoBean) o;

                // Only ids are compared: two beans with id 5 and different salts are equal, and so
                // are two beans whose ids are both null.
                if ( id != null ? !id.equals( siteBean.id ) : siteBean.id != null ) equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching the null case in equals.
        return id != null ? id.hashCode() : 0;
    }
}
