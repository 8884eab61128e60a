/*
 * Holds the core data in one payload: a single client and a single site, plus lists of site types,
 * groupings, sections, tablets, files, icons, profiles, rights, passwords, users and their section
 * and right links. Other beans in this program point at these entities by id. The ones here
 * therefore need to be stored before beans that look them up are updated.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.data.core.FileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.ClientBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.IconBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.PasswordInfoBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.ProfileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.ProfileRightBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.RightBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.SectionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.SiteBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.SiteGroupingBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.SiteTypeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.TabletBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.UserBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.UserRightBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.UserSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the core beans that the server sends at init or update.
 */
public class CoreCompositeBean extends AbstractCompositeBean {

	/**
	 * Single bean, not a list, and left null by default, unlike every list field, so a payload
	 * without a client gives null here.
	 */
	private ClientBean client;
	/**
	 * Lists start empty, so an omitted one reads as empty, not null.
	 */
	private List<SiteTypeBean> siteTypes = new ArrayList<>();
	/**
	 * The site is likewise a single bean, null until set.
	 */
	private SiteBean site;
	private List<SiteGroupingBean> groups = new ArrayList<>();
	/**
	 * ProductTrackingInterTabletBean and AnomalyReasonBean resolve the client, site, section and
	 * tablet by id, so these entries back their links.
	 */
	private List<SectionBean> sections = new ArrayList<>();
	private List<TabletBean> tablets = new ArrayList<>();
	private List<FileBean> files = new ArrayList<>();
	/**
	 * ProcessusBean resolves its icon by id through IconDAO, and IconBean's update resets the
	 * download state, so every icon listed here loses its download date when applied.
	 */
	private List<IconBean> icons = new ArrayList<>();
	private List<ProfileBean> profiles = new ArrayList<>();
	private List<RightBean> rights = new ArrayList<>();
	private List<ProfileRightBean> profileRights = new ArrayList<>();
	/**
	 * Passwords travel in their own list of PasswordInfoBean, apart from the users.
	 */
	private List<PasswordInfoBean> passwords = new ArrayList<>();
	/**
	 * ProductTrackingInterTabletBean resolves its opening and closing users by id through UserDAO.
	 */
	private List<UserBean> users = new ArrayList<>();
	private List<UserSectionBean> userSections = new ArrayList<>();
	private List<UserRightBean> userRights = new ArrayList<>();

	public ClientBean getClient() {
		return client;
	}

	/**
	 * Setters replace the stored value or list as is, null included; getters return the stored
	 * list itself, so changes through it reach this bean.
	 */
	public void setClient(ClientBean client) {
		this.client = client;
	}

	public List<SiteTypeBean> getSiteTypes() {
		return siteTypes;
	}

	public void setSiteTypes(List<SiteTypeBean> siteTypes) {
		this.siteTypes = siteTypes;
	}

	public SiteBean getSite() {
		return site;
	}

	public void setSite(SiteBean site) {
		this.site = site;
	}

	public List<SiteGroupingBean> getGroups() {
		return groups;
	}

	public void setGroups(List<SiteGroupingBean> groups) {
		this.groups = groups;
	}

	public List<SectionBean> getSections() {
		return sections;
	}

	public void setSections(List<SectionBean> sections) {
		this.sections = sections;
	}

	public List<TabletBean> getTablets() {
		return tablets;
	}

	public void setTablets(List<TabletBean> tablets) {
		this.tablets = tablets;
	}

	public List<FileBean> getFiles() {
		return files;
	}

	public void setFiles(List<FileBean> files) {
		this.files = files;
	}

	public List<IconBean> getIcons() {
		return icons;
	}

	public void setIcons(List<IconBean> icons) {
		this.icons = icons;
	}

	public List<ProfileBean> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<ProfileBean> profiles) {
		this.profiles = profiles;
	}

	public List<RightBean> getRights() {
		return rights;
	}

	public void setRights(List<RightBean> rights) {
		this.rights = rights;
	}

	public List<ProfileRightBean> getProfileRights() {
		return profileRights;
	}

	public void setProfileRights(List<ProfileRightBean> profileRights) {
		this.profileRights = profileRights;
	}

	public List<PasswordInfoBean> getPasswords() {
		return passwords;
	}

	public void setPasswords(List<PasswordInfoBean> passwords) {
		this.passwords = passwords;
	}

	public List<UserBean> getUsers() {
		return users;
	}

	public void setUsers(List<UserBean> users) {
		this.users = users;
	}

	public List<UserSectionBean> getUserSections() {
		return userSections;
	}

	public void setUserSections(List<UserSectionBean> userSections) {
		this.userSections = userSections;
	}

	public List<UserRightBean> getUserRights() {
		return userRights;
	}

	public void setUserRights(List<UserRightBean> userRights) {
		this.userRights = userRights;
	}
}
