/*
 * Transfers a tree node between a Node entity and flat values, with references such as the parent,
 * type record, recipe and sections carried as a uuid or ids. fill reads them out, update writes
 * them back and resolves each reference through its DAO, and create runs update on a fresh Node.
 * update also keeps two pieces of derived state on the entity: the downloaded flag, driven by
 * comparing modification dates, and the active flag on each section link, so links are switched
 * off rather than removed.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.ged;

import com.seltaren.eezytrace.common.enums.ged.EnumTypeNode;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.ged.NodeSection;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NodeBean extends AbstractBean<Node> {
    private String uuid;
    private String name;
    /**
     * Uuid of the parent node, not its numeric id.
     */
    private String parent;
    private String path;
    private Date lastModified;
    private String title;
    private boolean folder;
    private boolean publicNode;
    private String mimeType;
    /**
     * The recipe's server-side id, read with getIdOnServer in fill and looked up with
     * loadByIdOnServer in update.
     */
    private Long recipe;
    private Long typeRecord;
    /**
     * Stays null when fill sees no section links; update then leaves every existing link
     * untouched.
     */
    private List<Long> sections;
    
    @Override
    public void fill(Node node) throws PlatformException {
        this.uuid = node.getUuid();
        this.name = node.getName();
        this.title = node.getTitle();
        this.path = node.getPath();
        this.folder = node.isFolder();
        this.lastModified = node.getLastModified();
        this.publicNode = node.isPublicNode();
        this.mimeType = node.getMimeType();
        if (node.getParent() != null) {
            this.parent = node.getParent().getUuid();
        }
        if (node.getTypeRecord() != null) {
            this.typeRecord = node.getTypeRecord().getId();
        }
        if (node.getRecipe() != null) {
            this.recipe = node.getRecipe().getIdOnServer();
        }
        if (node.getNodeSections() != null && !node.getNodeSections().isEmpty()) {
            this.sections = new ArrayList<Long>();
            for (NodeSection nodeSection : node.getNodeSections()) {
                this.sections.add(nodeSection.getSection().getId());
            }
        }
    }
    
    @Override
    public Node create() throws PlatformException {
        Node entity = new Node();
        entity = this.update(entity);
        // The download date is set only for new nodes, using the same modification date that
        // update just stored.
        entity.setDownloadDate(this.lastModified);
        return entity;
    }
    
    @Override
    public Node update(Node entity) throws PlatformException {
        // Every node written through this bean is marked active, including ones that were
        // inactive.
        entity.setActive(true);
        entity.setUuid(this.uuid);
        entity.setName(this.name);
        entity.setTitle(this.title);
        entity.setPath(this.path);
        entity.setFolder(this.folder);
        entity.setPublicNode(this.publicNode);
        entity.setMimeType(this.mimeType);
        // Captured before lastModified is overwritten below, so the old and new dates can be
        // compared.
        Date prevLastModif = entity.getLastModified();
        // Folders always count as downloaded. A file is flagged for download only when its new
        // date is later: stored 10:00 and incoming 11:00 gives false, while equal dates or either
        // date null leave the flag as it was.
        if (this.folder) {
            entity.setDownloaded(true);
        } else {
            if (prevLastModif != null && this.lastModified != null && prevLastModif.before(this.lastModified)) {
                entity.setDownloaded(false);
            }
        }
        entity.setLastModified(this.lastModified);
        
        // Parent
        if (this.parent != null && !this.parent.isEmpty()) {
            // An unknown parent uuid is ignored and the current parent is kept; a null or empty
            // uuid never clears the parent either.
            Node parent = NodeDAO.getInstance().findByUuid(this.parent);
            if (parent != null) {
                entity.setParent(parent);
            }
        }
        
        // typeRecord
        if (this.typeRecord != null) {
            entity.setTypeRecord(TypeRecordDAO.getInstance().loadById(this.typeRecord));
            entity.setType(EnumTypeNode.HELP_TYPE_RECORD);
        }
        
        // Recipe
        if (this.recipe != null) {
            // Checked after the type record, so when both are set the node's type ends up as
            // HELP_RECIPE.
            entity.setRecipe(RecipeDAO.getInstance().loadByIdOnServer(this.recipe));
            entity.setType(EnumTypeNode.HELP_RECIPE);
        }
        
        // Snapshot of the links taken before any are added, so the loops below only match and
        // deactivate links that already existed.
        List<NodeSection> sections = Lists.newArrayList(entity.getNodeSections());
        // Sections
        if (this.sections != null && !this.sections.isEmpty()) {
            for (Long section : this.sections) {
                NodeSection sectionFind = null;
                for (NodeSection nodesection : sections) {
                    // Ids are compared with compareTo rather than ==, which on Long would compare
                    // references.
                    if (nodesection.getSection().getId().compareTo(section) == 0) {
                        sectionFind = nodesection;
                        break;
                    }
                }
                // No existing link matches this section, so a new one is created, tied to this
                // node and added to the entity's own collection.
                if (sectionFind == null) {
                    sectionFind = new NodeSection();
                    sectionFind.setNode(entity);
                    sectionFind.setSection(SectionDAO.getInstance().loadById(section));
                    entity.getNodeSections().add(sectionFind);
                }
                sectionFind.setActive(true);
            }
        }
        
        if (entity.getNodeSections() != null && !entity.getNodeSections().isEmpty()) {
            for (NodeSection nodesection : sections) {
                // With sections [2, 3] and existing links to 1 and 2, link 2 is reactivated, a
                // link to 3 is added active, and link 1 is set inactive here. An empty but
                // non-null list deactivates every existing link.
                if (this.sections != null && !this.sections.contains(nodesection.getSection().getId())) {
                    nodesection.setActive(false);
                }
            }
        }
        
        return entity;
    }
    
    public boolean isFolder() {
        return this.folder;
    }
    
    public void setFolder(boolean folder) {
        this.folder = folder;
    }
    
    public String getUuid() {
        return this.uuid;
    }
    
    public void setUuid(String id) {
        this.uuid = id;
    }
    
    public Date getLastModified() {
        return this.lastModified;
    }
    
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getParent() {
        return this.parent;
    }
    
    public void setParent(String parent) {
        this.parent = parent;
    }
    
    public String getPath() {
        return this.path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public boolean isPublicNode() {
        return this.publicNode;
    }
    
    public void setPublicNode(boolean publicNode) {
        this.publicNode = publicNode;
    }
    
    public Long getTypeRecord() {
        return this.typeRecord;
    }
    
    public void setTypeRecord(Long typeRecord) {
        this.typeRecord = typeRecord;
    }
    
    public List<Long> getSections() {
        return this.sections;
    }
    
    public void setSections(List<Long> sections) {
        this.sections = sections;
    }
    
    public String getMimeType() {
        return this.mimeType;
    }
    
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @return the recipe
     */
    public Long getRecipe() {
      return recipe;
    }

    /**
     * @param recipe the recipe to set
     */
    public void setRecipe(Long recipe) {
      this.recipe = recipe;
    }
}
