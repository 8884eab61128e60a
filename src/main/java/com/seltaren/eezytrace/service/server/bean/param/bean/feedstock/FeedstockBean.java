/*
 * Carries a feedstock's type as plain text. fill reads it from the entity after the parent bean's
 * own copy, and update writes it onto the entity that the parent's update returns.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.feedstock;

import com.seltaren.eezytrace.common.enums.EnumTypeFeedstock;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataProductBean;

public class FeedstockBean extends AbstractAuditedDataProductBean<Feedstock>{

  private String type;
  
  
  @Override
  protected Feedstock newInstance() throws PlatformException {
    return new Feedstock();
  }
  
  /**
   * Get and set the data from the database product.
   * @param entity
   * @throws PlatformException
   */
  @Override
  public void fill(Feedstock entity) throws PlatformException {
    super.fill(entity);
    // Stores the enum constant's name, so the entity must already have a type here.
    this.type = entity.getType().name();
  }
  
  
  
  @Override
  public Feedstock update(Feedstock entity) throws PlatformException {
    Feedstock entity1 = super.update(entity);
    
    // The text has to match an EnumTypeFeedstock constant name exactly, or valueOf throws; that
    // includes null.
    entity1.setType(EnumTypeFeedstock.valueOf(this.type));
    
    return entity1;
  }

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @param type the type to set
   */
  public void setType(String type) {
    this.type = type;
  }
}
