/*
 * Holds server beans for a client, site and tablet plus lists of related records, and writes them
 * all into the local database. injectData walks them in a fixed order and looks up each record's
 * existing row, by id for all but icons, which are found by name. A missing row is built with the
 * bean's create, an existing one goes through its update, and the result is passed to the DAO's
 * createOrUpdate. Values arrive through the setters, and InitOrUpdateServiceBean runs injectData
 * inside its database transaction.
 */
package com.seltaren.eezyandroidlib.service.bean;

import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.EmployeePermission;
import com.seltaren.eezyandroidlib.bean.EmployeeRole;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezyandroidlib.bean.PasswordInfo;
import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.bean.Role;
import com.seltaren.eezyandroidlib.bean.RolePermission;
import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.bean.SiteEmployee;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.bean.TabletLastRequest;
import com.seltaren.eezyandroidlib.database.dao.ClientDAO;
import com.seltaren.eezyandroidlib.database.dao.EmployeeDAO;
import com.seltaren.eezyandroidlib.database.dao.EmployeePermissionDAO;
import com.seltaren.eezyandroidlib.database.dao.EmployeeRoleDAO;
import com.seltaren.eezyandroidlib.database.dao.IconDAO;
import com.seltaren.eezyandroidlib.database.dao.PasswordInfoDAO;
import com.seltaren.eezyandroidlib.database.dao.PermissionDAO;
import com.seltaren.eezyandroidlib.database.dao.RoleDAO;
import com.seltaren.eezyandroidlib.database.dao.RolePermissionDAO;
import com.seltaren.eezyandroidlib.database.dao.SiteDAO;
import com.seltaren.eezyandroidlib.database.dao.SiteEmployeeDAO;
import com.seltaren.eezyandroidlib.database.dao.TabletDAO;
import com.seltaren.eezyandroidlib.database.dao.TabletLastRequestDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.service.bean.server.ClientServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.EmployeePermissionServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.EmployeeRoleServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.EmployeeServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.IconServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.PasswordInfoServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.PermissionServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.RolePermissionServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.RoleServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.SiteEmployeeServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.SiteServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.TabletLastRequestServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.TabletServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every list field starts as an empty ArrayList, but the setters accept null, so injectData tests
 * each list for null as well as emptiness before iterating.
 */
public class CoreServiceBeanManager extends AbstractServiceBeanManager {
    /**
     * Like client and site, a null value makes injectData skip the tablet step entirely, leaving
     * any stored tablet row as it is.
     */
    private TabletServerBean tablet;
    private List<TabletLastRequestServerBean> tabletLastRequests = new ArrayList<>();
    private ClientServerBean client;
    private SiteServerBean site;
    private List<EmployeeServerBean> employees = new ArrayList<>();
    private List<SiteEmployeeServerBean> siteEmployees = new ArrayList<>();
    private List<EmployeePermissionServerBean> employeePermissions = new ArrayList<>();
    private List<EmployeeRoleServerBean> employeeRoles = new ArrayList<>();
    private List<RolePermissionServerBean> rolePermissions = new ArrayList<>();
    private List<RoleServerBean> roles = new ArrayList<>();
    private List<PermissionServerBean> permissions = new ArrayList<>();
    private List<IconServerBean> icons = new ArrayList<>();
    /**
     * Unlike the other fields it is protected, so subclasses and classes in this package can
     * replace the list directly without the setter.
     */
    protected List<PasswordInfoServerBean> passwordInfos = new ArrayList<>();

    /**
     * Writes run in this order: client, site, tablet, tablet last requests, password infos,
     * employees, site employees, roles, employee roles, permissions, employee permissions, role
     * permissions, icons. For example, when a site employee is written, the site and employee rows
     * from this same call have already been passed to createOrUpdate, so keep that order when
     * rearranging. An exception from any DAO or bean call ends the method, leaving later groups
     * unwritten.
     */
    @Override
    public void injectData() throws PlatformException {
        // A null from findById means no local row has this id, so create() builds a new entity.
        // Otherwise update(existing) returns the entity to store, and createOrUpdate writes
        // whichever one the branch produced.
        if (this.client != null) {
            Client clientBean = ClientDAO.getInstance().findById(this.client.getId());
            if (clientBean == null) {
                clientBean = this.client.create();
            } else {
                clientBean = this.client.update(clientBean);
            }
            ClientDAO.getInstance().createOrUpdate(clientBean);
        }

        // The site is looked up by its own id, independently of the client above; when site is
        // null nothing here runs.
        if (this.site != null) {
            Site siteBean = SiteDAO.getInstance().findById(this.site.getId());
            if (siteBean == null) {
                siteBean = this.site.create();
            } else {
                siteBean = this.site.update(siteBean);
            }
            SiteDAO.getInstance().createOrUpdate(siteBean);
        }

        // The tablet's id comes from the server bean, so a tablet already stored under that id is
        // updated rather than added a second time.
        if (this.tablet != null) {
            Tablet tabletBean = TabletDAO.getInstance().findById(this.tablet.getId());
            if (tabletBean == null) {
                tabletBean = this.tablet.create();
            } else {
                tabletBean = this.tablet.update(tabletBean);
            }
            TabletDAO.getInstance().createOrUpdate(tabletBean);
        }

        // Each entry's lookup and write finish before the next entry is read, so an exception
        // midway leaves the earlier entries of the list already passed to createOrUpdate.
        if (this.tabletLastRequests != null && !this.tabletLastRequests.isEmpty()) {
            for (TabletLastRequestServerBean tabletLastRequestServerBean : this.tabletLastRequests) {
                TabletLastRequest tabletLastRequest = TabletLastRequestDAO.getInstance().findById(tabletLastRequestServerBean.getId());
                if (tabletLastRequest == null) {
                    tabletLastRequest = tabletLastRequestServerBean.create();
                } else {
                    tabletLastRequest = tabletLastRequestServerBean.update(tabletLastRequest);
                }
                TabletLastRequestDAO.getInstance().createOrUpdate(tabletLastRequest);
            }
        }
        // A null or empty list leaves stored password rows unchanged, since nothing in this method
        // deletes rows that are absent from a list.
        if (this.passwordInfos != null && !this.passwordInfos.isEmpty()) {
            for (PasswordInfoServerBean passwordInfoServerBean : this.passwordInfos) {
                PasswordInfo passwordInfo = PasswordInfoDAO.getInstance().findById(passwordInfoServerBean.getId());
                if (passwordInfo == null) {
                    passwordInfo = passwordInfoServerBean.create();
                } else {
                    passwordInfo = passwordInfoServerBean.update(passwordInfo);
                }
                PasswordInfoDAO.getInstance().createOrUpdate(passwordInfo);
            }
        }

        // Employees are upserted after password infos and before site employees, employee roles
        // and employee permissions, which follow below.
        if (this.employees != null && !this.employees.isEmpty()) {
            for (EmployeeServerBean employeeServerBean : this.employees) {
                Employee employee = EmployeeDAO.getInstance().findById(employeeServerBean.getId());
                if (employee == null) {
                    employee = employeeServerBean.create();
                } else {
                    employee = employeeServerBean.update(employee);
                }
                EmployeeDAO.getInstance().createOrUpdate(employee);
            }
        }

        // Site employees come after both the site and the employees written earlier in this
        // method.
        if (this.siteEmployees != null && !this.siteEmployees.isEmpty()) {
            for (SiteEmployeeServerBean siteEmployeeServerBean : this.siteEmployees) {
                SiteEmployee siteEmployee = SiteEmployeeDAO.getInstance().findById(siteEmployeeServerBean.getId());
                if (siteEmployee == null) {
                    siteEmployee = siteEmployeeServerBean.create();
                } else {
                    siteEmployee = siteEmployeeServerBean.update(siteEmployee);
                }
                SiteEmployeeDAO.getInstance().createOrUpdate(siteEmployee);
            }
        }

        // Roles are written before employee roles and role permissions below.
        if (this.roles != null && !this.roles.isEmpty()) {
            for (RoleServerBean roleServerBean : this.roles) {
                Role role = RoleDAO.getInstance().findById(roleServerBean.getId());
                if (role == null) {
                    role = roleServerBean.create();
                } else {
                    role = roleServerBean.update(role);
                }
                RoleDAO.getInstance().createOrUpdate(role);
            }
        }

        // Employee roles follow both employees and roles.
        if (this.employeeRoles != null && !this.employeeRoles.isEmpty()) {
            for (EmployeeRoleServerBean employeeRoleServerBean : this.employeeRoles) {
                EmployeeRole employeeRole = EmployeeRoleDAO.getInstance().findById(employeeRoleServerBean.getId());
                if (employeeRole == null) {
                    employeeRole = employeeRoleServerBean.create();
                } else {
                    employeeRole = employeeRoleServerBean.update(employeeRole);
                }
                EmployeeRoleDAO.getInstance().createOrUpdate(employeeRole);
            }
        }

        // Permissions are written before both permission link lists below.
        if (this.permissions != null && !this.permissions.isEmpty()) {
            for (PermissionServerBean permissionServerBean : this.permissions) {
                Permission permission = PermissionDAO.getInstance().findById(permissionServerBean.getId());
                if (permission == null) {
                    permission = permissionServerBean.create();
                } else {
                    permission = permissionServerBean.update(permission);
                }
                PermissionDAO.getInstance().createOrUpdate(permission);
            }
        }

        // Employee permissions follow employees and permissions.
        if (this.employeePermissions != null && !this.employeePermissions.isEmpty()) {
            for (EmployeePermissionServerBean employeePermissionServerBean : this.employeePermissions) {
                EmployeePermission employeePermission = EmployeePermissionDAO.getInstance().findById(employeePermissionServerBean.getId());
                if (employeePermission == null) {
                    employeePermission = employeePermissionServerBean.create();
                } else {
                    employeePermission = employeePermissionServerBean.update(employeePermission);
                }
                EmployeePermissionDAO.getInstance().createOrUpdate(employeePermission);
            }
        }

        // Role permissions follow roles and permissions and are the last group keyed by id.
        if (this.rolePermissions != null && !this.rolePermissions.isEmpty()) {
            for (RolePermissionServerBean rolePermissionServerBean : this.rolePermissions) {
                RolePermission rolePermission = RolePermissionDAO.getInstance().findById(rolePermissionServerBean.getId());
                if (rolePermission == null) {
                    rolePermission = rolePermissionServerBean.create();
                } else {
                    rolePermission = rolePermissionServerBean.update(rolePermission);
                }
                RolePermissionDAO.getInstance().createOrUpdate(rolePermission);
            }
        }

        if (this.icons != null && !this.icons.isEmpty()) {
            for (IconServerBean iconServerBean : this.icons) {
                // The lookup is by name, not id, so a stored icon with the same name is updated
                // rather than a new one being created.
                Icon icon = IconDAO.getInstance().findByName(iconServerBean.getName());
                if (icon == null) {
                    icon = iconServerBean.create();
                } else {
                    icon = iconServerBean.update(icon);
                }
                IconDAO.getInstance().createOrUpdate(icon);
            }
        }

    }

    public TabletServerBean getTablet() {
        return tablet;
    }

    /**
     * Replacing the bean only changes what the next injectData writes; stored rows are untouched
     * until then.
     */
    public void setTablet(TabletServerBean tablet) {
        this.tablet = tablet;
    }

    /**
     * Returns the live list, so entries added to it before injectData are written along with the
     * rest.
     */
    public List<TabletLastRequestServerBean> getTabletLastRequests() {
        return tabletLastRequests;
    }

    /**
     * Accepts null, in which case injectData skips this group.
     */
    public void setTabletLastRequests(List<TabletLastRequestServerBean> tabletLastRequests) {
        this.tabletLastRequests = tabletLastRequests;
    }

    public ClientServerBean getClient() {
        return client;
    }

    public void setClient(ClientServerBean client) {
        this.client = client;
    }

    public SiteServerBean getSite() {
        return site;
    }

    public void setSite(SiteServerBean site) {
        this.site = site;
    }

    public List<SiteEmployeeServerBean> getSiteEmployees() {
        return siteEmployees;
    }

    public void setSiteEmployees(List<SiteEmployeeServerBean> siteEmployees) {
        this.siteEmployees = siteEmployees;
    }

    public List<EmployeeServerBean> getEmployees() {
        return employees;
    }

    /**
     * Passing null or an empty list skips the employee step; it never removes stored employees.
     */
    public void setEmployees(List<EmployeeServerBean> employees) {
        this.employees = employees;
    }

    public List<EmployeePermissionServerBean> getEmployeePermissions() {
        return employeePermissions;
    }

    public void setEmployeePermissions(List<EmployeePermissionServerBean> employeePermissions) {
        this.employeePermissions = employeePermissions;
    }

    public List<EmployeeRoleServerBean> getEmployeeRoles() {
        return employeeRoles;
    }

    public void setEmployeeRoles(List<EmployeeRoleServerBean> employeeRoles) {
        this.employeeRoles = employeeRoles;
    }

    public List<RolePermissionServerBean> getRolePermissions() {
        return rolePermissions;
    }

    public void setRolePermissions(List<RolePermissionServerBean> rolePermissions) {
        this.rolePermissions = rolePermissions;
    }

    public List<RoleServerBean> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleServerBean> roles) {
        this.roles = roles;
    }

    public List<PermissionServerBean> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionServerBean> permissions) {
        this.permissions = permissions;
    }

    public List<IconServerBean> getIcons() {
        return icons;
    }

    public void setIcons(List<IconServerBean> icons) {
        this.icons = icons;
    }

    public List<PasswordInfoServerBean> getPasswordInfos() {
        return passwordInfos;
    }

    public void setPasswordInfos(List<PasswordInfoServerBean> passwordInfos) {
        this.passwordInfos = passwordInfos;
    }
}
