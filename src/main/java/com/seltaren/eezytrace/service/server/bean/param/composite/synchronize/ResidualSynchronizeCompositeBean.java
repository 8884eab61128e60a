/*
 * Packs a Residual into a synchronization payload. The inherited fill runs first. Then a
 * ResidualBean is filled from the residual, and each residual section becomes a
 * ResidualSectionBean. The section beans are appended in the source's iteration order.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.synchronize;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class ResidualSynchronizeCompositeBean extends AbstractCompositeBean<Residual> {

    private ResidualBean residual;

    /**
     * Starts as an empty list that fill extends. It remains empty when the residual has no
     * sections or a null section collection.
     */
    private List<ResidualSectionBean> residualSections = new ArrayList<ResidualSectionBean>();


    @Override
    public void fill(Residual data) throws PlatformException {
        super.fill(data);

        // Built from the same data object the inherited fill already received.
        residual = new ResidualBean();
        residual.fill(data);

        //RESIDUAL SECTION
        if(data.getResidualSections() != null && !data.getResidualSections().isEmpty()) {
            // Each section gets its own new bean, filled before it is appended.
            for (ResidualSection residualSection : data.getResidualSections()) {
                ResidualSectionBean residualSectionBean = new ResidualSectionBean();
                residualSectionBean.fill(residualSection);
                residualSections.add(residualSectionBean);
            }
        }
    }

    public ResidualBean getResidual() {
        return residual;
    }

    public void setResidual(ResidualBean residual) {
        this.residual = residual;
    }

    public List<ResidualSectionBean> getResidualSections() {
        return residualSections;
    }

    public void setResidualSections(List<ResidualSectionBean> residualSections) {
        this.residualSections = residualSections;
    }
}
