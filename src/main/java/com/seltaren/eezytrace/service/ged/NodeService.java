package com.seltaren.eezytrace.service.ged;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

public class NodeService {

	public NodeService() {

	}

    /**
     *  Search node for "TypeRecord"
     *
     * @param typeRecord the type of record
     * @param section the user's section (can be null)
     * @return Node object
     */
	public Node getNode(TypeRecord typeRecord,Section section) throws DatabaseException {
		// A node for the given section wins. If none exists, the node stored with no section is
		// used. A null section means a single lookup.
		Node node = NodeDAO.getInstance().findByTypeRecord(typeRecord,section);
		if(node == null && section!=null){
			node = NodeDAO.getInstance().findByTypeRecord(typeRecord,null);
		}
		return node;
	}
	
	public Node getNode(Recipe recipe) throws DatabaseException {
		return NodeDAO.getInstance().findByRecipe(recipe);
	}

}
