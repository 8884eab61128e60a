/*
 * Merges thing and thing-section records received from the server into the local database. The two
 * lists are processed in that order. For each thing, the code tries three matches in turn: a local
 * row by server id, then a same-label local row with no server id, and otherwise it creates a new
 * one. Sections are matched by server id alone. Every entity, updated or new, is saved with
 * createOrUpdate inside its loop.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingSectionDAO;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ThingCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

/**
 * Thing service bean
 */
public class ThingServiceBean extends AbstractParamServiceBean<ThingCompositeBean> {

    /**
     * Constructor
     * @param data : bean des donnees
     * @param initOrUpdateBean : bean d'initialisation ou mise a jour
     */
    public ThingServiceBean(ThingCompositeBean data, InitOrUpdateBean initOrUpdateBean) {
        // The parent keeps the payload as data and the context as initOrUpdateBean, and save reads
        // data.
        super(data, initOrUpdateBean);
    }

    @Override
    public void save() throws PlatformException {
        // Nothing is written when the payload is null. A null or empty list only skips its own
        // block.
        if(data != null) {
            // ---- THING
            if (data.getThings() != null && !data.getThings().isEmpty()) {
                for (ThingBean thingServerBean : data.getThings()) {
                    // A local thing already linked to this server id is always preferred over a
                    // label match.
                    Thing thing = ThingDAO.getInstance().findByIdOnServer(thingServerBean.getIdOnServer());
                    if (thing == null) {
                        // Reutilise un thing local de meme libelle pas encore lie au serveur
                        List<Thing> things = ThingDAO.getInstance().findBy(thingServerBean.getLabel());
                        // No same-label rows, or a null list, leads straight to creating a new
                        // thing.
                        if (things != null && !things.isEmpty()) {
                            Thing unlinkedThing = null;
                            for (Thing candidate : things) {
                                // Only unlinked rows qualify. Example: rows X (idOnServer 3) and Y
                                // (idOnServer null) share the label, so Y is reused and X keeps
                                // its link to 3.
                                if (candidate.getIdOnServer() == null) {
                                    unlinkedThing = candidate;
                                    // The first unlinked row in the order returned by findBy wins,
                                    // and any later ones are left untouched.
                                    break;
                                }
                            }
                            // Every same-label row already has a server id, so a new thing is
                            // created.
                            if (unlinkedThing == null) {
                                thing = thingServerBean.create();
                            } else {
                                thing = thingServerBean.update(unlinkedThing);
                            }
                        } else {
                            thing = thingServerBean.create();
                        }
                    } else {
                        thing = thingServerBean.update(thing);
                    }
                    // Saved immediately, so a later bean with the same label sees this row as
                    // linked and will not reuse it.
                    ThingDAO.getInstance().createOrUpdate(thing);
                }
            }
            // ---- THING SECTION
            if (data.getThingSections() != null && !data.getThingSections().isEmpty()) {
                for (ThingSectionBean thingSectionServerBean : data.getThingSections()) {
                    // Sections use only the server id, with no label fallback.
                    ThingSection thingSection = ThingSectionDAO.getInstance().findByIdOnServer(thingSectionServerBean.getIdOnServer());
                    if (thingSection == null) {
                        thingSection = thingSectionServerBean.create();
                    } else {
                        thingSection = thingSectionServerBean.update(thingSection);
                    }
                    // One write per section bean.
                    ThingSectionDAO.getInstance().createOrUpdate(thingSection);
                }
            }
        }
    }
}
