/*
 * Link row in type_record_profiles that associates a TypeRecord with a Profile. ORMLite collects
 * these rows into TypeRecord's typeRecordProfiles collection through the typeRecord foreign field.
 */
package com.seltaren.eezytrace.models.typeRecord;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "type_record_profiles")
public class TypeRecordProfile extends AbstractAuditedEntity
{
    public static final String TYPE_RECORD_ID_FIELD_NAME = "type_record_id" ;
    public static final String PROFILE_ID_FIELD_NAME = "profile_id" ;

    /**
     * Both foreign fields lack auto-refresh, so a loaded row carries only the ids of its
     * TypeRecord and Profile until they are refreshed.
     */
    @DatabaseField(columnName = TYPE_RECORD_ID_FIELD_NAME, foreign = true, indexName = "type_record_profiles_type_record_idx")
    private TypeRecord typeRecord;
    @DatabaseField(columnName = PROFILE_ID_FIELD_NAME, foreign = true, indexName = "type_record_profiles_profile_idx")
    private Profile profile;

    public TypeRecordProfile() { }

    public TypeRecord getTypeRecord()
    {
        return typeRecord;
    }

    public Profile getProfile()
    {
        return profile;
    }

    public void setTypeRecord(TypeRecord typeRecordId)
    {
        this.typeRecord = typeRecordId;
    }

    public void setProfile(Profile profile)
    {
        this.profile = profile;
    }
}
