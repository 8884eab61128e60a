/*
 * Writes a CoreCompositeBean's contents into the local database as one upsert per record. save()
 * handles the optional client and site plus thirteen collections in a fixed order: client, site
 * types, site, site groupings, sections, tablets, files, icons, profiles, rights, profile rights,
 * passwords, users, user sections, user rights. For each entry it looks up the stored row, builds
 * a new model from the bean when none is found or lets the bean update the found one, and passes
 * the result to that type's DAO createOrUpdate. Every DAO is reached through its getInstance()
 * singleton.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.database.dao.core.PasswordInfoDAO;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.core.ProfileRightDAO;
import com.seltaren.eezytrace.database.dao.core.RightDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.SiteTypeDAO;
import com.seltaren.eezytrace.database.dao.core.SitesGroupingDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.core.UserRightDAO;
import com.seltaren.eezytrace.database.dao.core.UserSectionDAO;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.core.PasswordInfo;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.ProfileRight;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.SiteType;
import com.seltaren.eezytrace.models.core.SitesGrouping;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.core.UserRight;
import com.seltaren.eezytrace.models.core.UserSection;
import com.seltaren.eezytrace.service.server.bean.data.core.FileBean;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.IconBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.PasswordInfoBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.ProfileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.ProfileRightBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.RightBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.SectionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.SiteGroupingBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.SiteTypeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.TabletBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.UserBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.UserRightBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.UserSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.CoreCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

/**
 * Parameter-sync service for the core group. The composite bean and InitOrUpdateBean go to
 * AbstractParamServiceBean, and save() reads the inherited data field.
 */
public class CoreServiceBean extends AbstractParamServiceBean<CoreCompositeBean> {
	public CoreServiceBean(CoreCompositeBean bean, InitOrUpdateBean initOrUpdate) {
		super(bean, initOrUpdate);
	}

	/**
	 * Groups run strictly one after another, and each entry is saved before the next is looked up.
	 * Because of this, later groups such as profile rights, user sections and user rights are
	 * processed only after every profile, right, section and user in the same payload has been
	 * stored. A PlatformException thrown by any DAO or bean call leaves save() at once, so the
	 * groups after it are not processed.
	 */
	@Override
	public void save() throws PlatformException {
		// A null composite makes save() do nothing. Each group below is likewise skipped when its
		// getter returns null or an empty collection.
		if (data != null) {
			if (data.getClient() != null) {
				// The client is a single optional record matched by its local id. It is created
				// from the bean if absent; otherwise the stored object is passed to update(), and
				// the object that call returns is what gets persisted.
				Client client = ClientDAO.getInstance().findById(data.getClient().getId());
				if (client == null) {
					client = data.getClient().create();
				} else {
					client = data.getClient().update(client);
				}
				ClientDAO.getInstance().createOrUpdate(client);
			}

			// Site types are stored before the single site that follows.
			if(data.getSiteTypes() != null && !data.getSiteTypes().isEmpty()){
				for (SiteTypeBean siteTypeBean : data.getSiteTypes()) {
					SiteType siteType = SiteTypeDAO.getInstance().findById(siteTypeBean.getId());
					if (siteType == null) {
						siteType = siteTypeBean.create();
					} else {
						siteType = siteTypeBean.update(siteType);
					}
					SiteTypeDAO.getInstance().createOrUpdate(siteType);
				}
			}

			// Same find, create-or-update and persist sequence as the client, keyed on the bean's
			// local id.
			if (data.getSite() != null) {
				Site site = SiteDAO.getInstance().findById(data.getSite().getId());
				if (site == null) {
					site = data.getSite().create();
				} else {
					site = data.getSite().update(site);
				}
				SiteDAO.getInstance().createOrUpdate(site);
			}
			
			// Site groupings are handled after the site, in the same per-entry way.
			if (data.getGroups() != null && !data.getGroups().isEmpty()) {
				for (SiteGroupingBean siteGroupingBean : data.getGroups()) {
					SitesGrouping group = SitesGroupingDAO.getInstance().findById(siteGroupingBean.getId());
					if (group == null) {
						group = siteGroupingBean.create();
					} else {
						group = siteGroupingBean.update(group);
					}
					SitesGroupingDAO.getInstance().createOrUpdate(group);
				}
			}
			if (data.getSections() != null && !data.getSections().isEmpty()) {
				for (SectionBean sectionBean : data.getSections()) {
					Section section = SectionDAO.getInstance().findById(sectionBean.getId());
					if (section == null) {
						section = sectionBean.create();
					} else {
						section = sectionBean.update(section);
					}
					SectionDAO.getInstance().createOrUpdate(section);
				}
			}
			// There is no isEmpty() test here. An empty tablet collection just makes the loop run
			// zero times, which gives the same result as the other groups' guard.
			if (data.getTablets() != null) {
				for (TabletBean tabletBean : data.getTablets()) {
					Tablet tablet = TabletDAO.getInstance().findById(tabletBean.getId());
					if (tablet == null) {
						tablet = tabletBean.create();
					} else {
						tablet = tabletBean.update(tablet);
					}
					TabletDAO.getInstance().createOrUpdate(tablet);
				}
			}
			if (data.getFiles() != null && !data.getFiles().isEmpty()) {
				for (FileBean fileBean : data.getFiles()) {
					// Files are matched on idOnServer, not on the local id used by every other
					// group here. For example, a bean with idOnServer 15 updates the local file
					// whose idOnServer is 15, whatever that file's local id is.
					File file = FileDAO.getInstance().findByIdOnServer(fileBean.getIdOnServer());
					if (file == null) {
						file = fileBean.create();
					} else {
						file = fileBean.update(file);
					}
					FileDAO.getInstance().createOrUpdate(file);
				}
			}
			if (data.getIcons() != null && !data.getIcons().isEmpty()) {
				for (IconBean iconBean : data.getIcons()) {
					Icon icon = IconDAO.getInstance().findById(iconBean.getId());
					if (icon == null) {
						icon = iconBean.create();
					} else {
						icon = iconBean.update(icon);
					}
					IconDAO.getInstance().createOrUpdate(icon);
				}
			}
			// Profiles and then rights are stored here, ahead of the profile rights group that
			// follows them.
			if (data.getProfiles() != null && !data.getProfiles().isEmpty()) {
				for (ProfileBean profileBean : data.getProfiles()) {
					Profile profile = ProfileDAO.getInstance().findById(profileBean.getId());
					if (profile == null) {
						profile = profileBean.create();
					} else {
						profile = profileBean.update(profile);
					}
					ProfileDAO.getInstance().createOrUpdate(profile);
				}
			}
			if (data.getRights() != null && !data.getRights().isEmpty()) {
				for (RightBean rightBean : data.getRights()) {
					Right right = RightDAO.getInstance().findById(rightBean.getId());
					if (right == null) {
						right = rightBean.create();
					} else {
						right = rightBean.update(right);
					}
					RightDAO.getInstance().createOrUpdate(right);
				}
			}
			// Profile rights are matched by their own local id; the profile and right they belong
			// to are not looked up here.
			if (data.getProfileRights() != null && !data.getProfileRights().isEmpty()) {
				for (ProfileRightBean profileRightBean : data.getProfileRights()) {
					ProfileRight profileRight = ProfileRightDAO.getInstance().findById(profileRightBean.getId());
					if (profileRight == null) {
						profileRight = profileRightBean.create();
					} else {
						profileRight = profileRightBean.update(profileRight);
					}
					ProfileRightDAO.getInstance().createOrUpdate(profileRight);
				}
			}
			// Password records are upserted by local id before the users group.
			if (data.getPasswords() != null && !data.getPasswords().isEmpty()) {
				for (PasswordInfoBean passwordInfoBean : data.getPasswords()) {
					PasswordInfo passwordInfo = PasswordInfoDAO.getInstance().findById(passwordInfoBean.getId());
					if (passwordInfo == null) {
						passwordInfo = passwordInfoBean.create();
					} else {
						passwordInfo = passwordInfoBean.update(passwordInfo);
					}
					PasswordInfoDAO.getInstance().createOrUpdate(passwordInfo);
				}
			}
			// Users are stored before the user sections and user rights that come last.
			if (data.getUsers() != null && !data.getUsers().isEmpty()) {
				for (UserBean userBean : data.getUsers()) {
					User user = UserDAO.getInstance().findById(userBean.getId());
					if (user == null) {
						user = userBean.create();
					} else {
						user = userBean.update(user);
					}
					UserDAO.getInstance().createOrUpdate(user);
				}
			}
			// User sections follow both sections and users in the sequence.
			if (data.getUserSections() != null && !data.getUserSections().isEmpty()) {
				for (UserSectionBean userSectionBean : data.getUserSections()) {
					UserSection userSection = UserSectionDAO.getInstance().findById(userSectionBean.getId());
					if (userSection == null) {
						userSection = userSectionBean.create();
					} else {
						userSection = userSectionBean.update(userSection);
					}
					UserSectionDAO.getInstance().createOrUpdate(userSection);
				}
			}
			// User rights are the final group, after users and rights are both written.
			if (data.getUserRights() != null && !data.getUserRights().isEmpty()) {
				for (UserRightBean userRightBean : data.getUserRights()) {
					UserRight userRight = UserRightDAO.getInstance().findById(userRightBean.getId());
					if (userRight == null) {
						userRight = userRightBean.create();
					} else {
						userRight = userRightBean.update(userRight);
					}
					UserRightDAO.getInstance().createOrUpdate(userRight);
				}
			}
		}
	}
}
