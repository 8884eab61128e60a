package com.seltaren.eezytrace.beans.recipe;

import com.seltaren.eezytrace.beans.record.AbstractViewDataBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;

/**
 * Bean de vue (interface utilisateur) d'ingrédient utilisé [recette]
 */
public class IngredientUsedViewBean extends AbstractViewDataBean<IngredientUsed> {
    private String name;

    // Constructeur à partir d'une entité
    public IngredientUsedViewBean(IngredientUsed entity) throws PlatformException {
        super(entity);
    }

    // Remplit le bean depuis une entité
    @Override
    public void fill(IngredientUsed entity) {
        // The parent copies uuid and idOnTablet only when the entity's values are non-null. The
        // name is copied even when it is null.
        super.fill(entity);

        name = entity.getName();
    }

    // Met à jour une entité à partir des informations de la vue
    @Override
    public IngredientUsed update(IngredientUsed entity) throws PlatformException {
        // The parent writes idOnTablet first. The entity's name is then overwritten, even with
        // null.
        entity = super.update(entity);

        entity.setName(name);

        return entity;
    }

    // Création d'une nouvelle instance de l'entité
    @Override
    protected IngredientUsed newInstance() throws PlatformException {
        // create() calls this, then stamps the bean's uuid before update fills the remaining
        // fields.
        return new IngredientUsed();
    }

    // Accesseurs
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
