/*
 * Resolves domain entities by label and prepares them for saving. Each find method asks its DAO
 * for rows matching a label and picks one of them. Each create method reuses that match or builds
 * a new entity, marks it active and merges tags, and most of them also attach it to the current
 * session section. The create methods only read through DAOs, and the returned entity carries its
 * changes for the caller to persist. Session state (section, site) is read from the
 * SessionApplication singleton at call time, and the setTags overloads share one tag-merging rule.
 */
package com.seltaren.eezytrace.app.helper;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.EnumZoneType;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.TypeZoneDAO;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementSectionDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockSectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealSectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeSectionDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualSectionDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingSectionDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.recipe.RecipeSection;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.models.zone.Zone;

import java.util.List;

/**
 * Holds only static methods and no fields, so calls share no state beyond the DAO and session
 * singletons.
 */
public final class ElementHelper {


	/**
	 * Find a meals by label in the database
	 * 
	 * @param label
	 * @return a meals
	 * @throws DatabaseException
	 */
	public static Meals findMealsByLabel(String label) throws DatabaseException {
		// Label matching is done by the DAO; a null or empty result list makes the method return
		// null.
		List<Meals> resultList = MealsDAO.getInstance().findBy(label);
		Meals meals = null;
		if (resultList != null && !resultList.isEmpty()) {
			// Does not stop at the first hit: each active row overwrites the previous pick, so the
			// last active one in list order wins, e.g. [A inactive, B active, C active] gives C.
			for (Meals m : resultList) {
				if (m.isActive()) {
					meals = m;
				}
			}
			// With no active row the first row is used, so [A inactive, B inactive] gives A and an
			// inactive entity can be returned.
			if (meals == null) {
				meals = resultList.get(0);
			}
		}
		return meals;
	}

	/**
	 * Reuses whatever findMealsByLabel picks, even an inactive row, and reactivates it; a new
	 * Meals is built from the label only when nothing matched.
	 */
	public static Meals createMeals(final String label, String tag)
			throws DatabaseException {
		Meals meals = findMealsByLabel(label);
		if (meals == null) {
			meals = new Meals(label);
		} else {
			// Only reused entities get the updated flag; new ones keep whatever the constructor
			// set.
			meals.setUpdated(true);
		}
		meals.setActive(true);
		setTags(meals, tag);
		//add the section
		if (SessionApplication.getInstance().getSection() != null) {
			// Links the entity to the current session section; with no section the entity is
			// returned without any new section link.
			Section section = SessionApplication.getInstance().getSection();
			MealSection ms = null;
			// A null id means the entity has no stored row yet, so there is no relation to look up
			// and a new link is always added.
			if (meals.getId() != null) {
				ms = MealSectionDAO.getInstance().findRelation(meals, section);
			}
			// Skips adding when the DAO already holds a relation, so a reused, stored entity does
			// not gain a second link to the same section.
			if (ms == null) {
				ms = new MealSection();
				ms.setMeals(meals);
				ms.setSection(section);
				meals.getMealSections().add(ms);
			}
		}
		return meals;
	}

	/**
	 * Find a residual by label in the database
	 * 
	 * @param label
	 * @return a residual
	 * @throws DatabaseException
	 */
	public static Residual findResidualByLabel(String label) throws DatabaseException {
		List<Residual> resultList = ResidualDAO.getInstance().findBy(label);
		Residual residual = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (Residual r : resultList) {
				if (r.isActive()) {
					residual = r;
				}
			}
			if (residual == null) {
				residual = resultList.get(0);
			}
		}
		return residual;
	}
	
	/**
	 * Same find-or-create flow as createMeals, with the same last-active pick and a section link
	 * through ResidualSectionDAO.
	 */
	public static Residual createResidual( final String label, String tag) throws DatabaseException {
		Residual residual = findResidualByLabel(label);
		if (residual == null) {
			residual = new Residual(label);
		} else {
			residual.setUpdated(true);
		}
		residual.setActive(true);
		setTags(residual, tag);
		
		//add the section
		if (SessionApplication.getInstance().getSection() != null) {
			Section section = SessionApplication.getInstance().getSection();
			ResidualSection rs = null;
			if (residual.getId() != null) {
				rs = ResidualSectionDAO.getInstance().findRelation(residual, section);
			}
			if (rs == null) {
				rs = new ResidualSection();
				rs.setResidual(residual);
				rs.setSection(section);
				residual.getResidualSections().add(rs);
			}
		}
		return residual;
	}

	/**
	 * Same selection as the other finders: last active match, else the first row, else null.
	 */
	public static Supplier findSupplierByLabel(String label) throws DatabaseException {
		List<Supplier> resultList = SupplierDAO.getInstance().findBy(label);
		Supplier supplier = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (Supplier s : resultList) {
				if (s.isActive()) {
					supplier = s;
				}
			}
			if (supplier == null) {
				supplier = resultList.get(0);
			}
		}
		return supplier;
	}

	public static Supplier createSupplier( final String label, String tag)
			throws DatabaseException {

		// Unlike most create methods, suppliers get no section link; only the updated flag, active
		// flag and tags are set.
		Supplier supplier = findSupplierByLabel(label);
		if (supplier != null) {
			supplier.setUpdated(true);
		} else {
			supplier = new Supplier();
			supplier.setLabel(label);
		}

		supplier.setActive(true);
		setTags(supplier, tag);

		return supplier;

	}

	/**
	 * Find a zone by label in the database
	 * 
	 * @param label
	 * @return a zone
	 * @throws DatabaseException
	 */
	public static Zone findZoneByLabel(String label) throws DatabaseException {
		List<Zone> resultList = ZoneDAO.getInstance().findBy(label);
		Zone zone = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (Zone z : resultList) {
				if (z.isActive()) {
					zone = z;
				}
			}
			if (zone == null) {
				zone = resultList.get(0);
			}
		}
		return zone;
	}

	/**
	 * Type and section are applied only when a new zone is built; a reused zone keeps its stored
	 * type and section, and enumTypeZone is not read on that path.
	 */
	public static Zone createZone( final String label,	final EnumZoneType enumTypeZone, String tag) throws DatabaseException {

		Zone zone = findZoneByLabel(label);
		if (zone != null) {
			zone.setUpdated(true);
		} else {
			zone = new Zone();
			// Looks up the zone type row by the enum's id through TypeZoneDAO.
			zone.setType(TypeZoneDAO.getInstance().findById(enumTypeZone.getId()));
			zone.setLabel(label);
			Section section = SessionApplication.getInstance().getSection();
			// Without a session section the new zone gets no section; zones hold a single section
			// field rather than a collection of link objects.
			if (section != null) {
				zone.setSection(section);
			}
		}
		zone.setActive(true);
		setTags(zone, tag);
		
		return zone;
	}
	
	/**
	 * Overloads are picked from the static argument type at compile time, so Zone values resolve
	 * here and Supplier values to the Supplier overload, while other entities use the
	 * AbstractAuditedDataProductEntity version; all three apply the same rule.
	 */
	public static void setTags(Zone zone, String tag) {

		if (tag != null && !tag.isEmpty()) {
			// A null or empty tag leaves the entity untouched. When no tag is stored yet, the new
			// one is set as is; when the stored tag does not contain it, it is appended after a
			// space, e.g. stored "cold" plus "dry" gives "cold dry".
			tag = (zone.getTag() == null || zone.getTag().contains(tag)) ? tag : zone.getTag() + " " + tag;
			zone.setTag(tag);
		}
	}
	/**
	 * Same merge rule as the Zone overload, for any entity typed as
	 * AbstractAuditedDataProductEntity.
	 */
	public static void setTags(AbstractAuditedDataProductEntity zone, String tag) {

		if (tag != null && !tag.isEmpty()) {
			tag = (zone.getTag() == null || zone.getTag().contains(tag)) ? tag : zone.getTag() + " " + tag;
			zone.setTag(tag);
		}
	}
	
	/**
	 * Same merge rule; called by createSupplier.
	 */
	public static void setTags(Supplier supplier, String tag) {

		if (tag != null && !tag.isEmpty()) {
			tag = (supplier.getTag() == null || supplier.getTag().contains(tag)) ? tag : supplier.getTag() + " " + tag;
			supplier.setTag(tag);
		}
	}
	
	/**
	 * Find a feedstock by label in the database
	 * 
	 * @param label
	 * @return a feedstock
	 * @throws DatabaseException
	 */
	public static Feedstock findFeedstockByLabel(String label) throws DatabaseException {
		List<Feedstock> resultList = FeedstockDAO.getInstance().findBy(label);
		Feedstock feedstock = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (Feedstock f : resultList) {
				if (f.isActive()) {
					feedstock = f;
				}
			}
			if (feedstock == null) {
				feedstock = resultList.get(0);
			}
		}
		return feedstock;
	}

	/**
	 * Follows the createMeals flow, except that a new Feedstock is built with the no-argument
	 * constructor and then given the label.
	 */
	public static Feedstock createFeedStock(final String label, String tag) throws DatabaseException {

		Feedstock feedstock = findFeedstockByLabel(label);
		if (feedstock != null) {
			feedstock.setUpdated(true);
		} else {
			feedstock = new Feedstock();
			feedstock.setLabel(label);
		}
		feedstock.setActive(true);
		setTags(feedstock, tag);
		
		//add the section
		if (SessionApplication.getInstance().getSection() != null) {
			Section section = SessionApplication.getInstance().getSection();
			FeedstockSection fs = null;
			if (feedstock.getId() != null) {
				fs = FeedstockSectionDAO.getInstance().findRelation(feedstock, section);
			}
			if (fs == null) {
				fs = new FeedstockSection();
				fs.setFeedstock(feedstock);
				fs.setSection(section);
				feedstock.getFeedstockSections().add(fs);
			}
		}
		return feedstock;
	}
	
	
	
	/**
	 * Same pick as the other finders: last active match, else the first row, else null.
	 */
	public static Recipe findRecipeByLabel(String label) throws DatabaseException {
		List<Recipe> resultList = RecipeDAO.getInstance().findBy(label);
		Recipe recipe = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (Recipe r : resultList) {
				if (r.isActive()) {
					recipe = r;
				}
			}
			if (recipe == null) {
				recipe = resultList.get(0);
			}
		}
		return recipe;
	}

	/**
	 * Takes no tag, so recipes are reactivated and linked to the session section but their tags
	 * are not changed here.
	 */
	public static Recipe createRecipe(final String label) throws DatabaseException {

		Recipe recipe = findRecipeByLabel(label);
		if (recipe != null) {
			recipe.setUpdated(true);
		} else {
			recipe = new Recipe();
			recipe.setLabel(label);
		}
		recipe.setActive(true);
		//add the section
		if (SessionApplication.getInstance().getSection() != null) {
			Section section = SessionApplication.getInstance().getSection();
			RecipeSection rs = null;
			if (recipe.getId() != null) {
				rs = RecipeSectionDAO.getInstance().findRelation(recipe,section);
			}
			if (rs == null) {
				rs = new RecipeSection();
				rs.setRecipe(recipe);
				rs.setSection(section);
				recipe.getRecipeSections().add(rs);
			}
		}
		return recipe;
	}

	/**
	 * Find thing by label in the database
	 * 
	 * @param label
	 * @return a thing
	 * @throws DatabaseException
	 */
	public static Thing findThingByLabel(String label) throws DatabaseException {
		List<Thing> resultList = ThingDAO.getInstance().findBy(label);
		Thing thing = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (Thing t : resultList) {
				if (t.isActive()) {
					thing = t;
				}
			}
			if (thing == null) {
				thing = resultList.get(0);
			}
		}
		return thing;
	}
	
	/**
	 * Same find-or-create flow as createMeals, linking through ThingSectionDAO.
	 */
	public static Thing createThing(final String label, String tag) throws DatabaseException {
		Thing thing = findThingByLabel(label);
		if (thing != null) {
			thing.setUpdated(true);
		} else {
			thing = new Thing(label);
		}
		thing.setActive(true);
		setTags(thing, tag);
		
		//add the section
		if (SessionApplication.getInstance().getSection() != null) {
			Section section = SessionApplication.getInstance().getSection();
			ThingSection ts = null;
			if (thing.getId() != null) {
				ts = ThingSectionDAO.getInstance().findRelation(thing, section);
			}
			if (ts == null) {
				ts = new ThingSection();
				ts.setThing(thing);
				ts.setSection(section);
				thing.getThingSections().add(ts);
			}
		}
		return thing;
	}
	
	
	/**
	 * Find element by label in the database
	 * 
	 * @param label
	 * @param list
	 * @return an element
	 * @throws DatabaseException
	 */
	public static Element findElementByLabel(String label, ElementList list) throws DatabaseException {
		// Both the list and the label go to the DAO, which decides which rows match; the pick that
		// follows is the usual last active, else first.
		List<Element> resultList = ElementDAO.getInstance().findBy(list, label);
		Element element = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (Element el : resultList) {
				if (el.isActive()) {
					element = el;
				}
			}
			if (element == null) {
				element = resultList.get(0);
			}
		}
		return element;
	}
	
	/**
	 * A reused element keeps its stored list, while a new one is attached to elementList; both
	 * paths then get the active flag, tags, client and section link.
	 */
	public static Element createElement(final String label,	String tags, final ElementList elementList)
					throws DatabaseException {
		Element element  = findElementByLabel(label, elementList);
		if (element != null) {
			element.setUpdated(true);
		} else {
			element = new Element();
			element.setLabel(label);
			element.setElementList(elementList);
		}

		//Indicates if the element is active
		element.setActive(true);
		setTags(element, tags);
		
		//set the client
		if (SessionApplication.getInstance().getSite() != null) {
			// The client comes from the session site and is set on reused elements too, replacing
			// the stored client; with no site the client is left as it was.
			element.setClient(SessionApplication.getInstance().getSite().getClient());
		}
			
		
		//Manage the section
		Section section = SessionApplication.getInstance().getSection();
		// The section is read once into a local here and then linked the same way as in
		// createMeals.
		if (section != null) {
			ElementSection es = null;
			if (element.getId() != null) {
				es = ElementSectionDAO.getInstance().findRelation(element, section);
			}
			if (es == null) {
				es = new ElementSection();
				es.setElement(element);
				es.setSection(section);
				element.getElementSections().add(es);
			}
		}
		return element;

	}
	
	
	/**
	 * Find element by a label in the database
	 * 
	 * @param label
	 * @param ctrlEltList
	 * @return an element
	 * @throws DatabaseException
	 */
	public static ControlElement findCtrlElementByLabel(String label,ControlElementList ctrlEltList)
			throws DatabaseException {
		// Searches with the given control list; when nothing active matches, the first row is
		// returned even if it is inactive.
		List<ControlElement> resultList = ControlElementDAO.getInstance().findBy(ctrlEltList, label);
		ControlElement element = null;
		if (resultList != null && !resultList.isEmpty()) {
			for (ControlElement e : resultList) {
				if (e.isActive()) {
					element = e;
				}
			}
			if (element == null) {
				element = resultList.get(0);
			}
		}
		return element;

	}

	/**
	 * Control elements get no tags and no section link; the client comes from the caller instead
	 * of the session.
	 */
	public static ControlElement createControlElement(final String label,
			final ControlElementList list,final  Client client) throws DatabaseException {

		ControlElement element = findCtrlElementByLabel(label, list);
		if (element != null) {
			element.setUpdated(true);
		} else {
			element = new ControlElement();
			element.setLabel(label);
			element.setControlElementList(list);
		}

		element.setActive(true);
		// Applied on both the new and the reused path, so the caller's value replaces any stored
		// client.
		element.setClient(client);
		return element;

	}

}
