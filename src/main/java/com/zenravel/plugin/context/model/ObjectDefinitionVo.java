/*
 * Describes a variable's value type: an ObjectTypeEnum, whether it holds several values, and
 * entity and entity-field ids. With the no-argument constructor and no setter calls, the type is
 * null, the value is single and both ids are zero. entityId, isMultiple and type are protected,
 * while entityFieldId is private.
 */
package com.zenravel.plugin.context.model;

public class ObjectDefinitionVo  {

    protected int entityId;
    private int entityFieldId;

    protected boolean isMultiple;

    protected ObjectTypeEnum type;

    public ObjectDefinitionVo()
    {
    }

    public ObjectDefinitionVo(ObjectTypeEnum type, boolean isMultiple, int entityId, int entityFieldId)
    {
        this.type=type;
        this.isMultiple=isMultiple;
        this.entityId=entityId;
        this.entityFieldId=entityFieldId;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public void setIsMultiple(boolean multiple) {
        isMultiple = multiple;
    }

    public ObjectTypeEnum getType() {
        return type;
    }

    public void setType(ObjectTypeEnum type) {
        this.type = type;
    }

    public int getEntityFieldId() {
        return entityFieldId;
    }

    public void setEntityFieldId(int entityFieldId) {
        this.entityFieldId = entityFieldId;
    }
}
