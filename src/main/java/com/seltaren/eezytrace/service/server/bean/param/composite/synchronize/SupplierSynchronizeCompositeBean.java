/*
 * Wraps a Supplier for synchronization. After the inherited fill, a single SupplierBean is filled
 * from the same data. Suppliers carry no section list here.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.synchronize;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.service.server.bean.param.bean.supplier.SupplierBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

public class SupplierSynchronizeCompositeBean extends AbstractCompositeBean<Supplier> {

    private SupplierBean supplier;

    @Override
    public void fill(Supplier data) throws PlatformException {
        super.fill(data);

        this.supplier = new SupplierBean();
        supplier.fill(data);

    }

    public SupplierBean getSupplier() {
        return supplier;
    }

    public void setSupplier(SupplierBean supplier) {
        this.supplier = supplier;
    }
}
