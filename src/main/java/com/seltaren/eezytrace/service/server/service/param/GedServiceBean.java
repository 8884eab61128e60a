/*
 * Synchronises nodes received from the server, then deactivates stored nodes that the server no
 * longer sends. save upserts each node by uuid and stores its node sections. It then runs
 * desactivateMissingNodes over three groups of stored nodes: active nodes tied to neither a type
 * record nor a recipe, the nodes of each type record, and the nodes of each recipe. The type
 * records and recipes both come from the shared initOrUpdateBean. Missing nodes are flagged
 * inactive and saved, not deleted.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.database.dao.ged.NodeSectionDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.ged.NodeSection;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ged.NodeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.RecipeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.GedCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

public class GedServiceBean extends AbstractParamServiceBean<GedCompositeBean> {

    public GedServiceBean(GedCompositeBean bean, InitOrUpdateBean initOrUpdateBean) {
        super(bean, initOrUpdateBean);
    }

    @Override
    public void save() throws PlatformException {
        // A null or empty node list skips saving and deactivation alike, so no stored node is
        // deactivated in that case.
        if (this.data != null && this.data.getNodes() != null && !this.data.getNodes().isEmpty()) {
            for (NodeBean nodeServerBean : this.data.getNodes()) {
                Node node = NodeDAO.getInstance().findByUuid(nodeServerBean.getUuid());
                if (node == null) {
                    node = nodeServerBean.create();
                } else {
                    node = nodeServerBean.update(node);
                }
                NodeDAO.getInstance().createOrUpdate(node);
                // Sections are read from the node model returned by create or update, and they are
                // saved after the node itself.
                if (node.getNodeSections() != null && !node.getNodeSections().isEmpty()) {
                    for (NodeSection nodeSection : node.getNodeSections()) {
                        NodeSectionDAO.getInstance().createOrUpdate(nodeSection);
                    }
                }
            }
            List<Node> nodesBdd = NodeDAO.getInstance().findAllActiveWithoutTypeRecordAndRecipe();
            desactivateMissingNodes(nodesBdd);
            for (TypeRecordBean typeRecord : this.initOrUpdateBean.getTypeRecordCompositeBean().getTypeRecords()) {
                List<Node> helpNodes = NodeDAO.getInstance().findByTypeRecord(typeRecord.getId());
                desactivateMissingNodes(helpNodes);
            }
            // Recipe nodes are looked up by local recipe id, so each received recipe is first
            // resolved through its server id. This expects the recipes to be stored locally
            // already, as RecipeServiceBean.save writes them.
            for (RecipeBean recipe : this.initOrUpdateBean.getRecipeCompositeBean().getRecipes()) {
                Recipe localRecipe = RecipeDAO.getInstance().findByIdOnServer(recipe.getIdOnServer());
                List<Node> helpNodes = NodeDAO.getInstance().findByRecipe(localRecipe.getId());
                desactivateMissingNodes(helpNodes);
            }
        }
    }

    // Deactivates the stored nodes whose uuid is not among the nodes received from the server
    private void desactivateMissingNodes(List<Node> nodes) throws DatabaseException {
        for (Node node : nodes) {
            boolean found = false;
            for (NodeBean nodeServerBean : this.data.getNodes()) {
                // The uuid comparison ignores case, so ab12 and AB12 count as the same node. Each
                // stored node is checked against the whole received list.
                if (nodeServerBean.getUuid().equalsIgnoreCase(node.getUuid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                node.setActive(false);
                NodeDAO.getInstance().createOrUpdate(node);
            }
        }
    }
}
