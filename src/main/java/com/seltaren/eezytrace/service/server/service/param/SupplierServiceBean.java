/*
 * Merges supplier records received from the server into the local database. Each supplier bean is
 * matched to a local row by server id. Failing that, it is matched to a local row with the same
 * label whose server id is still null. Otherwise a new row is created. The result is written with
 * createOrUpdate before the next bean is read.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.supplier.SupplierBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.SupplierCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

/**
 * Supplier service bean
 */
public class SupplierServiceBean extends AbstractParamServiceBean<SupplierCompositeBean> {

    /**
     * Constructor
     * @param data : bean des donnees
     * @param initOrUpdateBean : bean d'initialisation ou mise a jour
     */
    public SupplierServiceBean(SupplierCompositeBean data, InitOrUpdateBean initOrUpdateBean) {
        super(data, initOrUpdateBean);
    }

    @Override
    public void save() throws PlatformException {
        // A null payload, or a null or empty supplier list, writes nothing.
        if(data != null) {
            // ---- SUPPLIER
            if (data.getSuppliers() != null && !data.getSuppliers().isEmpty()) {
                for (SupplierBean supplierServerBean : data.getSuppliers()) {
                    // Matching by server id comes first, so an existing link always takes
                    // precedence over a label match.
                    Supplier supplier = SupplierDAO.getInstance().findByIdOnServer(supplierServerBean.getIdOnServer());
                    if (supplier == null) {
                        // Reutilise un supplier local de meme libelle pas encore lie au serveur
                        List<Supplier> suppliers = SupplierDAO.getInstance().findBy(supplierServerBean.getLabel());
                        // With no same-label rows, or a null result, a fresh supplier is created.
                        if (suppliers != null && !suppliers.isEmpty()) {
                            Supplier unlinkedSupplier = null;
                            for (Supplier candidate : suppliers) {
                                // Rows already carrying a server id are skipped, so one local row
                                // is never bound to two server records. The first unlinked match
                                // in list order is used.
                                if (candidate.getIdOnServer() == null) {
                                    unlinkedSupplier = candidate;
                                    break;
                                }
                            }
                            // All same-label rows are linked elsewhere, so a new supplier is
                            // created.
                            if (unlinkedSupplier == null) {
                                supplier = supplierServerBean.create();
                            } else {
                                supplier = supplierServerBean.update(unlinkedSupplier);
                            }
                        } else {
                            supplier = supplierServerBean.create();
                        }
                    } else {
                        supplier = supplierServerBean.update(supplier);
                    }
                    // One write per bean, whether the supplier was updated or created.
                    SupplierDAO.getInstance().createOrUpdate(supplier);
                }
            }
        }
    }
}
