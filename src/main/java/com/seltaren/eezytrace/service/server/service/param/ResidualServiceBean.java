/*
 * Merges residual and residual-section records received from the server into the local database.
 * Residuals are handled first: each bean is matched to a local row by server id, then to a local
 * row with the same label that has no server id yet, and otherwise a new row is created. Sections
 * are matched only by server id and are created when no match is found. Each resulting entity is
 * written with createOrUpdate, one write per bean, inside the loop that reads it.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualSectionDAO;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.ResidualCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

/**
 * Bean de service de la classe residual
 */
public class ResidualServiceBean extends AbstractParamServiceBean<ResidualCompositeBean> {

    /**
     * Passes the composite payload and the init-or-update context to the parent, which exposes the
     * payload as the data field that save reads.
     */
    public ResidualServiceBean(ResidualCompositeBean data, InitOrUpdateBean initOrUpdateBean) {
        super(data, initOrUpdateBean);
    }

    @Override
    public void save() throws PlatformException {
        // A null payload writes nothing and raises no error. A null or empty list skips only its
        // own block.
        if(data != null) {
            // ---- RESIDUAL
            if (data.getResiduals() != null && !data.getResiduals().isEmpty()) {
                for (ResidualBean residualServerBean : data.getResiduals()) {
                    // The server-id lookup runs first, so a local row already linked to this
                    // server record is updated even when another row has the same label.
                    Residual residual = ResidualDAO.getInstance().findByIdOnServer(residualServerBean.getIdOnServer());
                    if (residual == null) {
                        // Reutilise un residual local de meme libelle pas encore lie au serveur
                        List<Residual> residuals = ResidualDAO.getInstance().findBy(residualServerBean.getLabel());
                        // If no local row has this label, or the label lookup returns null, a new
                        // residual is built.
                        if (residuals != null && !residuals.isEmpty()) {
                            Residual unlinkedResidual = null;
                            for (Residual candidate : residuals) {
                                // Only a row with no server id is reused, so a row already linked
                                // to another server id is never taken over. Example: the label
                                // matches row A (idOnServer 7) and row B (idOnServer null), so B
                                // is updated.
                                if (candidate.getIdOnServer() == null) {
                                    unlinkedResidual = candidate;
                                    // When several unlinked rows share the label, the first one in
                                    // the list returned by findBy is the one used.
                                    break;
                                }
                            }
                            // Every label match is already linked, so a new row is created
                            // instead.
                            if (unlinkedResidual == null) {
                                residual = residualServerBean.create();
                            } else {
                                residual = residualServerBean.update(unlinkedResidual);
                            }
                        } else {
                            residual = residualServerBean.create();
                        }
                    } else {
                        residual = residualServerBean.update(residual);
                    }
                    // The merged or new residual is persisted before the next bean is examined.
                    ResidualDAO.getInstance().createOrUpdate(residual);
                }
            }
            // ---- RESIDUAL SECTION
            if (data.getResidualSections() != null && !data.getResidualSections().isEmpty()) {
                for (ResidualSectionBean residualSectionServerBean : data.getResidualSections()) {
                    // Sections have no label fallback: an unknown server id always produces a new
                    // section.
                    ResidualSection residualSection = ResidualSectionDAO.getInstance().findByIdOnServer(residualSectionServerBean.getIdOnServer());
                    if (residualSection == null) {
                        residualSection = residualSectionServerBean.create();
                    } else {
                        residualSection = residualSectionServerBean.update(residualSection);
                    }
                    ResidualSectionDAO.getInstance().createOrUpdate(residualSection);
                }
            }
        }
    }
}
